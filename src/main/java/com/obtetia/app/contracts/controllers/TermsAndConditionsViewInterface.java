package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.TermsAndConditionsViewListener;

public interface TermsAndConditionsViewInterface {

    public void setListener(TermsAndConditionsViewListener listener);

    /**
     * The terms source is given as a plain String URL.
     */
    public void setUrl(String url);

    public void update();
}
