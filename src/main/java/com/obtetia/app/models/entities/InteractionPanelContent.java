/*
 * Empty serializable base class; InteractionPanelTip is one subclass.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

public abstract class InteractionPanelContent implements Serializable {
}
