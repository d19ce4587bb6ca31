/*
 * Same signature as AddItemViewListener.setLanguage: a Locale plus a user-defined flag.
 */
package com.obtetia.app.contracts.views;

import java.util.Locale;

public interface PickLanguageListener {

    public void setLanguage(Locale locale, boolean definedByUser);
}
