/*
 * Navigation callbacks, none taking arguments: six open actions for the app's sections plus one
 * share action.
 */
package com.obtetia.app.contracts.views;

public interface AppMenuNavigationViewListener {

    public void onOpenMyItems();

    public void onOpenBrowse();

    public void onOpenMenu();

    public void onOpenActivity();

    public void onOpenSwapins();

    public void onOpenSettings();

    public void onShare();
}
