package com.obtetia.app.contracts.views;

import java.util.Locale;

public interface PickLanguageListener {

    /**
     * Here the boolean is named canceled, unlike the flags of the other setLanguage methods.
     */
    public void setLanguage(Locale locale, boolean canceled);
}
