/*
 * Builds a dark bar with an optional icon and a message, and attaches it to the activity's content
 * view inside make(), so no separate show call exists. The setters return the same instance for
 * chaining. setMessage may schedule dismiss() on the bar itself, and dismiss() detaches the bar
 * from the parent it was added to.
 */
package com.ts.hongmenyan.user.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the screen with an icon and a message, shown from make() until
 * dismiss() (or for the duration given to setMessage, when it is positive). A tap runs the action.
 */
public class CustomSnackbar {

    public interface ActionListener {
        void onAction(View view);
    }

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final ImageView iconView;
    private final TextView messageView;

    /**
     * The bar is added to the parent right here, so every instance is on screen from construction.
     * Padding is 12dp in pixels: at density 3.0 it is 36px, used around the bar and between icon
     * and text.
     */
    private CustomSnackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(0xFF323232);
        iconView = new ImageView(context);
        // Hidden until setIcon gives it an image, so a bar with only a message has no empty gap.
        iconView.setVisibility(View.GONE);
        iconView.setPadding(0, 0, pad, 0);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        bar.addView(iconView);
        bar.addView(messageView);
        // FrameLayout.LayoutParams suit the content view, and Gravity.BOTTOM pins the full-width
        // bar to its bottom edge.
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static CustomSnackbar make(Activity activity) {
        return new CustomSnackbar((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /** duration in ms; -1 keeps the bar until dismiss(). */
    public CustomSnackbar setMessage(String message, int duration) {
        messageView.setText(message);
        // Any value not above zero, not only -1, schedules nothing.
        if (duration > 0) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
        return this;
    }

    public CustomSnackbar setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomSnackbar setAction(final ActionListener listener) {
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(v);
            }
        });
        return this;
    }

    public CustomSnackbar setBackgroundColor(int colorRes) {
        // colorRes is a colour resource id resolved through the context, unlike the literal ARGB
        // colour set in the constructor.
        bar.setBackgroundColor(ContextCompat.getColor(bar.getContext(), colorRes));
        return this;
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
