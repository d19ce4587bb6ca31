/*
 * Activity-list view contract: a controller sets a MyActivityViewListener, the ActivityEntry list,
 * a loading flag and a swap-in flag, then calls update or refresh.
 */
package com.obtetia.app.contracts.controllers;

import android.widget.FrameLayout;

import com.obtetia.app.contracts.views.MyActivityViewListener;
import com.obtetia.app.models.entities.ActivityEntry;

import java.util.List;

public interface MyActivityViewInterface {

    public void setListener(MyActivityViewListener listener);

    public void setEntries(List<ActivityEntry> entries);

    public void setLoadingEntries(boolean loadingEntries);

    public void setHasSwapins(boolean hasSwapins);

    /**
     * Returns the share-container FrameLayout; SwapDetailsViewInterface and SwapinsViewInterface
     * declare the same getter.
     */
    public FrameLayout getShareContainerLayout();

    public void update();

    public void refresh();
}
