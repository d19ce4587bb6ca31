/*
 * Five argument-less actions an item-details view can raise: swap, contact, remove, flag and give
 * swap.
 */
package com.obtetia.app.contracts.views;

public interface MyItemDetailsViewListener {

    public void onSwap();

    public void onContact();

    public void onRemove();

    public void onFlag();

    public void onGiveSwap();

}
