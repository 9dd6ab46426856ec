// Stand-in for XTabLayout (com.androidkun.xtablayout), which is not served: a row of text tabs.
// A tap selects a tab; once set up with a ViewPager the tabs take the adapter's page titles (the
// added tab's text where a title is null), a tap pages the pager and paging selects the tab.
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends LinearLayout {

    public final class Tab {
        private final TextView view;

        private Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.rgb(117, 117, 117));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tabs.indexOf(Tab.this));
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private int selected = -1;
    private ViewPager viewPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to LinearLayout, so the library's xTab style attributes, such as text
     * colours and tab mode, are not read. Colours and bold text are fixed in select, and there is
     * no indicator or tab-selected listener, unlike XTabLayout.
     */
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected < 0) {
            select(0);
        }
    }

    public void setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? tabs.size() : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter == null ? null : adapter.getPageTitle(i);
            if (i >= tabs.size()) {
                addTab(newTab());
            }
            if (title != null) {
                tabs.get(i).setText(title);
            }
        }
        while (tabs.size() > count) {
            removeView(tabs.remove(tabs.size() - 1).view);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager == pager) {
                    select(position);
                }
            }
        });
        selected = -1;
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position != selected) {
            for (int i = 0; i < tabs.size(); i++) {
                TextView view = tabs.get(i).view;
                view.setSelected(i == position);
                view.setTextColor(i == position ? Color.rgb(33, 33, 33) : Color.rgb(117, 117, 117));
                view.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            }
            selected = position;
        }
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }
}
