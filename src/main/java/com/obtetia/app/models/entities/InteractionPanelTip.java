/*
 * Interaction panel content holding a single tip string, fixed at construction with no setter.
 */
package com.obtetia.app.models.entities;

public class InteractionPanelTip extends InteractionPanelContent {

    private String tip;

    public InteractionPanelTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
