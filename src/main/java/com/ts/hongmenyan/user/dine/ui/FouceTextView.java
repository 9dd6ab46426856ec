/*
 * Single-line text view that draws its own text as a marquee scrolling right to left. onMeasure
 * caches the current text, color and size into a Paint and measures the text bounds. onDraw draws
 * at x = width minus offset, advances offset by scrollSpeed and calls invalidate, so it redraws
 * every frame without stopping. super.onDraw is never called, so the usual TextView drawing is
 * replaced.
 */
package com.ts.hongmenyan.user.dine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FouceTextView extends AppCompatTextView {
    private String text;
     private int textColor;
    private float textSize;
         private float scrollSpeed = 0.5f;
         private float offset = 0;
    private Rect textRect = new Rect();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public FouceTextView(Context context) {
        super(context);
        this.setSingleLine(true);
    }

    public FouceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setSingleLine(true);
    }

    public FouceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSingleLine(true);
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A fixed width only redraws on setText; the new text needs a measure pass for onDraw.
        requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        text = this.getText().toString();
        textColor = this.getCurrentTextColor();
        textSize = this.getTextSize();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textRect);
    }

    protected void onDraw(Canvas canvas) {
        // The y value adds half the font's ascent-to-descent span to half the height to place the
        // baseline.
        canvas.drawText(text,this.getMeasuredWidth() - offset,this.getMeasuredHeight()/2+(paint.descent()-paint.ascent())/2f,paint);
        offset+=scrollSpeed;
        // Wraps once the text has fully left the left edge: with width 300 and text width 120,
        // offset runs from 0 to 420, which at 0.5 px per frame takes 840 frames.
        if (offset>= this.getMeasuredWidth() + textRect.width())
            offset = 0;
        invalidate();
    }

    /**
     * Mode 0 gives 0.5 px per frame, 1 gives 1 px, and any other value 1.5 px.
     */
    public void setScrollMode(int mode) {
        if (mode == 0)
            scrollSpeed = 0.5f;
        else if(mode==1)
            scrollSpeed = 1f;
        else
            scrollSpeed = 1.5f;
    }
}
