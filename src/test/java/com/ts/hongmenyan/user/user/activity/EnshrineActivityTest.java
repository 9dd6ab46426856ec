/*
 * Tests the favourites screen, which has one pager page per favourite type. Rows saved through
 * favourite belong to the current user and all point at the same store. The first test lists one
 * favourite of each type, opens the store from the snack page and deletes the delicacy favourite
 * with its row's delete control. The second test checks that loading the next page after a delete
 * still brings in every remaining favourite.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnshrineActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    /**
     * Builds but does not save a favourite of the current user. Every favourite points at the same
     * store, whose id the opened store screen must carry.
     */
    private static ParseObject favourite(ParseObject type) {
        ParseObject row = new ParseObject("enshrine");
        row.put("userId", ParseObject.createWithoutData("_User", AppConfig.currentUserId));
        row.put("storeId", ParseObject.createWithoutData("store", "8INg3uwuj5"));
        row.put("ens_type", type);
        return row;
    }

    @Test
    public void listsBothKindsOpensAStoreAndDeletesByASwipe() throws Exception {
        UserActivity centre = Centre.open("Ann");
        ParseObject dine = favourite(AppConfig.delicacyEnshrineType);
        // Keeping dine lets the test query for that exact row after deleting it.
        ParseObject.saveAll(Arrays.asList(dine, favourite(AppConfig.snackEnshrineType)));
        click(centre, R.id.tv_enshrine_user);
        EnshrineActivity favourites = open(centre, EnshrineActivity.class);
        ListView[] lists = new ListView[2];
        ViewGroup pages = favourites.findViewById(R.id.vp_enshrine);
        // Page 0 holds the delicacy favourites and page 1 the snack ones, as the snack check on
        // lists[1] shows.
        for (int i = 0; i < 2; i++) {
            lists[i] = pages.getChildAt(i).findViewById(R.id.lv_cate_enshrine);
        }
        await("both favourites", () -> lists[0].getCount() == 1 && lists[1].getCount() == 1, 20);

        lists[1].performItemClick(null, 0, 0);
        Intent store = started(favourites, DishesActivity.class);
        assertEquals("snack", store.getStringExtra("type"));
        assertEquals("8INg3uwuj5", ((ParseObject) store.getParcelableExtra("storeInfo")).getObjectId());

        ViewGroup row = (ViewGroup) lists[0].getAdapter().getView(0, null, lists[0]);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        await("the deleted favourite", () -> lists[0].getCount() == 0, 20);
        // The row must also be gone from the back end, not just from the list.
        assertEquals(0, new ParseQuery<>("enshrine").whereEqualTo("objectId", dine.getObjectId()).count());
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.enshrine_restaurant_ll_no_data).getVisibility());
    }

    /**
     * With 11 favourites per type, the first page shows 10. Deleting one leaves 10 on the server
     * and 9 on screen. The next page must then start after the 9 shown: skipping 9 returns 1 row
     * and the count is 10 again, while skipping 10 would return nothing and leave 9.
     */
    @Test
    public void theNextPageAfterADeleteMissesNoFavourite() throws Exception {
        UserActivity centre = Centre.open("Ann");
        List<ParseObject> rows = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            rows.add(favourite(AppConfig.delicacyEnshrineType));
            rows.add(favourite(AppConfig.snackEnshrineType));
        }
        ParseObject.saveAll(rows);
        click(centre, R.id.tv_enshrine_user);
        EnshrineActivity favourites = open(centre, EnshrineActivity.class);
        ViewGroup pages = favourites.findViewById(R.id.vp_enshrine);
        for (int i = 0; i < 2; i++) {
            ListView list = pages.getChildAt(i).findViewById(R.id.lv_cate_enshrine);
            await("the first page", () -> list.getCount() == 10, 20);
            ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
            ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
            await("the deleted favourite", () -> list.getCount() == 9, 20);
            ((RefreshLayout) pages.getChildAt(i).findViewById(R.id.refreshLayout)).autoLoadMore();
            await("the next page", () -> list.getCount() == 10, 20);
        }
    }
}
