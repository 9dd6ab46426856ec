/*
 * Adapts a LinearLayoutManager to SnapHelper.LayoutInfo, reporting the adapter positions of the
 * first and last visible items.
 */
package com.ts.hongmenyan.user.util.snap;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearLayoutInfo implements SnapHelper.LayoutInfo {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public LinearLayoutInfo(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getChildAt(int index) {
        // index counts attached child views, not adapter positions; SnapHelper subtracts the first
        // visible position before calling this.
        return layoutManager.getChildAt(index);
    }

    @Override
    public int getLastPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getFirstPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

}
