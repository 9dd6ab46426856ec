/*
 * Places a measured child so that its box is centred on a point: a 100×40 child at (200, 300) gets
 * the bounds 150, 280, 250, 320.
 */
package com.ts.hongmenyan.user.widget;

import android.view.View;

/**
 * Lays a measured child out with its centre at a point of its parent.
 */
class ViewPositioner {

    static void layoutAtCenter(View child, int centerX, int centerY) {
        int left = centerX - child.getMeasuredWidth() / 2;
        int top = centerY - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
