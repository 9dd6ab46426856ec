/*
 * Measures every row, so the list reports the height of all its content instead of scrolling by
 * itself.
 */
package com.ts.hongmenyan.user.dine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the full height of its rows, for lists inside scrolling layouts.
 */
public class MyListView extends ListView {
    /**
     * Only the attribute constructor exists, so the view is created from a layout.
     */
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // As in MyGridView: the largest size MeasureSpec holds, AT_MOST, so every row is measured.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
