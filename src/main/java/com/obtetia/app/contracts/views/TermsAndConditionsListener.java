/*
 * Lets terms-and-conditions code toggle progress and ask the host to leave.
 */
package com.obtetia.app.contracts.views;

public interface TermsAndConditionsListener
{
    void showInProgress();
    void hideInProgress();
    void leaveTermsAndConditions();
}
