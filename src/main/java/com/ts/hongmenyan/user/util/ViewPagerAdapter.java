/*
 * Serves a fixed list of prebuilt page views. Each page is added to the pager when needed and
 * removed when it leaves; titles are read by the same position.
 */
package com.ts.hongmenyan.user.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages given as views, with the titles a TabLayout shows for them.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> pages;
    private final List<String> titles;

    public ViewPagerAdapter(List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from pages alone, so titles needs at least as many entries or
        // getPageTitle throws.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // The same View instance is reused; adding it while it still has another parent throws
        // IllegalStateException.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached, so it stays in the list for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
