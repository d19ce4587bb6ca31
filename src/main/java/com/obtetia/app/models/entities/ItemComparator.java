package com.obtetia.app.models.entities;

import java.util.Comparator;

/**
 * Orders items by their ID, the only field Item.equals compares.
 */
public class ItemComparator implements Comparator<Item> {

    @Override
    public int compare(Item item1, Item item2) {
        return Long.compare(item1.getItemId(), item2.getItemId());
    }
}
