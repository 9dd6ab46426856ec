/*
 * Turns stored image keys into display URLs and uploads local files to the image store.
 * uploadImages runs a background thread that PUTs each file over CommonUtil.HTTP to
 * AppConfig.imageUrl plus a fresh key. It writes that key back into the caller's map, then reports
 * once through OssCallback via CommonUtil.runOnMain. Display URLs follow the same prefix rule, so
 * a key saved by an upload is later shown from the URL it was written to.
 */
package com.ts.hongmenyan.user.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The back end's image store: files are put under an object key (folder/name.format) at
 * AppConfig.imageUrl + key, and shown from the same URL.
 */
public class OssUploader {

    public interface OssCallback {
        void onSuccess();

        void onError(Error error);
    }

    /** The URL that shows a stored key; a full URL is kept, a missing key gives "". */
    public static String getStyledUrl(String key) {
        if (key == null || key.isEmpty()) return "";
        return key.startsWith("http://") || key.startsWith("https://") ? key : AppConfig.imageUrl + key;
    }

    public static List<String> getStyledUrls(List<String> keys) {
        // Keeps order and size, with "" in the slot of each null or empty key; a null list throws.
        List<String> urls = new ArrayList<>();
        for (String key : keys) {
            urls.add(getStyledUrl(key));
        }
        return urls;
    }

    /** The URL of a stored file such as a video; the store serves every key as it is. */
    public static String getSignedUrl(String key) {
        return getStyledUrl(key);
    }

    /**
     * Uploads each entry's "localPath" into its "path" folder, in order, and replaces "path" with
     * the stored key. The callback runs on the main thread; an empty list succeeds at once.
     */
    public static void uploadImages(final List<Map<String, String>> items, final OssCallback callback) {
        // A separate thread because execute() blocks; the whole batch runs on it, one file after
        // another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Map<String, String> item : items) {
                        String format = item.get("format");
                        // For example, path "avatar" and format "png" give "avatar/" + 32 hex
                        // characters + ".png"; with no format there is no dot or extension.
                        String key = item.get("path") + "/" + UUID.randomUUID().toString().replace("-", "")
                                + (format == null || format.isEmpty() ? "" : "." + format);
                        Request request = new Request.Builder().url(AppConfig.imageUrl + key)
                                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new File(item.get("localPath"))))
                                .build();
                        // try-with-resources closes the response so its connection is released;
                        // any non-2xx status becomes an IOException.
                        try (Response response = CommonUtil.HTTP.newCall(request).execute()) {
                            if (!response.isSuccessful()) {
                                throw new IOException("image store answered " + response.code());
                            }
                        }
                        // Runs only after a successful PUT. On failure, earlier entries keep their
                        // new keys and later ones keep their folders, so the list is left partly
                        // rewritten.
                        item.put("path", key);
                    }
                    CommonUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    CommonUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The message can be null, for example for a NullPointerException; the
                            // exception itself stays attached as the cause.
                            callback.onError(new Error(e.getMessage(), e));
                        }
                    });
                }
            }
        }, "image-upload").start();
    }
}
