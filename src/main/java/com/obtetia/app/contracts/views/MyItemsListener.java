/*
 * Reports an add-item button press or a clicked Item.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.Item;

public interface MyItemsListener {

    public void addItemButtonActionOnMyItems();

    public void onItemClicked(Item item);
}
