/*
 * Tests the personal centre: the header must show the user's nickname, 积分：0 and 信用：0. Each of the
 * nine menu positions must either open its screen or, at position 5, clear the cache, which a file
 * created in the cache directory before every click reveals. The test ends with the
 * tv_enshrine_user view, which sits outside the menu and must open EnshrineActivity.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.GvrpActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void showsMyRecordAndOpensEveryEntry() throws Exception {
        UserActivity centre = Centre.open("Ann");
        assertEquals("Ann", ((TextView) centre.findViewById(R.id.tv_nickname_user)).getText().toString());
        assertEquals("积分：0", ((TextView) centre.findViewById(R.id.tv_point_user)).getText().toString());
        assertEquals("信用：0", ((TextView) centre.findViewById(R.id.tv_credit_user)).getText().toString());

        // Indexed by menu position; null marks position 5, which opens no screen but clears the
        // cache.
        Class<?>[] entries = {AddressActivity.class, PartnerActivity.class, CooperaActivity.class, NoticeActivity.class,
                SettingActivity.class, null, SuggestActivity.class, ShareActivity.class, GvrpActivity.class};
        GridView menu = centre.findViewById(R.id.gv_user);
        File cached = new File(centre.getCacheDir(), "cached.tmp");
        for (int i = 0; i < entries.length; i++) {
            // Recreated before every click so that position 5 has a file to delete; createNewFile
            // just returns false when the file already exists.
            cached.createNewFile();
            menu.performItemClick(null, i, i);
            if (entries[i] == null) {
                assertEquals("清理完成！", ShadowToast.getTextOfLatestToast());
                assertFalse(cached.exists());
            } else {
                // The class name labels the assertion, so a failure shows which menu position
                // opened the wrong screen.
                assertNotNull(entries[i].getSimpleName(), started(centre, entries[i]));
                // getNextStartedActivity also removes the intent from the shadow's queue, so the
                // next position starts from an empty queue.
                Intent next = shadowOf(centre).getNextStartedActivity();
                if (entries[i] == GvrpActivity.class) {
                    // The help entry must pass AppConfig.helpUrl to GvrpActivity as the loadUrl
                    // extra.
                    assertEquals(AppConfig.helpUrl, next.getStringExtra("loadUrl"));
                }
            }
        }
        click(centre, R.id.tv_enshrine_user);
        assertNotNull(started(centre, EnshrineActivity.class));
    }
}
