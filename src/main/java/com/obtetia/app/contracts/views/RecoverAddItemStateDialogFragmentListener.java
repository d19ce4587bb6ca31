/*
 * Two choices for an unfinished add-item: forget it or recover it.
 */
package com.obtetia.app.contracts.views;

public interface RecoverAddItemStateDialogFragmentListener {

    public void onForgetUnfinishedAddItem();

    public void onRecoverUnfinishedAddItem();

}
