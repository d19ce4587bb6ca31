package com.obtetia.app.contracts.views;

/**
 * Every action takes a closeDrawer flag, so each caller must choose it explicitly.
 */
public interface MenuListener {

    public void myItemsButtonActionOnMenu(boolean closeDrawer);

    public void browseButtonActionOnMenu(boolean closeDrawer);

    public void activityButtonActionOnMenu(boolean closeDrawer);

    public void swapinsButtonActionOnMenu(boolean closeDrawer);

    public void settingsButtonActionOnMenu(boolean closeDrawer);

    public void menuButtonActionOnMenu(boolean closeDrawer);
}
