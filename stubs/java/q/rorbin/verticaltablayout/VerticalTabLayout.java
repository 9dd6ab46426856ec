// Stand-in for VerticalTabLayout 1.2.x (q.rorbin.verticaltablayout), which is not served: a
// scrolling column of tabs. A tap on a tab, or setTabSelected, selects it and reports to the
// listeners (onTabReselected when it already was); a bar in the indicator colour marks the selected tab.
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }

    private final LinearLayout tabStrip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;
    private int indicatorColor = Color.WHITE;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Paint paint = new Paint();
        final float indicatorWidth = 3 * getResources().getDisplayMetrics().density;
        tabStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                View tab = getChildAt(selected);
                if (tab != null) {
                    paint.setColor(indicatorColor);
                    canvas.drawRect(tab.getLeft(), tab.getTop(), tab.getLeft() + indicatorWidth, tab.getBottom(), paint);
                }
            }
        };
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTab(final TabView tab) {
        tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(tabStrip.indexOfChild(tab));
            }
        });
        if (selected < 0) {
            selected = 0;
            tab.setSelected(true);
            tabStrip.invalidate();
        }
    }

    public TabView getTabAt(int position) {
        return (TabView) tabStrip.getChildAt(position);
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        tabStrip.invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setTabSelected(int position) {
        TabView tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        boolean reselected = position == selected;
        if (!reselected) {
            if (getTabAt(selected) != null) {
                getTabAt(selected).setSelected(false);
            }
            selected = position;
            tab.setSelected(true);
            tabStrip.invalidate();
        }
        if (tab.getBottom() > getScrollY() + getHeight() || tab.getTop() < getScrollY()) {
            smoothScrollTo(0, tab.getTop());
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (reselected) {
                listener.onTabReselected(tab, position);
            } else {
                listener.onTabSelected(tab, position);
            }
        }
    }
}
