/*
 * Five argument-less callbacks, one for opening each menu section.
 */
package com.obtetia.app.contracts.views;

public interface MenuViewListener {

    public void onOpenBrowse();

    public void onOpenMyItems();

    public void onOpenActivity();

    public void onOpenSwapins();

    public void onOpenSettings();
}
