/*
 * One argument-less callback confirming an item removal.
 */
package com.obtetia.app.contracts.views;

public interface RemoveItemConfirmationDialogFragmentListener {
    public void onConfirmRemoveItem();
}
