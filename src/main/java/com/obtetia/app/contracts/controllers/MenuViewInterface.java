/*
 * Menu view contract: set a MenuViewListener, push reputation value and confidence together plus a
 * swap-in flag, then call update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.MenuViewListener;

public interface MenuViewInterface {

    public void setListener(MenuViewListener listener);

    public void setReputation(double reputationValue, double reputationConfidence);

    public void setHasSwapins(boolean hasSwapIns);

    public void update();
}
