/*
 * Tests the settings reached from the personal centre. It checks the shown version, switches off
 * new-message notifications and waits for the stored preference. A fresh notification screen must
 * show the switch off. It then opens the privacy and about pages and checks their bar titles.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    /**
     * Reads the title text in the activity's bar.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_bar_title)).getText().toString();
    }

    @Test
    public void turnsNewMessageNotificationsOffAndOpensTheSettingPages() throws Exception {
        UserActivity centre = Centre.open("Ann");
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 4, 4);
        SettingActivity settings = open(centre, SettingActivity.class);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_versions)).getText().toString());

        click(settings, R.id.ll_receive_setting);
        ReceiveActivity receive = open(settings, ReceiveActivity.class);
        CompoundButton notify = receive.findViewById(R.id.sb_new_receive);
        notify.performClick();
        // Preferences file "config" in private mode. A missing isOpenDisturb counts as true here,
        // so the wait ends only once false has been written.
        await("quiet hours set", () -> !receive.getSharedPreferences("config", 0).getBoolean("isOpenDisturb", true), 10);
        click(settings, R.id.ll_receive_setting);
        // A new ReceiveActivity must show the switch off, so the setting outlives the first
        // screen.
        assertFalse(open(settings, ReceiveActivity.class).<CompoundButton>findViewById(R.id.sb_new_receive).isChecked());

        click(settings, R.id.ll_privacy_setting);
        assertEquals("隐私", title(open(settings, PrivacyActivity.class)));
        click(settings, R.id.ll_relevant_setting);
        assertEquals("关于《鸿门宴》", title(open(settings, RelevantActivity.class)));
    }
}
