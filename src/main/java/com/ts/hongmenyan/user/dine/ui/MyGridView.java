/*
 * GridView that reports its full content height instead of scrolling itself, so it can sit inside
 * another scrolling container.
 */
package com.ts.hongmenyan.user.dine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Let the grid take the full height of its content
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is Integer.MAX_VALUE shifted right by two because a MeasureSpec keeps its mode
        // in the top two bits.
        super.onMeasure(widthSpec, expandSpec);
    }
}
