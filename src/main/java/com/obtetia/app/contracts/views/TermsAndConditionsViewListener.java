/*
 * Actions from the terms-and-conditions view: progress display and the OK button.
 */
package com.obtetia.app.contracts.views;

public interface TermsAndConditionsViewListener
{
    void showInProgress();
    void hideInProgress();
    void onOkClicked();
}
