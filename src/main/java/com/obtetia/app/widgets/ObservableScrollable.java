/*
 * Contract for scrollable views that report scroll changes to a registered
 * OnScrollChangedCallback.
 */
package com.obtetia.app.widgets;

public interface ObservableScrollable {
    public abstract void setOnScrollChangedCallback(OnScrollChangedCallback callback);
}
