/*
 * Tests the list of nearby restaurants and the takeout list, both loaded from the backend around
 * AppConfig's stored location. Each test signs up a new user and moves the location to a random
 * point, then creates its own stores next to it. Lists fill in the background, so every check
 * polls with await until the expected names appear. The tests cover distance and delivery rules,
 * paging past filtered rows, searching, live updates of a store, and what is shown with no
 * location or with no store nearby.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.activity.MainActivityStoresTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/** Stores and takeout nearby, with their live updates. */
@RunWith(RobolectricTestRunner.class)
public class DineActivityTest {

    /**
     * Appended to every store name so a test can find its own stores among any others in range.
     */
    private String phone;

    @Before
    public void logInSomewhereNew() throws Exception {
        requireBackend();
        phone = newPhone();
        signUp(phone, "secret1", "Dine");
        logIn(phone, "secret1");
        // Latitude falls in −40..40 and longitude in −170..170, so each run creates its stores
        // around a new point.
        AppConfig.latitude = -40 + Math.random() * 80;
        AppConfig.longitude = -170 + Math.random() * 340;
        // The activity shows this city in the title bar, as checked below.
        AppConfig.currentCity = "北京市";
    }

    @Test
    public void listsStoresAndTakeoutsInTheirRangesAndOpensOne() throws Exception {
        double lat = AppConfig.latitude, lon = AppConfig.longitude;
        // One degree of latitude is about 111 km, so 0.03 is about 3.3 km north.
        newStore("近" + phone, lat + 0.03, lon);
        // About 6.7 km away with a service_scope of 5, so it is listed as a restaurant but not for
        // takeout.
        ParseObject outOfScope = newStore("范围外" + phone, lat + 0.06, lon);
        outOfScope.put("service_scope", 5);
        outOfScope.save();
        ParseObject noTakeout = newStore("不外卖" + phone, lat, lon + 0.01);
        // egress false keeps this store off the takeout list although it is the nearest.
        noTakeout.put("egress", false);
        noTakeout.save();
        // About 16.7 km away: listed as a restaurant, not for takeout.
        newStore("稍远" + phone, lat + 0.15, lon);

        DineActivity dine = Robolectric.buildActivity(DineActivity.class).setup().get();
        assertEquals("北京市", ((TextView) dine.findViewById(R.id.text_right)).getText().toString());
        ListView restaurants = dine.findViewById(R.id.dine_lv_restaurant);
        // At least four, because stores made by other runs may also be in range.
        await("the restaurants", () -> names(restaurants).size() >= 4, 20);
        assertTrue(names(restaurants).containsAll(Arrays.asList(
                "近" + phone, "范围外" + phone, "不外卖" + phone, "稍远" + phone)));
        ListView takeouts = dine.findViewById(R.id.dine_lv_takeout);
        await("the takeouts", () -> names(takeouts).contains("近" + phone), 20);
        assertFalse(names(takeouts).contains("范围外" + phone));
        assertFalse(names(takeouts).contains("不外卖" + phone));
        assertFalse(names(takeouts).contains("稍远" + phone));

        int row = names(takeouts).indexOf("近" + phone);
        // The row view is built from the adapter, since Robolectric does not lay the list out for
        // a click.
        takeouts.performItemClick(takeouts.getAdapter().getView(row, null, takeouts), row, row);
        Intent dishes = started(dine, DishesActivity.class);
        assertEquals("近" + phone, ((ParseObject) dishes.getParcelableExtra("storeInfo")).getString("name"));
        // The takeout list opens the menu in "snack" mode with the store passed as a parcelable
        // extra.
        assertEquals("snack", dishes.getStringExtra("type"));

        click(dine, R.id.ac_iv_search);
        ((EditText) dine.findViewById(R.id.et_bar_search)).setText("稍远" + phone);
        // A search replaces the list with only the stores whose name matches.
        await("the search", () -> names(restaurants).equals(Arrays.asList("稍远" + phone)), 20);
    }

