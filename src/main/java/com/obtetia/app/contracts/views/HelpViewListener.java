/*
 * One argument-less dismissal callback, matching HelpFragmentListener.onDismiss.
 */
package com.obtetia.app.contracts.views;

public interface HelpViewListener {

    public void onDismiss();
}
