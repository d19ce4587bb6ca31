/*
 * A ViewPager whose swipe paging can be switched off. While isSwippable is false, it neither
 * intercepts nor consumes touch events, so touches reach child views.
 */
package com.obtetia.app.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableableSwipeViewPager extends ViewPager {
    private boolean isSwippable = true;
    public DisableableSwipeViewPager(Context context) {
        super(context);
        isSwippable = true;
    }

    public DisableableSwipeViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setIsSwippable(boolean isSwippable) {
        this.isSwippable = isSwippable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (this.isSwippable) ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, not intercepting lets child views keep receiving the whole gesture.
        return isSwippable && super.onInterceptTouchEvent(event);
    }
}
