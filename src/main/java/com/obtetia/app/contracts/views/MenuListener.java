package com.obtetia.app.contracts.views;

/**
 * Every action takes a dispatchTouchEvent flag, so each caller must choose it explicitly.
 */
public interface MenuListener {

    public void myItemsButtonActionOnMenu(boolean dispatchTouchEvent);

    public void browseButtonActionOnMenu(boolean dispatchTouchEvent);

    public void activityButtonActionOnMenu(boolean dispatchTouchEvent);

    public void swapinsButtonActionOnMenu(boolean dispatchTouchEvent);

    public void settingsButtonActionOnMenu(boolean dispatchTouchEvent);

    public void menuButtonActionOnMenu(boolean dispatchTouchEvent);
}
