/*
 * Makes a RecyclerView move by whole pages. It adds up the scroll from onScrolled, records that
 * total at finger-down, and when scrolling goes idle or a fling arrives, animates over 300 ms to
 * the page before, after or at the one where the touch began. A page is the RecyclerView's height
 * or width, depending on which way the layout manager scrolls. attachToRecyclerView must come
 * first, since it installs the three listeners and reads the orientation. updateOrientation should
 * run again after the layout manager changes.
 */
package com.ts.hongmenyan.user.activity.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * 仅用于竖直和水平方向的按页滚动SnapHelper
 */
public class PageSnapHelper {
    /**
     * RecyclerView
     */
    RecyclerView recyclerView = null;
    /**
     * ScrollListener
     */
    private ScrollStateListener scrollStateListener = new ScrollStateListener();
    /**
     * Fling的动作
     */
    private FlingListener flingListener = new FlingListener();
    /**
     * 方向
     */
    enum Orientation {HORIZONTAL, VERTICAL, NULL}

    /**
     * 竖向、水平共同滚动的距离
     */
    private int totalScrollY = 0;
    private int totalScrollX = 0;
    /**
     * 点击Fling之前，RecyclerView的滚动距离
     */
    int touchStartY = 0;
    int touchStartX = 0;
    /**
     * 当前的方向
     */
    Orientation orientation = Orientation.HORIZONTAL;
    /**
     * 翻页动画
     */
    ValueAnimator scrollAnimator = null;
    /**
     * Touch回调
     */
    private TouchRecorder touchListener = new TouchRecorder();
    /**
     * 页面发生改变
     */
    OnPageChangeListener pageListener;

