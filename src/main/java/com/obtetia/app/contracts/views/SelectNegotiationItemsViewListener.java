/*
 * Hands back the selected items as one List when selection finishes.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.Item;

import java.util.List;

public interface SelectNegotiationItemsViewListener {

    public void onSelectItemsFinished(List<Item> selection);
}
