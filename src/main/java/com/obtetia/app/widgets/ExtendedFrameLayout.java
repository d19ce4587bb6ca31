package com.obtetia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base FrameLayout of the screens that demand translucent bars (and of the drawer and the
 * off-screen share view). Their content runs under the bars, so it adds nothing to FrameLayout.
 */
public class ExtendedFrameLayout extends FrameLayout {

    public ExtendedFrameLayout(Context context) {
        super(context);
    }

    public ExtendedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
