/*
 * Builds the whole layout in code in the constructor, so all four TextViews exist before any
 * setter runs; setters return this for chaining. The root is vertical: title, message, then a row
 * of two equal-width buttons. Clicks only call the given listeners, and nothing here dismisses the
 * dialog, so a listener that should close it must call dismiss itself.
 */
package com.ts.hongmenyan.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A two-button confirm dialog: title, message, then the negative button on the left and the
 * positive one on the right. The setters work before or after show().
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onClick();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 16dp converted to pixels through density, for example 32 pixels at density 2; all
        // spacing below is derived from it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF333333);
        // Seventeen times pad, i.e. 272dp, or 544 pixels at density 2.
        root.setMinimumWidth(pad * 17);
        // The bottom padding is halved because the buttons bring their own vertical padding.
        root.setPadding(pad, pad, pad, pad / 2);
        titleView = text(context, 18, Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = text(context, 15, 0xFFDDDDDD);
        messageView.setPadding(0, pad, 0, pad);
        negativeButton = text(context, 16, 0xFF0195FF);
        positiveButton = text(context, 16, 0xFF0195FF);
        // Default labels until setNegativeText and setPositiveText replace them.
        negativeButton.setText("取消");
        positiveButton.setText("确定");
        LinearLayout buttons = new LinearLayout(context);
        for (TextView button : new TextView[]{negativeButton, positiveButton}) {
            button.setPadding(pad, pad / 2, pad, pad / 2);
            // Width 0 with weight 1 splits the row evenly between the buttons whatever their text
            // length.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Size is in sp and text is centred; the title, message and both buttons all come from here.
     */
    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * This overload takes a String. Dialog.setTitle(CharSequence) still exists and sets the window
     * title instead, so passing a non-String CharSequence skips titleView.
     */
    public ConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }

    public ConfirmDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public ConfirmDialog setNegativeColor(int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    public ConfirmDialog setPositiveColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    /** The first listener is the negative (left) button's, the second the positive one's. */
    public ConfirmDialog setListeners(final ConfirmListener negative, final ConfirmListener positive) {
        // Neither listener may be null: a click on a button whose listener is null throws
        // NullPointerException when clicked, not here.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negative.onClick();
            }
        });
        // Calling setListeners again replaces both click listeners.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positive.onClick();
            }
        });
        return this;
    }
}
