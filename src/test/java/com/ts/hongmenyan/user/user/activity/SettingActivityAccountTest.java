/*
 * Robolectric tests of the settings screen, opened from a new user's personal centre. One test
 * checks that logging out closes the screens, clears the saved session and disconnects IM, so that
 * the next app start lands on the login screen. The other checks that the version entry offers a
 * newer version and starts its download. Each test first calls requireBackend, and the TestSupport
 * helpers (open, click, await, launch, started) drive the screens.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.LoginActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityAccountTest {

    @Before
    public void backend() {
        requireBackend();
    }

    /** Opens 系统设置 from the personal centre of a new user. */
    private static SettingActivity openSettings() throws Exception {
        UserActivity centre = Centre.open("Eve");
        GridView menu = centre.findViewById(R.id.gv_user);
        menu.performItemClick(menu, 4, 4); // 系统设置 in the partner menu
        // The menu click above must already have started SettingActivity, since open takes the
        // screen that the centre started.
        return open(centre, SettingActivity.class);
    }

    @Test
    public void logOutClosesTheScreensAndTheNextStartAsksToLogIn() throws Exception {
        SettingActivity settings = openSettings();
        click(settings, R.id.bt_exit);
        // Logging out completes asynchronously, so the test waits for isFinishing instead of
        // checking right after the click.
        await("the screens close", settings::isFinishing, 10);
        // After logout the config preferences must hold exactly mFirst=true: any other key left
        // behind makes the maps unequal and fails the test.
        assertEquals(Collections.singletonMap("mFirst", true), settings.getSharedPreferences("config", 0).getAll());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());

        // A fresh start of the app, with the session cleared, must route to LoginActivity rather
        // than back into the user's screens.
        Activity splash = launch(true);
        await("the login screen", () -> started(splash, LoginActivity.class) != null, 30);
    }

    @Test
    public void theVersionEntryOffersANewerVersion() throws Exception {
        SettingActivity settings = openSettings();
        // Forcing the installed versionCode to 0 makes any version the backend publishes count as
        // newer, so the update dialog must appear.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 0;
        click(settings, R.id.tv_edition_setting);
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0", shadowOf(dialog).getTitle().toString());

        // Accepting the dialog must start an ACTION_VIEW intent for the apk, checked below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the download", () -> shadowOf(settings).peekNextStartedActivity() != null, 10);
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Only the path suffix is checked, so the test passes whichever host serves the file.
        assertTrue(download.getDataString().endsWith("/files/app/latest.apk"));
    }
}
