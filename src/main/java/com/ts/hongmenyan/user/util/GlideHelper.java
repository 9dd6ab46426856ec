/*
 * Makes Glide hand out GlideRequestManager instances instead of its stock RequestManager, by
 * giving a RequestManagerRetriever a factory that builds them. Callers get one through
 * getGlideRequests and build their loads on it.
 */
package com.ts.hongmenyan.user.util;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Entry point of the app's Glide requests: hands out a GlideRequestManager, so loads are built
 * with GlideRequestBuilder and GlideRequestOptions.
 */
public class GlideHelper {

    /**
     * Static and shared by every caller; the cast in getGlideRequests holds only because this
     * factory builds every manager the retriever creates.
     */
    private static final RequestManagerRetriever retriever = new RequestManagerRetriever(
            new RequestManagerRetriever.RequestManagerFactory() {
                @Override
                public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                    return new GlideRequestManager(glide, lifecycle, treeNode, context);
                }
            });

    /** The application-wide manager, so it never meets Glide's own per-activity managers. */
    public static GlideRequestManager getGlideRequests(Activity activity) {
        // Passing the application context asks for the manager tied to the application's
        // lifecycle, so loads are not paused or cleared with the activity.
        return (GlideRequestManager) retriever.get(activity.getApplicationContext());
    }
}
