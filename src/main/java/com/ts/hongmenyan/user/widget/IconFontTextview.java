/*
 * A plain TextView subclass that adds nothing and only passes its layout attributes on to
 * TextView.
 */
package com.ts.hongmenyan.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text label used as a small badge (e.g. the default-address mark).
 */
public class IconFontTextview extends TextView {
    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