    @Test
    public void furtherPagesLoadAfterAFilteredPageAndAfterSearches() throws Exception {
        // eleven stores; the three nearest deliver less far than the user is
        for (int i = 0; i <= 10; i++) {
            // Store i is 0.01 + i × 0.001 degrees north, so the list order follows i.
            ParseObject store = newStore(phone + "店" + i, AppConfig.latitude + 0.01 + i * 0.001, AppConfig.longitude);
            if (i < 3) {
                // A scope of 1 against a distance of at least 0.01 degrees, about 1.1 km, keeps
                // stores 0 to 2 off the takeout list.
                store.put("service_scope", 1);
                store.save();
            }
        }
        DineActivity dine = Robolectric.buildActivity(DineActivity.class).setup().get();
        ListView restaurants = dine.findViewById(R.id.dine_lv_restaurant);
        ListView takeouts = dine.findViewById(R.id.dine_lv_takeout);
        // The first page holds ten stores; the takeout page fetched the same ten and dropped the
        // three that do not reach the user, leaving 7.
        await("the first pages", () -> names(restaurants).size() == 10 && names(takeouts).size() == 7, 20);
        ((RefreshLayout) dine.findViewById(R.id.dine_sl_takeout)).autoLoadMore();
        // Loading more must still fetch the eleventh store even though the page before came out
        // short after filtering.
        await("the takeout page after", () -> names(takeouts).contains(phone + "店10"), 20);

        // a search that came to its last page, then two keywords typed quickly: the last one is listed, page by page
        click(dine, R.id.ac_iv_search);
        EditText search = dine.findViewById(R.id.et_bar_search);
        search.setText(phone + "店1");
        // "店1" matches 店1 and 店10, fewer than a page, so this search has reached its last page.
        await("the search", () -> names(restaurants).size() == 2, 20);
        search.setText(phone + "店2");
        search.setText(phone);
        // Typed quickly after the first keyword: only the last one, which matches all eleven
        // stores, may be listed.
        await("the first page", () -> names(restaurants).size() >= 10, 20);
        ((RefreshLayout) dine.findViewById(R.id.dine_sl_restaurant)).autoLoadMore();
        await("the page after", () -> names(restaurants).size() >= 11, 20);
        // Eleven distinct names among eleven rows: nothing is listed twice and nothing is left
        // from an earlier search.
        assertEquals(11, new HashSet<>(names(restaurants)).size());
        assertEquals(11, names(restaurants).size());
    }

    @Test
    public void anUpdatedStoreIsShownAsUpdated() throws Exception {
        ParseObject store = newStore("旧名" + phone, AppConfig.latitude, AppConfig.longitude);
        DineActivity dine = Robolectric.buildActivity(DineActivity.class).setup().get();
        ListView restaurants = dine.findViewById(R.id.dine_lv_restaurant);
        await("the store", () -> names(restaurants).contains("旧名" + phone), 20);

        store.put("name", "新名" + phone);
        // An array so the lambda can change it; saving again every 2 seconds keeps sending updates
        // until the subscription is live.
        long[] saved = {0};
        // The subscription is made in the background: save again until its update arrives.
        await("the update", () -> {
            if (System.currentTimeMillis() - saved[0] > 2000) {
                store.save();
                saved[0] = System.currentTimeMillis();
            }
            return names(restaurants).contains("新名" + phone);
        }, 30);
        // The updated row still carries its open_status object, so the update did not drop the
        // store's status.
        assertEquals("open", ((ParseObject) restaurants.getAdapter().getItem(names(restaurants).indexOf("新名" + phone)))
                .getParseObject("open_status").getString("com_en_name"));
    }

    @Test
    public void withoutALocationOrAStoreNearby() throws Exception {
        // A latitude of 0 is treated as no location: the title and the empty view say so and
        // nothing is loaded.
        AppConfig.latitude = 0;
        DineActivity lost = Robolectric.buildActivity(DineActivity.class).setup().get();
        assertEquals("定位失败", ((TextView) lost.findViewById(R.id.text_right)).getText().toString());
        assertEquals("无法获取定位信息", ((TextView) lost.findViewById(R.id.dine_restaurant_tv_dine)).getText().toString());
        assertEquals(View.VISIBLE, lost.findViewById(R.id.dine_restaurant_ll_no_data).getVisibility());

        // Nothing near: the store the code names is shown instead.
        AppConfig.latitude = -85 + Math.random();
        DineActivity empty = Robolectric.buildActivity(DineActivity.class).setup().get();
        ListView restaurants = empty.findViewById(R.id.dine_lv_restaurant);
        await("the stand-by store", () -> names(restaurants).contains("示例餐厅"), 20);
        assertEquals(1, restaurants.getAdapter().getCount());
    }
}
