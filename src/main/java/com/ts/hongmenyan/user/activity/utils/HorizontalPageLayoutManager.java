/*
 * Lays items out in pages of rows times columns cells, with the pages placed side by side
 * horizontally and each page one content width wide. onLayoutChildren computes a frame for every
 * adapter position in unscrolled coordinates and stores it in itemRects. updateVisibleItems then
 * attaches only the items whose frame meets the window shifted by scrollX. scrollHorizontallyBy
 * keeps scrollX within 0 and maxScrollX and then rebuilds the visible set. The same class answers
 * the PageJudge position tests for GridDividerDecoration.
 */
package com.ts.hongmenyan.user.activity.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager implements PageJudge {
    /**
     * 水平向左偏移
     */
    int leftoverX = 0;
    /**
     * 水平最大偏移
     */
    int maxScrollX = 0;
    int leftoverY = 0;
    /**
     * 过去的偏移量总和，只在滚动时加减
     */
    int scrollX = 0;
    /**
     * Frames keyed by adapter position, in unscrolled coordinates. onLayoutChildren fills one for
     * every position, and updateVisibleItems reads them for every position, so a layout pass must
     * run first. Existing Rect objects are reused across passes.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();
    /**
     * 行，列和页数
     */
    int rows = 0;
    int columns = 0;
    int pageCount = 0;
    /**
     * 每条宽高
     */
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * 测量时其余行列已占用的宽高
     */
    int usedWidth;
    int usedHeight;
    /**
     * 每页item个数
     */
    int itemsPerPage = 0;

    /**
     * Both counts must be positive, because onLayoutChildren divides by columns, rows and
     * itemsPerPage.
     */
    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.itemsPerPage = this.columns * this.rows;
    }

    /**
     * 不提供默认布局参数
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    /**
     * 支持横向
     */
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * 水平方向能滑动多少，这里保证所有的item能填充满全部区域，超出部分不能滑动
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views are detached first, so updateVisibleItems re-adds every visible item,
        // not just the ones newly scrolled in.
        detachAndScrapAttachedViews(recycler);
        int willScroll = scrollX + dx;
        int realDis = dx;
        // Clamp example with maxScrollX 2160: if scrollX is 2000 and dx is 300, willScroll 2300 is
        // too far and realDis becomes 160. If scrollX is 100 and dx is -300, realDis becomes -100.
        if (willScroll > maxScrollX) {
            realDis = maxScrollX - scrollX;
        } else if (willScroll < 0) {
            realDis = 0 - scrollX;
        }
        scrollX = scrollX + realDis;
        offsetChildrenHorizontal(-realDis);//调用这个方法列表才会移动
        updateVisibleItems(recycler, state);//更新显示的item
        // Returning less than dx tells RecyclerView it reached an edge, which ends the drag or
        // fling in that direction.
        return realDis;
    }

    /**
     * 实际内容区总宽度（不算ItemDecoration的尺寸，算padding的尺寸）
     */
    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter clears all views and leaves the stored frames and scroll values
        // untouched.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Frames are computed only in the real layout pass; the pre-layout pass does nothing.
        if (state.isPreLayout()) {
            return;
        }
        //计算每条item宽高、测量时已占用的宽高
        itemWidth = getContentWidth() / columns;
        itemHeight = getContentHeight() / rows;
        // This is passed to measureChildWithMargins as the space already used, so each child is
        // measured within one cell. For example, with 1080 and 4 columns it is 810, leaving 270.
        usedWidth = (columns - 1) * itemWidth;
        usedHeight = (rows - 1) * itemHeight;
        // Ceiling division: 13 items at 8 per page gives 1 + 1 = 2 pages, and 16 items gives
        // exactly 2.
        pageCount = (getItemCount() / itemsPerPage) + (getItemCount() % itemsPerPage == 0 ? 0 : 1);
        //最大偏移值
        maxScrollX = getContentWidth() * (pageCount - 1);
        //总体思路，一页一页排序，每页内依次排序
        int currentPage, currentRow, currentColumn;
        int currentPageX, currentX, currentTopY;
        int itemCount = getItemCount();
        //先回收已有的View
        detachAndScrapAttachedViews(recycler);
        for (currentPage = 0; currentPage < pageCount; currentPage++) {
            for (currentRow = 0; currentRow < rows; currentRow++) {
                for (currentColumn = 0; currentColumn < columns; currentColumn++) {
                    // Example with 4 columns and 8 per page: page 1, row 1, column 2 is 8 + 4 + 2
                    // = 14.
                    int position = currentPage * itemsPerPage + currentRow * columns + currentColumn;
                    // Once position reaches the item count, every loop counter is set to its
                    // bound. The break then ends the column loop, and the row and page loops fail
                    // their checks on the next round.
                    if (position == itemCount) {
                        currentRow = rows;
                        currentColumn = columns;
                        currentPage = pageCount;
                        //layout完全结束
                        break;
                    }
                    // Views are fetched and measured here only to learn their sizes for the
                    // frames. They are recycled page by page below and attached for real in
                    // updateVisibleItems.
                    View view = recycler.getViewForPosition(position);
                    addView(view);
                    //测量
                    measureChildWithMargins(view, usedWidth, usedHeight);
                    int width = getDecoratedMeasuredWidth(view);
                    int height = getDecoratedMeasuredHeight(view);
                    //边界
                    Rect frame = itemRects.get(position);
                    if (frame == null) {
                        frame = new Rect();
                    }
                    //每个子控件的布局参数
                    currentPageX = currentPage * getContentWidth();
                    currentX = currentPageX + currentColumn * itemWidth;
                    currentTopY = currentRow * itemHeight;
                    // The frame takes the child's measured size, not the cell size, so a child
                    // smaller than its cell leaves a gap to its right and bottom.
                    frame.set(currentX, currentTopY, currentX + width, currentTopY + height);
                    itemRects.put(position, frame);
                }
            }
            //每页item个数循环执行回收
            removeAndRecycleAllViews(recycler);
        }
        //布局可见的item
        updateVisibleItems(recycler, state);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Detaching resets the scroll, so a reattached list starts at the first page. itemRects is
        // kept.
        scrollX = 0;
        leftoverY = 0;
    }

    /**
     * 更新显示的item
     */
    private void updateVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        Rect visibleRect = new Rect(getPaddingLeft() + scrollX, getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight() + scrollX, getHeight() - getPaddingTop() - getPaddingBottom());
        Rect itemRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemRect.left = getDecoratedLeft(child);
            itemRect.top = getDecoratedTop(child);
            itemRect.right = getDecoratedRight(child);
            itemRect.bottom = getDecoratedBottom(child);
            if (!Rect.intersects(visibleRect, itemRect)) {
                removeAndRecycleView(child, recycler);
            }
        }
        // Each position whose stored frame meets the window is laid out shifted left by scrollX.
        // For example, a frame at left 1350 on page 1 with scrollX 1080 is placed at 270.
        for (int i = 0; i < getItemCount(); i++) {
            if (Rect.intersects(visibleRect, itemRects.get(i))) {
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                measureChildWithMargins(scrap, usedWidth, usedHeight);
                Rect frame = itemRects.get(i);
                layoutDecorated(scrap, frame.left - scrollX, frame.top, frame.right - scrollX, frame.bottom);
            }
        }
    }

    @Override
    public boolean isLastRow(int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return false;
        }
        // posInPage counts from 1. For example, with 2 rows of 4, position 13 gives 13 % 8 + 1 =
        // 6. That is above lastRowMin of 4, so it is in the last row.
        int posInPage = pos % itemsPerPage + 1;
        int lastRowMin = (rows - 1) * columns;
        if (posInPage > lastRowMin && posInPage <= itemsPerPage) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLastColumn(int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return false;
        }
        // This works across pages because itemsPerPage is a whole number of rows. For example,
        // with 4 columns, position 7 gives 8 % 4 = 0, so it is in the last column.
        if ((pos + 1) % columns == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLastInPage(int pos) {
        // Unlike the other two tests, there is no range check, so -1 gives true. Only a full
        // page's final cell matches; the last item of a partly filled page does not.
        return (pos + 1) % itemsPerPage == 0;
    }
}
