package com.obtetia.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base FrameLayout of the screens that do not demand translucent bars. Where the platform has
 * translucent decor, ObtetiaActivity keeps the bars translucent on these screens too, so the
 * content is padded by the status bar height at the top and the navigation bar height at the
 * bottom. Both paddings are applied when the view is built.
 */
public class BarsPaddedFrameLayout extends FrameLayout {

    public BarsPaddedFrameLayout(Context context) {
        super(context);
        applyPadding(context, true, true);
    }

    public BarsPaddedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPadding(context, true, true);
    }

    public BarsPaddedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyPadding(context, true, true);
    }

    /**
     * Sets the top padding to the status bar height when top is true, and the bottom padding to
     * the navigation bar height when bottom is true; a false side gets no padding. Without
     * translucent decor both paddings are 0. The left and right paddings are kept.
     */
    public void applyPadding(Context context, boolean top, boolean bottom) {
        int topPadding = 0;
        int bottomPadding = 0;
        if (areTranslucentBarsSupported(context)) {
            if (top) {
                topPadding = getSystemDimension(context, "status_bar_height");
            }
            if (bottom) {
                bottomPadding = getSystemDimension(context, "navigation_bar_height");
            }
        }
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
    }

    /**
     * Same test as ObtetiaActivity: the platform bool config_enableTranslucentDecor, read as false
     * when it does not exist.
     */
    private static boolean areTranslucentBarsSupported(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_enableTranslucentDecor", "bool", "android");
        return id != 0 && resources.getBoolean(id);
    }

    /**
     * A platform dimension in pixels, or 0 when the platform has none of that name.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return (id != 0) ? resources.getDimensionPixelSize(id) : 0;
    }
}
