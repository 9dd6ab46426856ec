// Stand-in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview), which is not served:
// the buttons a row shows when it is swiped open, in the order they were added.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's getViewType, getMenuItem and getMenuItems.
 */
public class SwipeMenu {
    private final Context context;
    final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
