package com.obtetia.app.widgets.category_viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The support ViewPager with what the category carousel needs on top: a smooth scroll at a given
 * velocity, a page transformer that also receives the page's index, a custom order for drawing the
 * pages (so the centred page is drawn last), a listener for taps on a page, and a record of
 * whether the user has chosen a page himself.
 * Page indexes are worked out from the page's place, so every page must have the same width (as
 * in CategoryPagerAdapter).
 */
public class VelocityViewPager extends ViewPager {

    /**
     * Like ViewPager.PageTransformer, with the index of the page in the adapter as well.
     */
    public interface PageTransformer {
        void transformPage(View page, float position, int actualPosition);

        int getSelectedItem();
    }

    public interface OnItemClickListener {
        void onItemClick(Object object, View view, int position);
    }

    private VelocityScroller velocityScroller;
    private Comparator<View> drawOrderComparator;
    private final List<View> drawOrderedChildren = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;
    private GestureDetector tapDetector;
    private boolean voluntarlySet = false;

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installVelocityScroller(context);

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View page = getPageAt(event.getX());
                if (page != null && onItemClickListener != null) {
                    voluntarlySet = true;
                    // The adapters of this pager use the page view as the page object.
                    onItemClickListener.onItemClick(page, page, getPagePosition(page));
                }
                return false;
            }
        });

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a finger drags the pager.
                if (state == SCROLL_STATE_DRAGGING) {
                    voluntarlySet = true;
                }
            }
        });
    }

    /**
     * Goes to item like setCurrentItem(item, smoothScroll). A smooth scroll lasts one second per
     * velocity pages (velocity 10 crosses 5 pages in half a second); a velocity of 0 or less keeps
     * ViewPager's own duration. As with setCurrentItem, nothing happens when item is already the
     * current item; always is for that case and ViewPager's public API cannot force it, so it is
     * not acted on.
     */
    public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (smoothScroll && velocity > 0 && velocityScroller != null) {
            int pages = Math.abs(item - getCurrentItem());
            velocityScroller.fixedDuration = Math.round(1000f * pages / velocity);
        }
        setCurrentItem(item, smoothScroll);
        if (velocityScroller != null) {
            velocityScroller.fixedDuration = -1;
        }
    }

    /**
     * True once the user has dragged the pager or tapped a page, as opposed to a page set by code.
     */
    public boolean wasVoluntarlySet() {
        return voluntarlySet;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        if (transformer == null) {
            super.setPageTransformer(reverseDrawingOrder, null);
            return;
        }
        super.setPageTransformer(reverseDrawingOrder, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transformPage(page, position, getPagePosition(page));
            }
        });
    }

    /**
     * Pages are drawn in the order this comparator sorts them, the last one on top, instead of
     * ViewPager's own order. The order is worked out again for every draw, so it can follow the
     * scroll.
     */
    public void setDrawOrderComparator(Comparator<View> comparator) {
        this.drawOrderComparator = comparator;
        setChildrenDrawingOrderEnabled(comparator != null);
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (drawOrderComparator == null) {
            return super.getChildDrawingOrder(childCount, i);
        }
        if (i == 0 || drawOrderedChildren.size() != childCount) {
            drawOrderedChildren.clear();
            for (int child = 0; child < childCount; child++) {
                drawOrderedChildren.add(getChildAt(child));
            }
            Collections.sort(drawOrderedChildren, drawOrderComparator);
        }
        return indexOfChild(drawOrderedChildren.get(i));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The page under x (in this view's coordinates), or null.
     */
    private View getPageAt(float x) {
        float contentX = x + getScrollX();
        for (int child = 0; child < getChildCount(); child++) {
            View page = getChildAt(child);
            if (((LayoutParams) page.getLayoutParams()).isDecor) {
                continue;
            }
            if (contentX >= page.getLeft() && contentX < page.getRight()) {
                return page;
            }
        }
        return null;
    }

    /**
     * ViewPager lays page n out at n times (page width + page margin) from the left padding.
     */
    private int getPagePosition(View page) {
        int pageSpan = page.getWidth() + getPageMargin();
        if (pageSpan <= 0) {
            return 0;
        }
        return Math.round((float) (page.getLeft() - getPaddingLeft()) / pageSpan);
    }

    /**
     * ViewPager keeps its Scroller private; the velocity needs one whose duration can be set, so
     * it replaces ViewPager's through reflection. Should that fail, every scroll keeps ViewPager's
     * duration.
     */
    private void installVelocityScroller(Context context) {
        VelocityScroller scroller = new VelocityScroller(context);
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
            velocityScroller = scroller;
        } catch (NoSuchFieldException e) {
            velocityScroller = null;
        } catch (IllegalAccessException e) {
            velocityScroller = null;
        }
    }

    /**
     * A Scroller that takes fixedDuration, when it is 0 or more, instead of the duration it is
     * given. Its curve is ViewPager's quintic ease-out.
     */
    private static class VelocityScroller extends Scroller {

        private static final Interpolator EASE_OUT = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        int fixedDuration = -1;

        VelocityScroller(Context context) {
            super(context, EASE_OUT);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (fixedDuration >= 0) ? fixedDuration : duration);
        }
    }
}
