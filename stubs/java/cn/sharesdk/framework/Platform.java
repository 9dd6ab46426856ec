// Stand-in for Mob ShareSDK's Platform (cn.sharesdk.framework): sharing to social platforms is a
// service that is not rebuilt. This plain stand-in takes the share parameters and reports the share
// as complete to the platform's listener, on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class Platform {

    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores params and always reports onComplete with an empty result, and nothing is shared.
     * ShareSDK instead shares the parameters and can report onError or onCancel. With no listener
     * set, this call does nothing.
     */
    public void share(ShareParams params) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setLcCreateAt(String createAt) {
            values.put("lc_create_at", createAt);
        }

        public void setLcDisplayName(String displayName) {
            values.put("lc_display_name", displayName);
        }

        public void setLcImage(JSONObject image) {
            values.put("lc_image", image);
        }

        public void setLcObjectType(String objectType) {
            values.put("lc_object_type", objectType);
        }

        public void setLcSummary(String summary) {
            values.put("lc_summary", summary);
        }

        public void setLcUrl(String url) {
            values.put("lc_url", url);
        }
    }
}
