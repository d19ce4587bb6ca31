/*
 * Callbacks through which the swap-ins screen asks its host to show an item's details, open item
 * picking for a user, and toggle progress.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;

import java.util.ArrayList;

public interface SwapinsListener
{
    void itemDetailsOnSwapins(Item item, double reputation, double reputationConfidence, GPS location);
    void pickItemsOnSwapins(ArrayList<Item> items, ArrayList<Item> selectedItems, Long userId);
    void showInProgress();
    void hideInProgress();
}
