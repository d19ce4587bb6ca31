/*
 * Callbacks an add-item view raises: the chosen language, and autocomplete requests for title and
 * tags by prefix. Others validate a tag from each box, add an item with title, description,
 * category and Bitmap list, and recover an unfinished add. One gives access to a child
 * FragmentManager.
 */
package com.obtetia.app.contracts.views;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import com.obtetia.app.models.entities.Category;

import java.util.List;
import java.util.Locale;

public interface AddItemViewListener {

    public void setLanguage(Locale language, boolean definedByUser);

    public void onFetchAutoCompleteSuggestionsForTitle(String prefix);

    public void onFetchAutoCompleteSuggestionsForTags(String prefix);

    public boolean onValidateTagFromTagsBox(String tag);

    public boolean onValidateTagFromTitleBox(String tag);

    public void onAddItem(String itemTitle, String itemDescription, Category itemCategory, List<Bitmap> images);

    public void onRecoverUnfinishedAddItem();


    public FragmentManager getChildFragmentManager();
}
