/*
 * Help view contract: only a HelpViewListener and a first-time flag can be set.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.HelpViewListener;

public interface HelpViewInterface {

    public void setListener(HelpViewListener listener);

    public void setHelpFirstTime(boolean helpFirstTime);
}
