/*
 * Loads images into ImageViews through the request builder from GlideHelper. It serves both as the
 * banner library's ImageLoader and as a set of static helpers for URLs, byte arrays and resource
 * ids. Every method applies the same guard: non-null arguments, a context that is an Activity, the
 * main thread and an activity that is not finishing. A call that fails any check returns without
 * loading anything. The helpers differ only in model type and in the options chained before
 * into(): placeholder, error image, centerCrop, thumbnail, or transformations such as square crop
 * plus RoundedCornersTransformation, circle crop or grayscale.
 */
package com.ts.hongmenyan.user.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ts.hongmenyan.user.R;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    /**
     * The ImageLoader base class requires this hook; the path may be any model Glide accepts, so
     * it is passed on as Object.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        loadObject(context, path, imageView);
    }

    /**
     * Shared by displayImage and callable directly; unlike the URL helpers it takes any model type
     * and has no empty-value check.
     */
    public void loadObject(Context context, Object model, ImageView imageView) {
        // A non-Activity context, such as an application context, fails the instanceof test and
        // nothing loads; the cast on the next line depends on that test.
        if (context != null && model != null && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Loads start only when Util.isOnMainThread() is true and the activity is not
            // finishing, so no request is bound to an activity that is closing.
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                // Shows the launcher icon while loading and center-crops the result to the view;
                // no error image is set, unlike most of the static helpers.
                GlideHelper.getGlideRequests(activity)
                        .load(model)
                        .placeholder(R.drawable.ic_launcher) // 占位图
                        .centerCrop()
                        .into(imageView);
            }
        }
    }

    /**
     * An empty URL is rejected as well as null. Transformations run in the order given: CropSquare first,
     * then 5 dp rounded corners. For example, at density 3.0 the radius is 15 px.
     */
    public static void loadRoundedUrl(Context context, String fileUrl, ImageView imageView) {
        if (context != null && fileUrl != null && !"".equals(fileUrl) && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(fileUrl) // URL
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(), new RoundedCornersTransformation(activity, 5))
                        .into(imageView);
            }
        }
    }

    /**
     * Applies Grayscale and then CropCircle to the URL image, with no placeholder while loading.
     */
    public static void loadGrayCircleUrl(Context context, String fileUrl, ImageView imageView) {
        if (context != null && fileUrl != null && !"".equals(fileUrl) && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(fileUrl) // URL
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.GrayscaleTransformation(), new jp.wasabeef.glide.transformations.CropCircleTransformation())
                        .into(imageView);
            }
        }
    }

    /**
     * Gives the same square, rounded-corner output as loadRoundedUrl, but for image data already
     * in memory; a null or zero-length array loads nothing.
     */
    public static void loadRoundedBytes(Context context, byte[] bytes, ImageView imageView) {
        if (context != null && bytes != null && bytes.length > 0 && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(bytes) // bytes
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(), new RoundedCornersTransformation(activity, 5))
                        .into(imageView);
            }
        }
    }

    /**
     * Resource counterpart of loadRoundedUrl; an id of 0 is skipped like null, since 0 is never a
     * valid Android resource id.
     */
    public static void loadRoundedResource(Context context, Integer resourceId, ImageView imageView) {
        if (context != null && resourceId != null && resourceId != 0 && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(resourceId) // 资源
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(), new RoundedCornersTransformation(activity, 5))
                        .into(imageView);
            }
        }
    }


    /**
     * Loads a URL image cropped to a circle, with the launcher icon as error image and no
     * placeholder.
     */
    public static void loadTransformedUrl(Context context, String fileUrl, ImageView imageView) {
        if (context != null && fileUrl != null && !"".equals(fileUrl) && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(fileUrl) // URL
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation())
                        .into(imageView);
            }
        }
    }

    /**
     * Resource counterpart of loadTransformedUrl: circle crop, launcher icon on error, id 0
     * skipped.
     */
    public static void loadTransformedResource(Context context, Integer resourceId, ImageView imageView) {
        if (context != null && resourceId != null && resourceId != 0 && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(resourceId) // 资源
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation())
                        .into(imageView);
            }
        }
    }

    public static void loadGifResource(Context context, Integer resourceId, ImageView imageView) {
        if (context != null && resourceId != null && resourceId != 0 && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                // asGif() comes first because it picks the GIF result type of the builder that
                // load() then fills; no error image or transformation is set.
                GlideHelper.getGlideRequests(activity)
                        .asGif()
                        .load(resourceId) // 资源
                        .into(imageView);
            }
        }
    }


    /**
     * Same output as loadRoundedUrl plus the launcher icon as placeholder, so the view shows that
     * icon while the URL loads and also if the load fails.
     */
    public static void loadPlaceholderUrl(Context context, String fileUrl, ImageView imageView) {
        if (context != null && fileUrl != null && !"".equals(fileUrl) && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                GlideHelper.getGlideRequests(activity)
                        .load(fileUrl) // URL
                        .placeholder(R.drawable.ic_launcher) // 占位图
                        .error(R.drawable.ic_launcher) // 错误图
                        .transform(new jp.wasabeef.glide.transformations.CropSquareTransformation(), new RoundedCornersTransformation(activity, 5))
                        .into(imageView);
            }
        }
    }

    public static void loadThumbnailUrl(Context context, String fileUrl, ImageView imageView) {
        if (context != null && fileUrl != null && !"".equals(fileUrl) && imageView != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (com.bumptech.glide.util.Util.isOnMainThread() && activity != null && !activity.isFinishing()) {
                // thumbnail(0.1f) loads a copy at one tenth of the target size next to the full
                // image and shows it first; for a 600x600 px target the thumbnail is decoded at
                // 60x60 px. No placeholder or error image is set.
                GlideHelper.getGlideRequests(activity)
                        .load(fileUrl) // URL
                        .thumbnail(0.1f) // 渐进加载缩略图
                        .centerCrop()
                        .into(imageView);
            }
        }
    }

}
