/*
 * Opens the coupon screen directly and checks its pager. It expects three tabs with fixed titles
 * and one placeholder row per page. The first tab's row shows its action view, and the last tab's
 * row hides it.
 */
package com.ts.hongmenyan.user.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ts.hongmenyan.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /** Nothing in the app opens this screen yet; it has no coupons to load, only placeholder rows. */
    @Test
    public void myCouponsShowThreeTabsWithAPlaceholderRowEach() {
        // setup runs the activity through create, start and resume, so the pager and its adapter
        // exist.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ViewPager pager = coupons.findViewById(R.id.vp_coupon);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("未使用", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("已过期/失效", pager.getAdapter().getPageTitle(2).toString());
        // Pager child 0 is the first tab's page, created when the activity laid out.
        assertEquals(View.VISIBLE, row(pager.getChildAt(0)).findViewById(R.id.item_coupon_action).getVisibility());

        pager.setCurrentItem(2);
        // Idling the main looper lets the pager build page 2. Pages 0 and 1 existed before the
        // switch, so the newest child is page 2, which is why the last child is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.item_coupon_action).getVisibility());
    }

    /**
     * Asserts the page's list has exactly one row, then inflates that row through the adapter.
     */
    private static View row(View page) {
        ListView list = page.findViewById(R.id.coupon_lv_restaurant);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }
}
