/*
 * Subclasses supply only onClick. The colour is resolved through the application context each time
 * the text is drawn, so the span needs no context of its own.
 */
package com.ts.hongmenyan.user.im.span;

import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.ts.hongmenyan.user.App;

/** A clickable span drawn in the given colour resource, without an underline. */
public abstract class ColorClickableSpan extends ClickableSpan {
    private final int colorRes;

    public ColorClickableSpan(int colorRes) {
        this.colorRes = colorRes;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Resolved on every draw, so a colour resource that depends on the configuration is looked
        // up again.
        ds.setColor(ContextCompat.getColor(App.getContext(), colorRes));
        ds.setUnderlineText(false);
    }
}
