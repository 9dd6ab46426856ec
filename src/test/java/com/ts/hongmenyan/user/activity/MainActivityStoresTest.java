/*
 * Tests the home screen of a freshly signed-in account. It covers the recommended-store list near
 * AppConfig's position, the entry points and category grid that start other screens, and the
 * unread dot that appears when a message arrives through a cloud function. Setup signs up and logs
 * in a new number, keeps the main-screen intent that log-in started, and moves AppConfig's
 * position to a random spot so stores created in one run sit away from another run's. Each test
 * builds its own MainActivity from that intent.
 */
package com.ts.hongmenyan.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DineActivity;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home page's recommended stores, its entry points and the unread IM dot. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStoresTest {

    private String phone;
    private Intent main;

    @Before
    public void logInSomewhereNew() throws Exception {
        requireBackend();
        phone = newPhone();
        signUp(phone, "secret1", "Home");
        main = started(logIn(phone, "secret1"), MainActivity.class);
        // Latitude stays within -40 to 40, so even the store placed 3.5 degrees north lands at
        // most at 43.5. Longitude stays within -170 to 170.
        AppConfig.latitude = -40 + Math.random() * 80;
        AppConfig.longitude = -170 + Math.random() * 340;
    }

    /** The names of the stores a list shows. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ParseObject) list.getAdapter().getItem(i)).getString("name"));
        }
        return names;
    }

    @Test
    public void listsRecommendedStoresNearbyAndOpensOne() throws Exception {
        // Store names carry the phone so they belong to this run only. The store half a degree
        // north must show, the non-recommended one at the exact spot must not, and the one 3.5
        // degrees north must not either.
        ParseObject near = newStore("推荐" + phone, AppConfig.latitude + 0.5, AppConfig.longitude);
        ParseObject plain = newStore("普通" + phone, AppConfig.latitude, AppConfig.longitude);
        // The near store shows without setting the flag, so only this one is switched off and
        // saved again.
        plain.put("recommend", false);
        plain.save();
        newStore("远处" + phone, AppConfig.latitude + 3.5, AppConfig.longitude);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView list = home.findViewById(R.id.lv_home_merchant);
        await("the recommended store", () -> names(list).contains("推荐" + phone), 20);
        assertFalse(names(list).contains("普通" + phone));
        assertFalse(names(list).contains("远处" + phone));

        int row = names(list).indexOf("推荐" + phone);
        // getView builds the row the click listener receives, and both position and id are the row
        // index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent dishes = started(home, DishesActivity.class);
        assertEquals(near.getObjectId(), ((ParseObject) dishes.getParcelableExtra("storeInfo")).getObjectId());
        assertEquals("open", dishes.getStringExtra("status_en"));
        assertEquals("delicacy", dishes.getStringExtra("type"));
        // The extras match what ZxingActivityTest expects for a table's store: open status and
        // delicacy type, plus a service price of 20 here.
        assertEquals(20.0, dishes.getDoubleExtra("service_price", 0), 0);
    }

    @Test
    public void entryPointsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        click(home, R.id.seal_more);
        assertNotNull(started(home, ZxingActivity.class));
        // Clearing after each tap leaves only the next tap's intent for started to return.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.main_bottom_rl_dine);
        assertNotNull(started(home, DineActivity.class));
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.home_item_youhui03);
        assertNotNull(started(home, DineActivity.class));
        shadowOf(home).clearNextStartedActivities();

        RecyclerView grid = home.findViewById(R.id.rv_home);
        // Measuring and laying out at 1080 by 600 gives the RecyclerView children. Without it,
        // getChildAt(0) would be null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        grid.getChildAt(0).performClick();
        assertEquals("中餐", started(home, DineActivity.class).getStringExtra("stype"));
        shadowOf(home).clearNextStartedActivities();

        // A quick swipe turns to the second page of categories, where a tap opens one.
        touch(grid, 0, 0, MotionEvent.ACTION_DOWN, 900);
        touch(grid, 0, 10, MotionEvent.ACTION_MOVE, 800);
        touch(grid, 0, 20, MotionEvent.ACTION_MOVE, 600);
        touch(grid, 0, 30, MotionEvent.ACTION_UP, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(grid, 1000, 1000, MotionEvent.ACTION_DOWN, 100);
        touch(grid, 1000, 1050, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("料理", started(home, DineActivity.class).getStringExtra("stype"));
    }

    /** A touch at x in the grid's first row of categories. */
    private static void touch(View view, long down, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 30, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aMessageFromAnotherUserShowsTheUnreadDot() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Running main-looper work due within 600 ms lets the dot settle into its initial state
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View dot = home.findViewById(R.id.main_bottom_im_red);
        assertEquals(View.GONE, dot.getVisibility());

        Map<String, Object> content = new HashMap<>();
        content.put("content", "你好");
        Map<String, Object> params = new HashMap<>();
        // The sender is a second new account, because the dot is for a message from another user.
        params.put("fromUserId", signUp(newPhone(), "secret1", "Other").getObjectId());
        params.put("toUserIds", Collections.singletonList(AppConfig.currentUserId));
        params.put("objectName", "RC:TxtMsg");
        params.put("content", content);
        // The text message, with objectName RC:TxtMsg, goes from that sender to the current user.
        // Delivery is asynchronous, so the dot is awaited.
        ParseCloud.callFunction("message_private_publish", params);
        await("the unread dot", () -> dot.getVisibility() == View.VISIBLE, 40);
    }
}
