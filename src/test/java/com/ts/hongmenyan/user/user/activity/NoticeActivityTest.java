/*
 * Tests notices from the personal centre. It saves a USER notice with a unique title, opens the
 * notice list from the centre's grid and opens the top row to check the detail screen. It then
 * broadcasts a push-opened intent naming that notice and expects the app to start an activity
 * carrying the notice's title.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void listsTheNewestNoticeAndOpensItFromTheListAndFromAPush() throws Exception {
        UserActivity centre = Centre.open("Ann");
        ParseObject notice = new ParseObject("notices");
        notice.put("type", "USER");
        notice.put("title", "Closed on " + newPhone());
        notice.put("content", "We rest today.");
        // The title ends in a new phone number, so it is unique and identifies this notice among
        // any others already stored.
        notice.save();
        ((GridView) centre.findViewById(R.id.gv_user)).performItemClick(null, 3, 3);
        NoticeActivity notices = open(centre, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_notice);
        // Waits only for any row, since other notices may exist; the just-saved one must be the
        // first row.
        await("the notices", () -> list.getCount() > 0, 20);

        list.performItemClick(null, 0, 0);
        NoticeInfoActivity info = open(notices, NoticeInfoActivity.class);
        assertEquals(notice.getString("title"), ((TextView) info.findViewById(R.id.tv_title_notice_info)).getText().toString());
        // The content is shown after four leading tab characters.
        assertEquals("\t\t\t\tWe rest today.", ((TextView) info.findViewById(R.id.tv_content_notice_info)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        // The broadcast goes to the app's own package with the app's package as category. Its
        // extra names the type "notices" and the saved notice's objectId.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"notices\",\"objectId\":\"" + notice.getObjectId() + "\"}");
        app.sendBroadcast(push);
        // The receiver starts an activity from the application context, so the wait watches the
        // application for a started activity.
        await("the notice from the push", () -> shadowOf(app).peekNextStartedActivity() != null, 20);
        assertEquals(notice.getString("title"), shadowOf(app).getNextStartedActivity().getStringExtra("title"));
    }
}
