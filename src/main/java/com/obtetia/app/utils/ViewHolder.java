package com.obtetia.app.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches views by id, so each is looked up under its parent only once. A new lookup of an id
 * replaces the cached view.
 */
public class ViewHolder {
    private SparseArray<View> views = new SparseArray<View>();

    public void putViewFromParent(View parent, int id) {
        views.put(id, parent.findViewById(id));
    }

    /**
     * Returns null for an id that was never put.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        return (T) views.get(id);
    }
}
