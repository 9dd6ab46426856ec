// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview), which is not served:
// how one menu button looks.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Lacks the library's getters and its setIcon(Drawable) and setTitle(int resId) overloads.
 */
public class SwipeMenuItem {
    private final Context context;
    Drawable background, icon;
    int width, titleSize = 15, titleColor = 0xFFFFFFFF;
    String title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        background = context.getResources().getDrawable(resId);
    }

    public void setIcon(int resId) {
        icon = context.getResources().getDrawable(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Text size in sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
