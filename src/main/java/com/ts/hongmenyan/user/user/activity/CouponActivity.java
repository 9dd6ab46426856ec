/*
 * Shows the user's coupons on three swipeable pages: unused, used, and expired or invalid, with a
 * tab strip above them. initViews inflates the same page layout three times and pairs each page
 * with a tab title in the pager adapter. It also gives each page's list its own CouponAdapter, and
 * the three adapters differ only in the CouponStatus they are passed. initData and initListeners
 * do nothing.
 */
package com.ts.hongmenyan.user.user.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidkun.xtablayout.XTabLayout;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.user.adapter.CouponAdapter;
import com.ts.hongmenyan.user.util.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {
    private ViewPager viewPager;
    private CouponAdapter couponUnuseAdapter;
    private CouponAdapter couponUseAdapter;
    private CouponAdapter couponFailureAdapter;
    private ListView listUnuse, listUse, listFailure;
    private LinearLayout emptyViewUnuse, emptyViewUse, emptyViewFailure;
    private XTabLayout couponTabs;
    private View unuseView, useView, failureView;
    /**
     * Index-aligned with tabTitles, so page i is shown under title i. Both lists must be filled in
     * the same order, which is also the order of CouponStatus.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;

    /**
     * Passed to each CouponAdapter to say which kind of coupon its list shows. The constant order
     * matches the tab and page order built in initViews.
     */
    public enum CouponStatus {
        UNUSE, USE, FAILURE
    }// 未使用，已使用，已过期/失效

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initViews() {
        setTitleText("我的优惠劵");

        couponTabs = (XTabLayout) findViewById(R.id.tab_coupon);
        viewPager = (ViewPager) findViewById(R.id.vp_coupon);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Each call builds a separate view tree from the same layout. This is why the same two ids
        // can be looked up once per page below without clashing. No parent is given, so the pager
        // adapter attaches the pages.
        unuseView = layoutInflater.inflate(R.layout.vp_cate_coupon, null);
        useView = layoutInflater.inflate(R.layout.vp_cate_coupon, null);
        failureView = layoutInflater.inflate(R.layout.vp_cate_coupon, null);

        emptyViewUnuse = (LinearLayout) unuseView.findViewById(R.id.coupon_restaurant_ll_no_data);
        listUnuse = (ListView) unuseView.findViewById(R.id.coupon_lv_restaurant);
        emptyViewUse = (LinearLayout) useView.findViewById(R.id.coupon_restaurant_ll_no_data);
        listUse = (ListView) useView.findViewById(R.id.coupon_lv_restaurant);
        emptyViewFailure = (LinearLayout) failureView.findViewById(R.id.coupon_restaurant_ll_no_data);
        listFailure = (ListView) failureView.findViewById(R.id.coupon_lv_restaurant);

        tabTitles.add("未使用");
        tabTitles.add("已使用");
        tabTitles.add("已过期/失效");

        pageViews.add(unuseView);
        pageViews.add(useView);
        pageViews.add(failureView);

        for (int i = 0; i < tabTitles.size(); i++) {
            couponTabs.addTab(couponTabs.newTab().setText(tabTitles.get(i)));
        }

        pagerAdapter = new ViewPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        couponTabs.setupWithViewPager(viewPager);

        // All three adapters receive this same list instance, which holds one ParseObject.
        List<ParseObject> list = new ArrayList<>();
        list.add(new ParseObject(""));

        // Same context, list and item layout for all three; only the status argument tells the
        // unused, used and expired lists apart.
        couponUnuseAdapter = new CouponAdapter(context, list, R.layout.item_coupon, CouponStatus.UNUSE);
        couponUseAdapter = new CouponAdapter(context, list, R.layout.item_coupon, CouponStatus.USE);
        couponFailureAdapter = new CouponAdapter(context, list, R.layout.item_coupon, CouponStatus.FAILURE);

        listUnuse.setAdapter(couponUnuseAdapter);
        listUse.setAdapter(couponUseAdapter);
        listFailure.setAdapter(couponFailureAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
