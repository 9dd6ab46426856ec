/*
 * Covers the start screen's routes. A first launch fixes the location and goes to the guide, then
 * to the login screen. A launch with a valid stored account goes to the main screen. Stored
 * accounts that cannot sign in either stop with a toast or fall back to login. Denied permissions
 * show the settings dialog and start nothing. The config preferences are written directly to set
 * up each stored-account case.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.parse.ParseUser;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void aNewUserGoesThroughTheGuideToLoginAndAfterLoggingInStraightToTheMainScreen() throws Exception {
        // Clearing the latitude and city lets the assertions below show that the launch itself set
        // them.
        AppConfig.latitude = 0;
        AppConfig.currentCity = "";
        Activity splash = launch(true);
        await("the guide", () -> started(splash, GuideActivity.class) != null, 30);
        assertEquals(39.9087, AppConfig.latitude, 1e-9);
        assertEquals("北京市", AppConfig.currentCity);
        GuideActivity guide = open(splash, GuideActivity.class);
        click(guide, R.id.tv_guide_skip);
        assertNotNull(started(guide, LoginActivity.class));
        // A second launch after the guide goes straight to login, so the guide is not shown again.
        Activity next = launch(true);
        await("the login screen", () -> started(next, LoginActivity.class) != null, 30);

        String phone = newPhone();
        signUp(phone, "secret1", "Ann");
        logIn(phone, "secret1");
        Activity again = launch(true);
        await("the main screen", () -> started(again, MainActivity.class) != null, 30);
    }

    @Test
    public void storedUsersThatCannotSignInStop() throws Exception {
        String phone = newPhone();
        ParseUser user = signUp(phone, "secret1", "Bob");
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);

        // A real user id paired with a phone that has no account makes the screen show a toast and
        // start nothing.
        config.edit().putString("userId", user.getObjectId()).putString("userName", newPhone()).commit();
        Activity splash = launch(true);
        await("the account check", () -> ShadowToast.getLatestToast() != null, 30);
        assertEquals("该账号不存在，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // An unknown id paired with a real phone falls back to the login screen.
        config.edit().putString("userId", "noSuchUser").putString("userName", phone).putBoolean("mFirst", true).commit();
        Activity gone = launch(true);
        await("the login screen", () -> started(gone, LoginActivity.class) != null, 30);

        // userName is still the real phone from the step before, so only the refused token sends
        // this launch to login.
        config.edit().putString("userId", user.getObjectId()).putString("token", "refused").commit();
        Activity refused = launch(true);
        await("the login screen", () -> started(refused, LoginActivity.class) != null, 30);
    }

    @Test
    public void deniedPermissionsShowTheSettingsRationale() throws Exception {
        Activity splash = launch(false);
        assertEquals("当前应用缺少必要权限，请前往设置开启",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
