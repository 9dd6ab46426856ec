/*
 * Builds a file name from the hash of the user id, or of the name when the id is empty. It draws
 * the picture only when that file is missing and returns the cached file from then on, so a later
 * name change does not redraw it. Drawing and writing the file run on the caller's thread.
 */
package com.ts.hongmenyan.user.im.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.ts.hongmenyan.user.App;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Default portraits for users without one: the first character of the name, white on a colour
 * picked from the user id, saved once as a PNG in the app's cache. Returns the file's Uri as text.
 */
public class DisplayNameHelper {
    private static final int[] COLORS = {0xFFE97FFB, 0xFF00B8D4, 0xFF82B2FF, 0xFFF3DB73, 0xFFF0857C};
    private static final int SIZE = 120;

    public static String generateDefaultAvatar(UserInfo userInfo) {
        // userInfo must not be null.
        return buildDefaultPortrait(userInfo.getName(), userInfo.getUserId());
    }

    public static String buildDefaultPortrait(String name, String id) {
        // String.valueOf turns a null name into "null", so a user with neither id nor name still
        // gets a key.
        String key = TextUtils.isEmpty(id) ? String.valueOf(name) : id;
        // Two keys with the same hash share one file and so one picture.
        File file = new File(App.getContext().getCacheDir(), "avatar_" + Integer.toHexString(key.hashCode()) + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Masking the sign bit keeps the remainder in 0 to 4: a negative hash first becomes a
            // large positive number, then % 5 applies.
            canvas.drawColor(COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            String initial = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
            // ascent is negative, so this centres the glyph box vertically. With ascent −45 and
            // descent 12, the baseline sits at (120 + 45 − 12) / 2 = 76.5.
            canvas.drawText(initial, SIZE / 2f, (SIZE - paint.ascent() - paint.descent()) / 2f, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // The caller gets an empty string instead of a Uri when the picture could not be
                // written.
                return "";
            }
        }
        return Uri.fromFile(file).toString();
    }
}
