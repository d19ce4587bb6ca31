/*
 * Declares a page indicator bound to a ViewPager: it receives page-change callbacks, follows the
 * current item, and can redraw, change its fill color and mark a main page.
 */
package com.obtetia.app.widgets.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setMainPageIndicatorFillColor(int color);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

    void setViewPager(ViewPager view, int initialPosition);

    void redraw();

    void setMainPageIndex(int mainPageIndex);
}
