/*
 * Item-details callbacks: remove an item by its long id, plus argument-less on-screen and
 * off-screen signals.
 */
package com.obtetia.app.contracts.views;

public interface ItemDetailsListener {

    public void onRemoveItem(long itemId);

    public void onScreen();

    public void offScreen();
}
