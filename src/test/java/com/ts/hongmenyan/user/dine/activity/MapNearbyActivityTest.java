/*
 * Tests the place picker reached from the store list's right title button, and how the store list
 * reacts to a picked place. The test fixes the location and city in AppConfig, waits for the
 * seeded store, opens the picker, checks the nearby listing and keyword search, picks a place and
 * hands the result back to the store list, which must reload around the new point.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.activity.MainActivityStoresTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking another place to search stores around, through the map search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapNearbyActivityTest {

    private static List<String> places(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is built through getView with no recycled view, so every row is read, not only
        // those on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_poi_name)).getText().toString());
        }
        return names;
    }

    private static String distanceOfTheSeededStore(ListView stores) {
        // indexOf gives -1 when the store is absent, so callers first wait until it is listed.
        int row = names(stores).indexOf("示例餐厅");
        return ((TextView) stores.getAdapter().getView(row, null, stores).findViewById(R.id.tv_distance)).getText().toString();
    }

    @Test
    public void aPickedPlaceBecomesTheSearchLocation() throws Exception {
        requireBackend();
        String phone = newPhone();
        signUp(phone, "secret1", "Map");
        logIn(phone, "secret1");
        // The location is set before the store list is built; at this point the seeded store's
        // distance reads 0.0km.
        AppConfig.latitude = 39.9087;
        AppConfig.longitude = 116.3975;
        AppConfig.currentCity = "北京市";
        DineActivity dine = Robolectric.buildActivity(DineActivity.class).setup().get();
        ListView stores = dine.findViewById(R.id.dine_lv_restaurant);
        await("the seeded store", () -> names(stores).contains("示例餐厅"), 20);
        assertEquals("距离：0.0km", distanceOfTheSeededStore(stores));

        click(dine, R.id.text_right);
        Intent pick = shadowOf(dine).getNextStartedActivityForResult().intent;
        // The picker is started for a result and is given the current city.
        assertEquals("北京市", pick.getStringExtra("city"));
        MapNearbyActivity map = Robolectric.buildActivity(MapNearbyActivity.class, pick).setup().get();
        ListView list = map.findViewById(R.id.lv_map);
        // An empty box lists housing estates (小区) within 5 km.
        await("the places nearby", () -> places(list).contains("南池子小区"), 20);
        assertTrue(places(list).contains("前门东小区"));
        // 王府井大街 is not an estate, and 回龙观小区 lies too far away to be listed as nearby.
        assertFalse(places(list).contains("王府井大街"));
        assertFalse(places(list).contains("回龙观小区"));

        // A keyword searches the whole city; an emptied box lists the places nearby again.
        EditText box = map.findViewById(R.id.et_nearby);
        box.setText("回龙观");
        await("the place found", () -> places(list).contains("回龙观小区"), 20);
        box.setText("");
        await("the places nearby again", () -> places(list).contains("南池子小区"), 20);
        assertFalse(places(list).contains("王府井大街"));
        // Of two keywords typed quickly, the last one is listed.
        box.setText("小区");
        // Two keywords in quick succession; only the last one's result may remain, so the list is
        // exactly one entry rather than the many estates 小区 would match.
        box.setText("回龙观");
        await("the place found again", () -> places(list).contains("回龙观小区"), 20);
        assertEquals(Arrays.asList("回龙观小区"), places(list));
        int row = places(list).indexOf("回龙观小区");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // A pick answers with result code 2, the address and city, and writes the place's
        // coordinates into AppConfig.
        assertEquals(2, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("回龙观小区", result.getStringExtra("address"));
        assertEquals("北京市", result.getStringExtra("mycity"));
        assertEquals(40.079, AppConfig.latitude, 1e-9);
        assertEquals(116.33, AppConfig.longitude, 1e-9);

        // The same result is handed back to the store list, which then reloads the stores around
        // the new coordinates.
        shadowOf(dine).receiveResult(pick, 2, result);
        await("the stores around the new place", () -> names(stores).contains("示例餐厅")
                && !distanceOfTheSeededStore(stores).equals("距离：0.0km"), 20);
        // The seeded store is now about 19 km away.
        assertTrue(distanceOfTheSeededStore(stores).startsWith("距离：19."));
        // The reload replaces the list rather than appending to it, so the store appears once.
        assertEquals(1, names(stores).stream().filter("示例餐厅"::equals).count());
    }
}
