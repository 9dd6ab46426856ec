/*
 * Splits its height into 27 equal cells, one per entry of LETTERS. A touch's y position selects a
 * cell. chosen records the current cell, so that onDraw highlights it and the listener hears only
 * about changes. The overlay TextView and the listener are both optional.
 */
package com.ts.hongmenyan.user.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A to Z (and "#") index beside a contact list. Touching or sliding over it reports each letter
 * reached to the listener and shows that letter in the overlay TextView until the touch ends.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangedListener listener;
    private TextView textView;
    /**
     * −1 means no letter is selected, which is also the state after every touch ends.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 540 px tall bar gives 540 / 27 = 20 px per letter.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#0195FF") : Color.GRAY);
            // Subtracting half of ascent plus descent puts each glyph's centre at its cell's
            // centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y / height × 27, truncated. With a 540 px bar, y = 105 gives 5.25, so index 5, which is
        // "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getAction();
        // Ending the touch clears the selection and hides the overlay, whatever the index.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Claiming every event keeps the whole gesture coming to this view.
        return true;
    }

    public interface LetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
