/*
 * Drives a signed-in main screen into the forced-logout path. After sign-up and log-in it waits
 * for the user's deviceInfo record, then posts the stored token to the server's IM connect
 * endpoint as a second sign-in. It then expects a confirm dialog whose message quotes that
 * record's creation time. Tapping the dialog's button must finish the main screen, empty the
 * config preferences and start the login screen. The device record proves the main screen
 * registered itself and also supplies the expected time string, so it must exist before the dialog
 * is checked.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void signingInElsewhereShowsTheDialogThatLogsOut() throws Exception {
        String phone = newPhone();
        ParseUser user = signUp(phone, "secret1", "Dee");
        MainActivity main = open(logIn(phone, "secret1"), MainActivity.class);
        ParseQuery<ParseObject> devices = new ParseQuery<>("deviceInfo").whereEqualTo("user", user);
        // The same query later supplies the time in the dialog text, so waiting here also
        // guarantees that getFirst finds a row.
        await("the device record", () -> devices.count() > 0, 30);
        SharedPreferences config = main.getSharedPreferences("config", 0);

        // The account signs in to IM on another device.
        String body = "{\"token\":\"" + config.getString("token", "") + "\"}";
        // The token is the one the app wrote to the config preferences at log-in. A 200 answer is
        // the precondition for the dialog awaited below.
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(AppConfig.serverUrl + "/im/connect")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()) {
            assertEquals(200, answer.code());
        }
        await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 40);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String time = CommonUtil.formatTime(devices.getFirst().getCreatedAt().getTime());
        ArrayList<View> message = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(message, "您的鸿门宴账户于" + time + "在其他设备登录", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());

        clickDialog("立即登陆");
        await("the close-all broadcast", main::isFinishing, 10);
        assertTrue(config.getAll().isEmpty());
        assertNotNull(started(main, LoginActivity.class));
    }

}
