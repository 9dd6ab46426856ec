/*
 * Extends Glide's RequestManager so each request it starts is a GlideRequestBuilder with
 * GlideRequestOptions defaults. as() is routed to asType, which builds the custom builder. The asX
 * and load methods call the superclass versions, which in Glide create their builders through
 * as(), and cast the result back. setRequestOptions wraps any plain defaults so the builder's
 * option helpers can extend them.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {

    // Makes the base class build GlideRequestBuilder instances
    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    public GlideRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions defaultOptions) {
       // Defaults already of the subclass are kept as they are; others are copied into a new
       // GlideRequestOptions by applyOptions, so their settings carry over.
       if (defaultOptions instanceof GlideRequestOptions) {
           super.setRequestOptions(defaultOptions);
       } else {
           super.setRequestOptions(new GlideRequestOptions().applyOptions(defaultOptions));
       }
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // glide and context are fields inherited from RequestManager.
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast holds because as() is overridden above to return asBitmap's own builder path.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    public GlideRequestBuilder<Drawable> load(Integer integer) {
        return (GlideRequestBuilder<Drawable>) super.load(integer);
    }

    public GlideRequestBuilder<Drawable> load(byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Accepts any model type; the result is typed as Drawable because Glide's load goes through
     * asDrawable.
     */
    public GlideRequestBuilder<Drawable> load(Object object) {
        return (GlideRequestBuilder<Drawable>) super.load(object);
    }

}
