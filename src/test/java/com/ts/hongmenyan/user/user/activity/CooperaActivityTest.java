/*
 * Checks the partner's store list in the personal centre. It first opens the screen with no data
 * and expects the empty notice, then saves a partner row for the current user, links it to a new
 * store with a stored total income, and adds two income rows for today. Reopening the screen must
 * list that one store with today's and the total income formatted from those rows.
 */
package com.ts.hongmenyan.user.user.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CooperaActivityTest {

    @Before
    public void backend() {
        requireBackend();
    }

    @Test
    public void showsMyStoresWithTotalAndTodaysIncome() throws Exception {
        UserActivity centre = Centre.open("Ann");
        GridView menu = centre.findViewById(R.id.gv_user);
        // Grid position 2 is the entry that opens CooperaActivity.
        menu.performItemClick(null, 2, 2);
        CooperaActivity none = open(centre, CooperaActivity.class);
        View empty = none.findViewById(R.id.ll_notice_ll_no_data);
        // Before any partner row exists, the screen must show its empty-data layout.
        await("no stores", () -> empty.getVisibility() == View.VISIBLE, 20);

        ParseObject store = newStore("合作" + newPhone(), -89, 0);
        ParseObject partner = new ParseObject("partner");
        partner.put("userId", ParseObject.createWithoutData("_User", AppConfig.currentUserId));
        partner.put("idCard", ""); // the columns an application saves, as the app's own rows have them
        partner.put("pay_number", "");
        ParseObject link = new ParseObject("partnerToStore");
        link.put("partnerId", partner);
        link.put("storeId", store);
        // The total is read from this link row and shown with two decimals, so 120 becomes
        // "120.00".
        link.put("totleincome", 120);
        link.save();
        // Both rows are dated now, so both count as today; they total 300, and the test expects
        // 45.0 to be shown for today.
        for (int amount : new int[]{200, 100}) {
            ParseObject income = new ParseObject("store_income");
            income.put("storeId", store);
            income.put("currentDate", new Date());
            income.put("income", amount);
            income.put("mealplan", ParseObject.createWithoutData(AppConfig.DICT, "mealStd"));
            income.save();
        }

        // A second CooperaActivity is opened because the first one has already loaded the empty
        // result.
        menu.performItemClick(null, 2, 2);
        CooperaActivity stores = open(centre, CooperaActivity.class);
        ListView list = stores.findViewById(R.id.lv_coopera);
        // getView with a null convert view inflates the row afresh, so the text is read from the
        // adapter's data rather than from a recycled view.
        await("my store's income", () -> list.getCount() == 1 && "45.0".equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.tv_today_income)).getText().toString()), 20);
        assertEquals("120.00", ((TextView) stores.findViewById(R.id.tv_income)).getText().toString());
    }
}
