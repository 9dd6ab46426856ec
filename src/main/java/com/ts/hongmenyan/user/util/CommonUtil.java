/*
 * The class keeps no state apart from one shared OkHttp client and a main-thread Handler.
 * getServerTime and AppUpdateChecker call through HTTP on OkHttp's threads and hand results back
 * through runOnMain, so their callers get callbacks on the UI thread. The three account checks use
 * OkGo instead. The date helpers create a new SimpleDateFormat on each call because one instance
 * must not be used from several threads at once. They use the device's default time zone.
 */
package com.ts.hongmenyan.user.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers shared by the screens: the back end's HTTP checks and time, picked media,
 * dates, distances, prices, list sizing and logging.
 */
public class CommonUtil {

    /**
     * Package-private so AppUpdateChecker shares the same client, and with it the connection pool
     * and threads.
     */
    static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Reports the outcome and the server time in ms; time is 0 whenever success is false.
     */
    public interface TimeCallback {
        void onResult(boolean success, long time);
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current work.
     */
    static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Whether the account may enter the app; the answer is JSON {success, msg}. */
    public static void checkUserName(String userName, StringCallback callback) {
        // The callback gets the raw body, and parsing {success, msg} is left to the caller; the
        // same holds for the next two checks.
        OkGo.<String>get(AppConfig.apiUrl + "user/check").params("userName", userName).execute(callback);
    }

    /** Whether sign-up is open in the city; the answer is JSON {success}. */
    public static void checkCityAvailable(String city, StringCallback callback) {
        OkGo.<String>get(AppConfig.apiUrl + "city/check").params("city", city).execute(callback);
    }

    /** Whether the phone number may register; the answer is JSON {success}. */
    public static void checkAccountAllowed(String phone, StringCallback callback) {
        OkGo.<String>get(AppConfig.apiUrl + "account/check").params("phone", phone).execute(callback);
    }

    /** The server's clock in ms (JSON {time}), so the device clock does not matter. */
    public static void getServerTime(final TimeCallback callback) {
        // Enqueued, so the call runs on OkHttp's thread and this method returns at once.
        HTTP.newCall(new Request.Builder().url(AppConfig.apiUrl + "time").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A body that is not a JSON object ends in the catch, reported as failure. A
                    // body without "time" is still reported as success, with time 0.
                    deliver(true, JSON.parseObject(response.body().string()).getLongValue("time"));
                } catch (IOException | RuntimeException e) {
                    deliver(false, 0);
                } finally {
                    response.close();
                }
            }

