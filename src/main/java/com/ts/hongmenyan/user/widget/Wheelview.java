/*
 * Fills a ScrollView with one fixed-height row per item, plus offset blank rows at each end, so
 * that scrolling to index × itemHeight lines that item up in the middle row. A finished touch
 * starts the settle poll, which waits until the scroll stops, snaps to the nearest row, recolours
 * the rows and reports the pick. setOffset must come before setItems, because the rows are built
 * from it.
 */
package com.ts.hongmenyan.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: offset rows are visible above and below the selected one, which sits in
 * the middle. When a scroll comes to rest, the nearest item is snapped to the middle and handed
 * to the listener.
 */
public class Wheelview extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout column;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private OnWheelViewListener listener;

    /**
     * Polls every 50 ms until the scroll position repeats, so that a fling has ended before the
     * snap. lastY is reset to -1 for the next settle.
     */
    private final Runnable settle = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // With 80px rows, a rest at y = 170 rounds 2.125 to index 2 and scrolls back to 160.
            select(Math.round(y / (float) itemHeight));
            smoothScrollTo(0, selectedIndex * itemHeight);
            // On an empty list select clamps to 0, so this check keeps items.get from reading past
            // the end.
            if (listener != null && !items.isEmpty()) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public Wheelview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        column.removeAllViews();
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            column.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        select(selectedIndex);
        requestLayout();
    }

    public void setSeletion(final int position) {
        select(position);
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so that the scroll happens after layout, when the rows have their height.
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        // The selected item's row index is shifted by offset because of the leading blank rows.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        for (int i = 0; i < column.getChildCount(); i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i == selectedIndex + offset ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 2 × offset + 1 rows, for example three rows for offset 1, whatever
        // the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Dropping any pending settle first keeps only one poll running after repeated
            // touches.
            removeCallbacks(settle);
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(event);
    }
}
