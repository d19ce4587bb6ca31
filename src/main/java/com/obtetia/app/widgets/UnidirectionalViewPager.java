/*
 * A ViewPager that lets a drag page only while the finger keeps moving one way along x. Moving
 * back from the furthest point reached is withheld from paging. Events reach onTouchEvent directly
 * and through onInterceptTouchEvent, which also passes them to the stored touch listener. With
 * swiping off, both paths ignore events.
 */
package com.obtetia.app.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UnidirectionalViewPager extends ViewPager {

    private View.OnTouchListener onTouchListener;

    private boolean directionLeft = true;
    private boolean isSwippable = true;
    /**
     * Furthest x reached since ACTION_DOWN: the smallest x when directionLeft, the largest
     * otherwise.
     */
    float lastMinOrMaxX = 0;
    boolean lockScroll = false;

    public UnidirectionalViewPager(Context context) {
        super(context);
        directionLeft = true;
    }

    public UnidirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        directionLeft = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasEventCaptured = false;

        if (isSwippable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastMinOrMaxX = event.getX();
                    lockScroll = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // lock scrolling when moving back against the allowed direction
                    if (directionLeft) {
                        // Example: down at 300, a move to 280 passes and sets the minimum to 280;
                        // a move to 290 then locks, since 280 <= 290. An unchanged x also locks.
                        lockScroll = (lastMinOrMaxX <= event.getX());
                        lastMinOrMaxX = Math.min(lastMinOrMaxX,  event.getX());
                    } else {
                        lockScroll = (lastMinOrMaxX > event.getX());
                        lastMinOrMaxX = Math.max(lastMinOrMaxX,  event.getX());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lockScroll = false;
                    break;
            }
            if (!lockScroll)
                wasEventCaptured = super.onTouchEvent(event);
        }

        return wasEventCaptured;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isSwippable) {
            if (onTouchListener != null) {
                // The listener receives a null view.
                onTouchListener.onTouch(null, event);
            }
            this.onTouchEvent(event);
        }

        // Never intercepting leaves child views receiving every event.
        return false;
    }

    public void setSwippable(boolean swippable) {
        isSwippable = swippable;
    }

    public void setDirectionLeft(boolean directionLeft) {
        this.directionLeft = directionLeft;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Kept here rather than registered with View, so it runs only from onInterceptTouchEvent
        // while swipeable.
        this.onTouchListener = onTouchListener;
    }
}
