/*
 * Same signature as MyActivityViewListener.onRateSwap: an ActivityEntry and the chosen
 * ReputationType.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.ReputationType;

public interface RateSwapDialogFragmentListener {

    public void onRateSwap(ActivityEntry entry, ReputationType reputationType);
}
