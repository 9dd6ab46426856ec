/*
 * Starts the system image picker or camera with one shared request code.
 */
package com.ts.hongmenyan.user.im.helper;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system gallery or camera for a picture. The result comes back to the activity's
 * onActivityResult with REQUEST_CODE: from the gallery the picked image's Uri (getData, or
 * getClipData when several may be picked), from the camera the photo as the Bitmap extra "data".
 */
public class ImagePicker {
    /**
     * Both methods use this code, so onActivityResult tells gallery from camera by the result
     * intent's content.
     */
    public static final int REQUEST_CODE = 188;

    public static void openGallery(Activity activity, int maxCount) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Only whether maxCount exceeds 1 matters: 1 allows one pick, and 2 or 9 both allow
        // several.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }
}
