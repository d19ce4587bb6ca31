/*
 * Item-selection view contract: a controller sets a SelectNegotiationItemsViewListener, the full
 * item list, a separate list of selected items and a loading flag, then calls update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.SelectNegotiationItemsViewListener;
import com.obtetia.app.models.entities.Item;

import java.util.List;

public interface SelectNegotiationItemsViewInterface {

    public void setListener(SelectNegotiationItemsViewListener listener);

    public void setItems(List<Item> items);

    public void setSelectedItems(List<Item> selectedItems);

    public void setLoadingItems(boolean loadingItems);

    public void update();
}
