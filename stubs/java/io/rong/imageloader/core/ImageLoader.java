// Stands in for the IM SDK's io.rong.imageloader.core.ImageLoader, written from the app's callers;
// the loading is handed on to Glide.
package io.rong.imageloader.core;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Loads through Glide without any prior init call, whereas the image-loader library throws
     * until it has been configured.
     */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        if (options != null) {
            if (options.imageOnLoading != 0) requestOptions = requestOptions.placeholder(options.imageOnLoading);
            if (options.imageOnFail != 0) requestOptions = requestOptions.error(options.imageOnFail);
        }
        Glide.with(imageView.getContext()).load(uri).apply(requestOptions).into(imageView);
    }
}
