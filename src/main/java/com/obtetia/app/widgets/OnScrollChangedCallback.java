/*
 * Receives the horizontal and vertical scroll positions from an observed scrollable view.
 */
package com.obtetia.app.widgets;

public interface OnScrollChangedCallback {
    public void onScroll(int scrollX, int scrollY);
}
