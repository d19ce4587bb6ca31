/*
 * Spaces and draws grid dividers for a RecyclerView. getItemOffsets reserves the divider's
 * intrinsic height to the right of and below each cell, and onDraw paints the divider into those
 * gaps. Both use the same last-column test on the adapter position.
 */
package com.obtetia.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android:listDivider) between the cells of a grid: to the right
 * of every cell but those of the last column, and below every cell.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public GridDividerItemDecoration(Context context) {
        // Reads the drawable from the context's theme; the array is recycled once the drawable has
        // been taken from it.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int spanCount = getSpanCount(parent);
        // The intrinsic height is the thickness of both the horizontal and the vertical lines,
        // matching the gaps reserved in getItemOffsets.
        final int size = divider.getIntrinsicHeight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Below the cell, across it and the vertical divider at its right.
            final int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(child.getLeft() - params.leftMargin, top, child.getRight() + params.rightMargin + size, top + size);
            divider.draw(canvas);

            // Example with 3 spans: positions 2, 5 and 8 leave remainder 2, so they are in the
            // last column and get no vertical line.
            if (parent.getChildAdapterPosition(child) % spanCount != spanCount - 1) {
                final int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop() - params.topMargin, left + size, child.getBottom() + params.bottomMargin);
                divider.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int spanCount = getSpanCount(parent);
        final int size = divider.getIntrinsicHeight();
        // This is the same test as in onDraw, so the gap reserved and the line drawn agree. With
        // spanCount 1 every cell is in the last column and gets only a bottom gap.
        final boolean lastColumn = parent.getChildAdapterPosition(view) % spanCount == spanCount - 1;
        outRect.set(0, 0, lastColumn ? 0 : size, size);
    }

    /**
     * Any layout manager other than GridLayoutManager counts as a single column.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }
}
