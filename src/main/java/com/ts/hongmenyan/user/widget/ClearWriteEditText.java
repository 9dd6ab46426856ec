/*
 * Holds a clear icon and decides again on every focus or text change whether it belongs in the
 * right compound slot. A touch released inside the right padding strip while the icon shows
 * empties the text.
 */
package com.ts.hongmenyan.user.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ts.hongmenyan.user.R;

/**
 * An EditText that shows a clear icon on its right while it has focus and text; tapping the icon
 * empties it.
 */
public class ClearWriteEditText extends EditText {

    /**
     * Kept even while hidden, because the right slot itself is cleared whenever the icon should
     * not show.
     */
    private Drawable clearDrawable;

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A right drawable set in XML becomes the clear icon; otherwise R.drawable.clear is used.
        Drawable right = getCompoundDrawables()[2];
        setClearDrawable(right != null ? right : ContextCompat.getDrawable(context, R.drawable.clear));
    }

    public void setClearDrawable(Drawable drawable) {
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so its intrinsic
        // size is applied unless bounds were already set.
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        clearDrawable = drawable;
        updateClearIcon();
    }

    private void updateClearIcon() {
        // onTextChanged can run inside the super constructor before clearDrawable is assigned, so
        // null means not ready yet.
        if (clearDrawable == null) return;
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && isEnabled() && length() > 0;
        // The left, top and bottom drawables are passed back unchanged; only the right slot
        // toggles.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the whole strip from the start of the right padding, icon included. Only
        // ACTION_UP counts, so the down event still reaches super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // setText("") fires onTextChanged, which hides the icon again; returning true keeps
            // super from seeing this release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