    /**
     * 添加到RecyclerView
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("recycleView must be not null");
        }
        this.recyclerView = recyclerView;
        this.recyclerView.setOnFlingListener(flingListener);
        // setOnScrollListener replaces any listener previously set this way on the same view.
        this.recyclerView.setOnScrollListener(scrollStateListener);
        // TouchRecorder returns false, so RecyclerView still gets every touch event.
        this.recyclerView.setOnTouchListener(touchListener);
        updateOrientation();//更新当前布局方向
    }

    /**
     * 设置布局方向
     */
    public void updateOrientation() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            // Vertical is checked first, so a manager that scrolls both ways is treated as
            // vertical.
            if (manager.canScrollVertically()) {
                orientation = Orientation.VERTICAL;
            } else if (manager.canScrollHorizontally()) {
                orientation = Orientation.HORIZONTAL;
            } else {
                orientation = Orientation.NULL;
            }
            //取消处理Fling
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            //重置点击坐标点
            touchStartY = 0;
            touchStartX = 0;
            //重置总共滚动距离
            totalScrollY = 0;
            totalScrollX = 0;
        }
    }

    /**
     * 获取当前滚动位置所在的页
     */
    private int getCurrentPageIndex() {
        // Integer division: a totalScrollX of 1500 with a width of 1080 is page 1.
        return orientation == Orientation.VERTICAL ? totalScrollY / recyclerView.getHeight() : totalScrollX /
                recyclerView.getWidth();
    }

    /**
     * 获取点击页面位置
     */
    private int getStartPageIndex() {
        return orientation == Orientation.VERTICAL ? touchStartY / recyclerView.getHeight() : touchStartX /
                recyclerView.getWidth();
    }

    /**
     * 设置页面变化监听器
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * 获取点击按下的坐标，和当前位置做对比，来判断是否翻页
     */
    public class TouchRecorder implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //记录按下时的滚动距离
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = totalScrollY;
                touchStartX = totalScrollX;
            }
            return false;
        }
    }

    /**
     * 滚动停止时，根据滚动距离是否超过半页决定翻页还是回到原页
     */
    public class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //处理是否滚动
            boolean fling = false;
            int velocityX = 0;
            int velocityY = 0;
            //停止滚动
            if (newState == RecyclerView.SCROLL_STATE_IDLE && orientation != Orientation.NULL) {
                if (orientation == Orientation.VERTICAL) {
                    //竖向用 Height(高的一半)
                    fling = Math.abs(totalScrollY - touchStartY) > recyclerView.getHeight() / 2;
                    if (fling) {
                        velocityY = totalScrollY - touchStartY >= 0 ? 1000 : -1000;
                    }
                } else {
                    //水平用 Width(宽的一半)
                    fling = Math.abs(totalScrollX - touchStartX) > recyclerView.getWidth() / 2;
                    if (fling) {
                        velocityX = totalScrollX - touchStartX >= 0 ? 1000 : -1000;
                    }
                }
                flingListener.onFling(velocityX, velocityY);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both axes are summed whatever the orientation; the unused axis simply stays near 0.
            totalScrollY = totalScrollY + dy;
            totalScrollX = totalScrollX + dx;
        }
    }

    public class FlingListener extends RecyclerView.OnFlingListener {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            //初始无布局
            if (orientation == Orientation.NULL) {
                // Returning false lets RecyclerView run its own fling when there is no
                // orientation.
                return false;
            }
            // A fling taken from the view leaves its dragging state here, as a slow drag does. The
            // idle state starts the slow drag's snap, which the fling's snap below replaces.
            recyclerView.stopScroll();
            //按下时所在的页面
            final int startPage = getStartPageIndex();
            //最终滚动的位置
            int willScrollTo = 0;
            int startScroll;//点击时的起始位置
            //竖向是距离和高度的关系，相等时为一页
            if (orientation == Orientation.VERTICAL) {
                startScroll = totalScrollY;
                // Example with a touchStart of 1080 and a page size of 1080: startPage is 1.
                // Negative velocity targets 0, positive targets 2160, and zero returns to 1080.
                if (velocityY < 0) {//上一页
                    willScrollTo = (startPage - 1) * recyclerView.getHeight();
                } else if (velocityY > 0) {//下一页
                    willScrollTo = (startPage + 1) * recyclerView.getHeight();
                } else {//回到原页
                    willScrollTo = startPage * recyclerView.getHeight();
                }
            } else {
                startScroll = totalScrollX;
                if (velocityX < 0) {//上一页
                    willScrollTo = (startPage - 1) * recyclerView.getWidth();
                } else if (velocityX > 0) {//下一页
                    willScrollTo = (startPage + 1) * recyclerView.getWidth();
                } else {//回到原页
                    willScrollTo = startPage * recyclerView.getWidth();
                }
            }
            //不能滚动到0的下边
            if (willScrollTo < 0) {
                willScrollTo = 0;
            }
            //执行滚动
            if (scrollAnimator == null) {
                scrollAnimator = new ValueAnimator();
                scrollAnimator = ValueAnimator.ofInt(startScroll, willScrollTo);
                scrollAnimator.setDuration(300);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value is an absolute offset, while scrollBy is relative, so
                        // each step scrolls by the gap to the current total. onScrolled then
                        // updates that total for the next step.
                        int currentOffset = (Integer) animation.getAnimatedValue();
                        if (orientation == Orientation.VERTICAL) {
                            int dis = currentOffset - totalScrollY;
                            recyclerView.scrollBy(0, dis);
                        } else {
                            int dis = currentOffset - totalScrollX;
                            recyclerView.scrollBy(dis, 0);
                        }
                    }
                });
                scrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //滚动结束时的回调
                        if (pageListener != null) {
                            // Cancelling a running animator also ends it, so the retarget below
                            // fires this callback with the page at that moment.
                            pageListener.onPageChanged(getCurrentPageIndex());
                        }
                    }
                });
            } else {
                scrollAnimator.cancel();
                // The new run starts from the current total, so a mid-animation fling continues
                // smoothly toward the new target.
                scrollAnimator.setIntValues(startScroll, willScrollTo);
            }
            //开始
            scrollAnimator.start();
            // Returning true tells RecyclerView the fling is handled, so it starts no fling of its
            // own.
            return true;
        }
    }

    /**
     * 页面改变监听器
     */
    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }
}
