/*
 * Reports a clicked ActivityEntry or a press of the swap-ins button.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.ActivityEntry;

public interface MyActivityListener {

    public void onActivityEntryClicked(ActivityEntry entry);

    public void swapinsButtonActionOnMyActivity();

}
