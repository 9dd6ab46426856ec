/*
 * A plain TextView subclass that adds nothing and passes its layout attributes straight to
 * TextView.
 */
package com.ts.hongmenyan.user.widget.labelView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The corner label over a list row (e.g. a store mark), shown or hidden per row.
 */
public class LabelView extends TextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
