package com.obtetia.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: a faint full rim with an arc over it, drawn clockwise from the
 * top. The progress is in degrees, 0 (no arc) to 360 (the full circle).
 */
public class ProgressWheel extends View {

    private static final float BAR_WIDTH_DP = 4f;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();

    private int progress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = BAR_WIDTH_DP * getResources().getDisplayMetrics().density;

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x33000000);

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF009688);
    }

    /**
     * Degrees of arc to draw; values outside 0..360 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel is the largest circle that fits inside the padding, centred, with the stroke
        // kept inside the view.
        float halfStroke = barPaint.getStrokeWidth() / 2f;
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentWidth, contentHeight);
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;
        wheelBounds.set(left + halfStroke, top + halfStroke, left + diameter - halfStroke, top + diameter - halfStroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
        if (progress > 0) {
            canvas.drawArc(wheelBounds, -90, progress, false, barPaint);
        }
    }
}
