/*
 * Draws one small dot per page, colours the dot at selectedPage, and sizes itself from the page
 * count. Each dot gets a slot four radii wide. setPageCount asks for a new layout because the
 * width depends on the count, while setSelectedPage only redraws.
 */
package com.ts.hongmenyan.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the selected page's dot coloured.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int pageCount;
    private int selectedPage;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius is 3dp. At density 2.0 it is 6px, so five pages want 5 × 24 = 120px of width plus
        // padding, and 12px of height.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot row is centred in the view, and the first dot sits in the middle of its slot,
        // two radii past the row's left edge.
        float startX = (getWidth() - pageCount * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == selectedPage ? 0xFFE53935 : 0xFFCCCCCC);
            canvas.drawCircle(startX + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
