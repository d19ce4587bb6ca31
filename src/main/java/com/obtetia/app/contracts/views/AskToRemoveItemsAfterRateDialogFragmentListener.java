/*
 * One callback passing the ActivityEntry for which removal was confirmed.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.ActivityEntry;

public interface AskToRemoveItemsAfterRateDialogFragmentListener {

    public void onConfirmsRemoval(ActivityEntry entry);
}
