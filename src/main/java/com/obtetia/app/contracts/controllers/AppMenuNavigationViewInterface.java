/*
 * Navigation menu view contract: set the AppMenuNavigationViewListener, push the email, item count
 * and swap-in flag, then call update, which takes no arguments.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.AppMenuNavigationViewListener;

public interface AppMenuNavigationViewInterface {

    public void setListener(AppMenuNavigationViewListener listener);

    public void setEmail(String email);

    public void setNumberOfItems(int numberOfItems);

    public void setHasSwapIns(boolean hasSwapIns);

    public void update();
}
