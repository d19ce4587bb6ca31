/*
 * Draws a centred row of circles, one per adapter page of the ViewPager it follows. setViewPager
 * makes this view the pager's page change listener and reads its current item. After that,
 * onPageSelected updates the current page and redraws, and each pager event is passed on to the
 * listener given through setOnPageChangeListener. The main page is filled in its own colour over
 * its outline, and the current page gets a smaller dot on top.
 */
package com.obtetia.app.widgets.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles, one per page of the ViewPager it follows: the current page filled, the main
 * page (when set) in its own fill colour, the others as outlines.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All three paints start grey, so the main page only stands apart once
     * setMainPageIndicatorFillColor sets its colour.
     */
    private final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * -1 matches no circle index, so no page is drawn as the main page until an index is set.
     */
    private int mainPageIndex = -1;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        // The outline is 2 dp, converted to pixels with the screen density.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(Color.GRAY);
        mainPaint.setColor(Color.GRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces the pager's listener with this view; other code receives the pager's
        // events through setOnPageChangeListener, which this view forwards to.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager is attached first because setCurrentItem calls it directly.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setMainPageIndicatorFillColor(int color) {
        mainPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // The current page is recorded at once instead of waiting for the pager to report it.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void redraw() {
        invalidate();
    }

    @Override
    public void setMainPageIndex(int mainPageIndex) {
        this.mainPageIndex = mainPageIndex;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter there is no page count, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        final int count = viewPager.getAdapter().getCount();
        final float radius = 4 * getResources().getDisplayMetrics().density;
        final float step = radius * 3;
        final float y = getHeight() / 2f;
        // This centres the row. With 3 pages, density 1 and width 360, radius 4 and step 12 put
        // the circles at x 168, 180 and 192; with 0 pages the loop draws nothing.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, radius, strokePaint);
            // The main page's full-size fill covers the inside of its outline, and the current
            // page's dot at 0.6 of the radius is drawn over it, so a page that is both shows both.
            if (i == mainPageIndex) canvas.drawCircle(x, y, radius, mainPaint);
            if (i == currentPage) canvas.drawCircle(x, y, radius * 0.6f, fillPaint);
        }
    }
}
