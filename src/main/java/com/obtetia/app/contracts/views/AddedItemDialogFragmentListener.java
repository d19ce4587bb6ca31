/*
 * Two choices after an item is added: start another add or quit.
 */
package com.obtetia.app.contracts.views;

public interface AddedItemDialogFragmentListener {

    public void newAddItem();

    public void quitAddItem();
}
