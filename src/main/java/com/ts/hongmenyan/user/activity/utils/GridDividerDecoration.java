/*
 * Draws the theme's listDivider drawable along the bottom and right edge of each visible child,
 * and reserves room for it through item offsets chosen by a PageJudge. getItemOffsets asks the
 * judge, in order, whether a position ends a page, lies in the last row, or lies in the last
 * column. It drops the bottom gap, the right gap, or both to match. onDraw paints both bars for
 * every attached child whatever offsets that child got.
 */
package com.ts.hongmenyan.user.activity.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single attribute, so the drawable is read at index 0 of the styled attributes below.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    PageJudge judge;

    public GridDividerDecoration(Context context,
                                 PageJudge judge) {
        // The judge is required up front because getItemOffsets calls it for every item with no
        // null check.
        if (judge == null) {
            throw new IllegalArgumentException("pageDecorationLastJudge must be no null");
        }
        this.judge = judge;

        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled straight after the drawable is read; it must not be used
        // after this call.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs before the children are drawn, so the bars sit under any part of a child that
        // overlaps them.
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This spans the child's width below its bottom margin edge, as high as the divider.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // This spans the child's height right of its right margin edge, as wide as the divider.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This can be RecyclerView.NO_POSITION (-1). With HorizontalPageLayoutManager as the
        // judge, -1 passes isLastInPage, since (-1 + 1) % n is 0, so such a view gets no offsets.
        int pos = parent.getChildAdapterPosition(view);
        // The end-of-page check comes first because that cell is in both the last row and the last
        // column. With 2 rows of 4: position 7 gets no offsets, position 4 gets only the right
        // gap, position 3 gets only the bottom gap, and position 0 gets both.
        if (judge.isLastInPage(pos)) {
            outRect.set(0, 0, 0, 0);
            return;
        } else if (judge.isLastRow(pos)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (judge.isLastColumn(pos)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }
}
