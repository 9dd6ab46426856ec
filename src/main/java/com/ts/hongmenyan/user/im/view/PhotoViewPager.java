/*
 * Wraps ViewPager's interception in a catch so that a broken multi-touch sequence cannot crash the
 * page.
 */
package com.ts.hongmenyan.user.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager of zoomable photos. A pinch that ends while one pointer is gone makes ViewPager throw;
 * such an event is not intercepted, so the photo keeps zooming.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child photo view. Only
            // IllegalArgumentException is caught, so other errors still propagate.
            return false;
        }
    }
}
