/*
 * A single callback, itemAdded, with no arguments and no return value.
 */
package com.obtetia.app.contracts.views;

public interface AddItemListener {

    public void itemAdded();
}
