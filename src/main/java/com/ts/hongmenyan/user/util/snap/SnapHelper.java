/*
 * Tracks which RecyclerView item is the snap target while the list scrolls, and tells a
 * SnapListener when an item becomes a candidate, gains focus or loses it. onScrollStateChanged
 * infers the scroll direction from how the first child moved. It compares the visible percentage
 * of the item it starts from with that item's neighbour in the scroll direction, and keeps one or
 * the other. Focus is delivered later by snapRunnable on a main-thread handler, posted by the
 * first selection or by scheduleSnap. Views are reached through LayoutInfo by subtracting the
 * first visible position from an adapter position.
 */
package com.ts.hongmenyan.user.util.snap;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SnapHelper {

    private LayoutInfo layoutInfo;
    private SnapListener callback;

    private boolean scrollingDown = true;
    private boolean pendingSnap;
    private int lastFirstPosition;
    private int lastTop;
    /**
     * -1 means no target yet; only the first target chosen is focused automatically.
     */
    private int snapPosition = -1;
    /**
     * Visible percentage, 0 to 100, that a neighbour must reach while the current item is below it
     * for crossesThreshold to switch.
     */
    public int snapThreshold = 80;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            pendingSnap = false;
            // The view is looked up again when the runnable runs, because the list may have
            // scrolled since posting. If the item is no longer attached, focus is skipped.
            final View toSnap = layoutInfo.getChildAt(
                    snapPosition - layoutInfo.getFirstPosition());
            if (toSnap != null) {
                callback.onItemFocused(toSnap, snapPosition);
            }
        }
    };

    public SnapHelper(LayoutInfo layoutInfo, SnapListener callback) {
        this.layoutInfo = layoutInfo;
        this.callback = callback;
    }

    public void onScrollStateChanged(int scrollState) {
        // Direction state is updated on every call before the other checks. The call does nothing
        // when there are no attached children, or when the list is idle and a target already
        // exists.
        if (!updateScrollDirection() || (scrollState == RecyclerView.SCROLL_STATE_IDLE && snapPosition >= 0)) {
            return;
        }
        int firstPosition = layoutInfo.getFirstPosition();
        int lastPosition = layoutInfo.getLastPosition();

        int visiblePosition = snapPosition;
        if (visiblePosition < firstPosition || visiblePosition > lastPosition) {
            // View is not visible currently, set to first or last visible
            visiblePosition = scrollingDown ? firstPosition : lastPosition;
        }

        View currentView = layoutInfo.getChildAt(visiblePosition - firstPosition);
        int currentRatio = visibleRatio(currentView);

        int newPosition = visiblePosition;
        if (scrollingDown) {
            // Compare only with the next position if exists and visible
            if (lastPosition >= visiblePosition + 1) {
                View nextView = layoutInfo.getChildAt(visiblePosition + 1 - firstPosition);
                if (crossesThreshold(currentRatio, visibleRatio(nextView))) {
                    newPosition = visiblePosition + 1;
                }
            }
        } else {
            // Compare only with the previous position if exists and visible
            if (firstPosition <= visiblePosition - 1) {
                View prevView = layoutInfo.getChildAt(visiblePosition - 1 - firstPosition);
                if (crossesThreshold(currentRatio, visibleRatio(prevView))) {
                    newPosition = visiblePosition - 1;
                }
            }
        }

        // A pending focus is cancelled here even when the target stays the same; only scheduleSnap
        // or a first selection posts it again.
        handler.removeCallbacks(snapRunnable);

        // Check if the snap point is still the previous one
        if (newPosition != snapPosition) {
            View oldView = layoutInfo.getChildAt(snapPosition - firstPosition);
            if (oldView != null) {
                callback.onItemBlurred(oldView, snapPosition);
            }

            View newView = layoutInfo.getChildAt(newPosition - firstPosition);
            if (newView != null) {
                callback.onItemCandidate(newView, newPosition);

                // Only the very first target is focused automatically, after 300 ms; later targets
                // wait for scheduleSnap.
                if (snapPosition < 0) {
                    handler.postDelayed(snapRunnable, 300);
                }
            }

            // Mark the new view to be focused once scrolling does not continue
            snapPosition = newPosition;
            pendingSnap = true;
        }
    }

    private boolean crossesThreshold(int currentRatio, int compareRatio) {
        // Example with snapThreshold 80: current 70 and neighbour 85 switch. Current 15 switches
        // whatever the neighbour shows. Current 90 switches only if the neighbour is fully visible
        // at 100.
        return (currentRatio < snapThreshold && compareRatio >= snapThreshold)
                || (currentRatio <= 20 && currentRatio > 0)
                || (currentRatio < 95 && compareRatio == 100);
    }

    public void scheduleSnap(int delay) {
        // Does nothing unless a new target was picked since the last focus; each call pushes the
        // focus time back by delay.
        if (pendingSnap) {
            handler.removeCallbacks(snapRunnable);
            handler.postDelayed(snapRunnable, delay);
        }
    }

    public void selectPosition(int position) {
        if (this.snapPosition != position) {
            int firstPosition = layoutInfo.getFirstPosition();
            View oldView = layoutInfo.getChildAt(this.snapPosition - firstPosition);
            if (oldView != null) {
                callback.onItemBlurred(oldView, this.snapPosition);
            }
            View newView = layoutInfo.getChildAt(position - firstPosition);
            if (newView != null) {
                // The target changes only if the new item is attached. The old item is blurred
                // either way, and focus is given at once rather than posted.
                this.snapPosition = position;
                callback.onItemFocused(newView, position);
            }
        }
    }

    /**
     * lastFirstPosition holds the previous first position. If that position is unchanged, the first
     * child's top decides the direction, e.g. top 10 → -30 means down. An equal top keeps the
     * previous direction.
     */
    private boolean updateScrollDirection() {
        View firstChild = layoutInfo.getChildAt(0);
        if (firstChild == null) {
            return false;
        }
        int top = firstChild.getTop();
        int firstPosition = layoutInfo.getFirstPosition();

        if (firstPosition == lastFirstPosition) {
            if (top > lastTop) {
                scrollingDown = false;
            } else if (top < lastTop) {
                scrollingDown = true;
            }
        } else {
            scrollingDown = firstPosition > lastFirstPosition;
        }

        lastTop = top;
        lastFirstPosition = firstPosition;

        return true;
    }

    private int visibleRatio(View child) {
        Rect rect = new Rect();
        // A null child, or one that is not VISIBLE, counts as 0 percent.
        int height = child != null && child.getVisibility() == View.VISIBLE ? child.getHeight() : 0;

        if (height == 0) {
            // No valid child at position
            return 0;
        } else {
            child.getLocalVisibleRect(rect);
            if (isTopPartlyVisible(rect)) {
                // Clipped at the top: height 200 with rect.top 50 gives 150*100/200 = 75.
                return (height - rect.top) * 100 / height;
            } else if (isBottomPartlyVisible(rect, height)) {
                // Clipped at the bottom: rect.bottom 120 of height 200 gives 60.
                return rect.bottom * 100 / height;
            }
        }

        return 100;
    }

    private boolean isBottomPartlyVisible(Rect rect, int height) {
        return rect.bottom > 0 && rect.bottom < height;
    }

    private boolean isTopPartlyVisible(Rect rect) {
        return rect.top > 0;
    }

    public interface LayoutInfo {

        int getLastPosition();

        int getFirstPosition();

        View getChildAt(int index);
    }

    public interface SnapListener {

        void onItemCandidate(View child, int position);

        void onItemFocused(View child, int position);

        void onItemBlurred(View child, int position);
    }
}
