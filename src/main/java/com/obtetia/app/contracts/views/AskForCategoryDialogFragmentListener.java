/*
 * Two callbacks: confirm the selected category, or choose to select one.
 */
package com.obtetia.app.contracts.views;

public interface AskForCategoryDialogFragmentListener {

    public void onConfirmsCategorySelectedAddItem();

    public void onWantsToSelectCategoryAddItem();
}
