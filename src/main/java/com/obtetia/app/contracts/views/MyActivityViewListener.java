/*
 * Activity-list callbacks: refresh the list, click, rate or share an ActivityEntry, and open
 * swap-ins. Rating also carries a ReputationType.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.ReputationType;

public interface MyActivityViewListener {

    public void onRefreshList();

    public void onEntryClicked(ActivityEntry entry);

    public void onRateSwap(ActivityEntry entry, ReputationType reputationType);

    public void onShareSwap(ActivityEntry entry);

    public void onSwapinsClicked();
}
