/*
 * Item-list view contract: a controller sets a MyItemsViewListener, the list of Item objects and a
 * loading flag, then calls update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.MyItemsViewListener;
import com.obtetia.app.models.entities.Item;

import java.util.List;

public interface MyItemsViewInterface {

    public void setListener(MyItemsViewListener listener);

    public void setItems(List<Item> items);

    public void setLoadingItems(boolean loadingItems);

    public void update();
}
