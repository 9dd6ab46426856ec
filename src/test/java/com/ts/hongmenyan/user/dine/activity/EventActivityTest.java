/*
 * Checks the event list reached from the more menu and the event detail screen, against the
 * backend. The test saves two events for its own store, opens the list through the popup, checks
 * order and text, taps an event to open its details, and then opens the list for a second store
 * that has no events to see the empty-state view.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.dine.activity.DishesActivityBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** A store's event list, opened from the store's more menu, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    private static ParseObject event(ParseObject store, String title) throws Exception {
        ParseObject event = new ParseObject("mactivity");
        event.put("storeId", store);
        event.put("title", title);
        event.put("content", title + "的内容");
        event.put("beginDate", new Date());
        // The end is seven days ahead (86400000 ms a day times 7), so each event is current when
        // the list loads.
        event.put("endDate", new Date(System.currentTimeMillis() + 86400000L * 7));
        event.save();
        return event;
    }

    @Test
    public void listsTheStoresEventsNewestFirst() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Events");
        logIn(phone, "secret1");
        OwnStore own = new OwnStore("活动" + phone);
        event(own.store, "开业酬宾");
        // Saved second, so it is the newest and must head the list.
        event(own.store, "周末特惠");

        DishesActivity dishes = own.open("delicacy");
        click(dishes, R.id.seal_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_event_dishe).performClick();
        EventActivity events = Robolectric.buildActivity(EventActivity.class, started(dishes, EventActivity.class)).setup().get();
        RecyclerView list = events.findViewById(R.id.recyclerView);
        await("the events", () -> list.getAdapter().getItemCount() == 2, 20);
        // Laying out at full-screen size creates a child view for both rows, so getChildAt can
        // reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("周末特惠", text(list.getChildAt(0), R.id.tv_title_mactivity));
        assertEquals("开业酬宾的内容", text(list.getChildAt(1), R.id.tv_content_event));
        // tv_data, the empty-state view, stays hidden while the list has events.
        assertEquals(View.GONE, events.findViewById(R.id.tv_data).getVisibility());

        // Child 1 is the older event, so the detail screen below must show 开业酬宾.
        list.getChildAt(1).performClick();
        Intent open = started(events, EventInfoActivity.class);
        // The event is passed to the detail screen as a parcelable ParseObject.
        assertEquals("开业酬宾", ((ParseObject) open.getParcelableExtra("event")).getString("title"));
        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class, open).setup().get();
        // The detail text is indented by four tab characters.
        assertEquals("\t\t\t\t开业酬宾的内容", text(info.getWindow().getDecorView(), R.id.tv_content_event));

        ParseObject quiet = newStore("无活动" + phone, -89, 0);
        EventActivity none = Robolectric.buildActivity(EventActivity.class,
                new Intent(dishes, EventActivity.class).putExtra("storeId", quiet.getObjectId())).setup().get();
        await("the empty list", () -> none.findViewById(R.id.tv_data).getVisibility() == View.VISIBLE, 20);
    }
}
