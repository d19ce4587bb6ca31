package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;

import java.util.ArrayList;

/**
 * Host callbacks from the swap-ins screen for opening item details, picking items for an offer,
 * and showing or hiding progress.
 */
public interface SwapinsListener
{
    void itemDetailsOnSwapins(Item item, double latitude, double longitude, GPS gps);
    void pickItemsOnSwapins(ArrayList<Item> selectedByUser, ArrayList<Item> matchingAndSuggested, Long offerId);
    void showInProgress();
    void hideInProgress();
}
