package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.TestSupport;
import com.ts.hongmenyan.user.activity.MainActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the personal centre's tests. */
final class Centre {

    private Centre() {
    }

    /** Signs up and logs in a new user, and opens the personal centre from the main screen's 我的 tab. */
    static UserActivity open(String nickname) throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1", nickname);
        MainActivity main = TestSupport.open(logIn(phone, "secret1"), MainActivity.class);
        click(main, R.id.main_bottom_rl_mine);
        return TestSupport.open(main, UserActivity.class);
    }

    /** A small picture file of one colour, as a gallery hands it back. */
    static Uri picture(int color) throws Exception {
        File file = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the gallery the activity has just opened with the given pictures. */
    static void pick(Activity activity, Uri... pictures) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent result = new Intent().setData(pictures[0]);
        if (pictures.length > 1) {
            result.setClipData(ClipData.newRawUri("", pictures[0]));
            for (int i = 1; i < pictures.length; i++) {
                result.getClipData().addItem(new ClipData.Item(pictures[i]));
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Whether the back end's image store holds a file under the key. */
    static boolean stored(String key) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.imageUrl + key).openConnection();
        return connection.getResponseCode() == 200;
    }

    /** Clicks the entry that shows the text in the dialog shown last (a sheet or a picker). */
    static void choose(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Types the text into the activity's view. */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for a toast with the text. */
    static void toast(String text) {
        await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
    }
}
