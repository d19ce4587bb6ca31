/*
 * One argument-less dismissal callback, the same shape as HelpViewListener.onDismiss.
 */
package com.obtetia.app.contracts.views;

public interface HelpFragmentListener {

    public void onDismiss();
}
