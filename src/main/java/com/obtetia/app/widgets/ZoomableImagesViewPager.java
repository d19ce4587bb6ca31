package com.obtetia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of item images whose pages are ZoomableNetworkImageViews. A horizontal drag is left to
 * the page while it is zoomed in and can still pan that way (ViewPager.canScroll asks the page
 * through canScrollHorizontally), and a gesture of more than one finger is never taken as a swipe,
 * so pinching does not turn the page.
 */
public class ZoomableImagesViewPager extends DisableableSwipeViewPager {

    public ZoomableImagesViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
