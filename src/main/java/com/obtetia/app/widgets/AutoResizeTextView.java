package com.obtetia.app.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits inside its bounds (width, height and any maximum
 * line count). Sizes are in pixels here: setTextSize(float) sets the largest size the text may
 * take, and getOriginalMaxTextSize() is the size the view was built with, so callers can scale
 * from it (SwapViewUtils) or copy another title's size (TextSizesEqualizer).
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float originalMaxTextSize;
    private float maxTextSize;
    private float minTextSize;

    /**
     * False while TextView's own constructor runs, when the overrides below must act as plain
     * TextView methods.
     */
    private boolean initialized = false;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalMaxTextSize = getTextSize();
        maxTextSize = originalMaxTextSize;
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        initialized = true;
    }

    public float getOriginalMaxTextSize() {
        return originalMaxTextSize;
    }

    /**
     * The size in pixels is the largest the text may take; the text is then fitted again.
     */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (!initialized) {
            super.setTextSize(unit, size);
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            fitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (initialized) {
            fitText();
        }
    }

    /**
     * Takes the largest size between the minimum and maxTextSize at which the text fits. Before
     * the view has a size, the text simply takes maxTextSize.
     */
    private void fitText() {
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        float size = maxTextSize;
        if (availableWidth > 0 && availableHeight > 0 && !fits(maxTextSize, availableWidth, availableHeight)) {
            // Binary search to half a pixel.
            float low = Math.min(minTextSize, maxTextSize);
            float high = maxTextSize;
            while (high - low > 0.5f) {
                float middle = (low + high) / 2f;
                if (fits(middle, availableWidth, availableHeight)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            size = low;
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(float textSize, int availableWidth, int availableHeight) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return true;
        }
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getLineCount() > getMaxLines()) {
            return false;
        }
        // StaticLayout breaks a word wider than the line inside the word; that counts as not
        // fitting.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > availableWidth) {
                return false;
            }
        }
        return layout.getHeight() <= availableHeight;
    }
}
