/*
 * Item-list callbacks: remove a list of items at once, click one Item, refresh, or add.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.Item;

import java.util.List;

public interface MyItemsViewListener {

    public void removeItems(List<Item> items);

    public void onItemClicked(Item item);

    public void onRefreshList();

    public void onAddItem();
}