            // Both outcomes go through here so that the callback always runs on the main thread.
            private void deliver(final boolean success, final long time) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success, time);
                    }
                });
            }
        });
    }

    /**
     * The pictures picked with ImagePicker as local files: the gallery's Uris (a content Uri is
     * copied into the cache), or the camera's "data" Bitmap saved as a JPEG. Files larger than
     * maxBytes are dropped with a toast.
     */
    public static List<LocalMedia> getSelectedMedia(Activity activity, Intent data, long maxBytes) {
        List<LocalMedia> media = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        // A multi-pick returns its Uris in ClipData; a single pick returns one in getData, which
        // is read only when ClipData gave nothing.
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            // The camera's thumbnail Bitmap is used only when no Uri came back. With a null
            // Intent, the result is an empty list.
            Bitmap photo = uris.isEmpty() && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            if (photo != null) {
                // The cache file is named by time, so each shot gets its own file.
                File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                uris.add(Uri.fromFile(file));
            }
            for (Uri uri : uris) {
                String path = uri.getPath();
                // Any Uri that is not a file Uri, such as a content Uri, is copied into the cache,
                // because its getPath is not a readable path.
                if (!"file".equals(uri.getScheme())) {
                    String format = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
                    // The extension comes from the MIME type, with "jpg" when it is unknown.
                    // nanoTime keeps names apart when several picks are copied in the same
                    // millisecond.
                    File file = new File(activity.getCacheDir(), "pick_" + System.nanoTime() + "." + (format == null ? "jpg" : format));
                    try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns −1 at the end of the stream, which ends the copy.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    path = file.getPath();
                }
                LocalMedia item = new LocalMedia();
                item.setPath(path);
                item.setCompressPath(path);
                item.setCompressed(true);
                media.add(item);
            }
        } catch (IOException | RuntimeException e) {
            // A failure stops the loop. Items added before it are kept and returned, and the rest
            // are dropped.
            logError("CommonUtil", e);
        }
        // Oversized files are removed after collection. There is one toast per file removed.
        for (Iterator<LocalMedia> it = media.iterator(); it.hasNext(); ) {
            LocalMedia item = it.next();
            // Every item built above is marked compressed, so the compress path, which is the same
            // file, is what gets checked.
            String path = item.isCompressed() ? item.getCompressPath() : item.getPath();
            if (path != null && new File(path).length() > maxBytes) {
                it.remove();
                // Integer division rounds the limit down: 5 × 1024 × 1024 bytes shows as "5M", but
                // 1.5 MB would show as "1M".
                ToastUtil.showError("图片不能超过" + maxBytes / 1024 / 1024 + "M！");
            }
        }
        return media;
    }

    /** Drops every upload entry whose "key" is key. */
    public static void removeByKey(List<Map<String, String>> items, String key) {
        // key must not be null. Entries without "key" are kept, and every match is removed, not
        // just the first.
        for (Iterator<Map<String, String>> it = items.iterator(); it.hasNext(); ) {
            if (key.equals(it.next().get("key"))) {
                it.remove();
            }
        }
    }

    /** The file's extension without the dot, e.g. "jpg"; "" when it has none. */
    public static String getFileFormat(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "a/b.JPG" gives "jpg", while
        // "dir.v2/file" and null give "".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String encryptPassword(String password) {
        try {
            // Every Java platform must support MD5, so the catch below is not expected to run.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros that BigInteger would drop, so the result is always 32
            // lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isPasswordValid(String password) {
        // Only 6 to 16 ASCII letters or digits pass: "abc12" fails on length, and any symbol
        // fails. Failure also shows a toast, and a null password throws.
        boolean valid = password.matches("[A-Za-z0-9]{6,16}");
        if (!valid) {
            ToastUtil.showError("密码须为6-16位字母或数字！");
        }
        return valid;
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Whether a scanned text is one of this app's codes (a JSON object). */
    public static boolean isAppCode(String text) {
        try {
            // Text that is not JSON, or is a JSON array, throws and gives false; text that parses
            // to null also gives false.
            return JSON.parseObject(text) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** {year, month (1-12), day}. */
    public static int[] getDateParts(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.MONTH counts from 0, so 1 is added.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** The date (yyyy-MM-dd; null for today) moved by days, as yyyy-MM-dd. */
    public static String addDays(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            // A text that is not a date makes parseDate return null, and setTime then throws.
            calendar.setTime(parseDate(date));
        }
        // Calendar rolls over month and year ends: day 28 of a 28-day month plus 1 becomes day 1
        // of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTimeInMillis());
    }

    /** Midnight of a yyyy-MM-dd date; null when the text is not one. */
    public static Date parseDate(String date) {
        // The ParsePosition form returns null instead of throwing. Text after a valid date is
        // ignored.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date, new ParsePosition(0));
    }

    /** Great-circle distance in km. */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine with an Earth radius of 6371 km. Note the order: longitude first. Two points
        // 1° of latitude apart on one meridian give about 111.2 km.
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String formatPrice(double price) {
        // Always two decimals: 3 gives "3.00" and 12.5 gives "12.50". The separator follows the
        // device's default locale.
        return new DecimalFormat("0.00").format(price);
    }

    /** Sizes the list to all of its rows, so it does not scroll inside a scrolling parent. */
    public static void setListViewHeight(ListView listView) {
        setListViewHeight(listView, Integer.MAX_VALUE);
    }

    /** Sizes the list to at most maxRows rows; the others scroll inside it. */
    public static void setListViewHeight(ListView listView, int maxRows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Measures only the first maxRows rows. An adapter with 0 rows gives height 0.
        int rows = Math.min(maxRows, adapter.getCount());
        int height = 0;
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, listView);
            // Each row is measured with no width or height limit, so it takes its natural height.
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three 100 px rows with 2 px dividers give 300 + 2 × 2 =
        // 304. The list must already have layout params, and the method must run again after its
        // data changes.
        params.height = height + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report −1, so the size is raised to at least 1 px.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds as a side effect.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Saves the picture into the device's gallery. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        try {
            // insertImage returns null when the image could not be stored, which is reported as
            // false.
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "hmy_" + System.currentTimeMillis(), null) != null;
        } catch (RuntimeException e) {
            logError("CommonUtil", e);
            return false;
        }
    }

    /** Logs an error (ParseException, IM error code, Throwable); null is no error. */
    public static void logError(String tag, Object error) {
        if (error != null) {
            // Only a Throwable is passed as the exception, so only it gets a stack trace; other
            // errors are logged as their text.
            Log.e(tag, String.valueOf(error), error instanceof Throwable ? (Throwable) error : null);
        }
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(message));
    }
}
