/*
 * Binds each cell of a photo grid to one URL and loads it as a rounded image from its styled OSS
 * URL.
 */
package com.ts.hongmenyan.user.im.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

/** The cells of a user's photo grid, one image URL each. */
public class FriendImageAdapter extends BaseListAdapter<String> {

    public FriendImageAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void bindView(View view, String url, int position) {
        // The image view is found through the inherited viewHolder, not through the view argument.
        ImageView image = (ImageView) viewHolder.findView(R.id.iv_user_image);
        GlideImageLoader.loadRoundedUrl(context, OssUploader.getStyledUrl(url), image);
    }
}
