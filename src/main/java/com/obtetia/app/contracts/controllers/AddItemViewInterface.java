/*
 * Contract a controller uses to drive an add-item screen. It registers an AddItemViewListener,
 * pushes title, description, category, pictures and language through setters, and reads them back
 * through getters. It can also ask the screen for a category or for a language to write in. The
 * update-prefixed methods and update take no arguments, so they act on whatever the implementation
 * already holds.
 */
package com.obtetia.app.contracts.controllers;

import android.graphics.Bitmap;

import com.obtetia.app.contracts.views.AddItemViewListener;
import com.obtetia.app.models.entities.Category;

import java.util.List;
import java.util.Locale;

public interface AddItemViewInterface {

    public void setListener(AddItemViewListener listener);

    public void updateLanguage();

    /**
     * The flag tells whether the user defined the language. The listener's setLanguage has the
     * same shape.
     */
    public void setLanguage(Locale locale, boolean definedByUser);

    public void updateItemTitle();

    public void setItemTitle(String title);

    public String getItemTitle();

    public void setAutoCompleteSuggestionsForItemTitle(List<String> suggestions);

    public void updateItemDescription();

    public void setItemDescription(String description);

    public String getItemDescription();

    public void setAutoCompleteSuggestionsForItemTags(List<String> suggestions);

    public void updateItemCategory();

    public void setItemCategory(Category category);

    public Category getItemCategory();

    public void updateItemPictures();

    public void setItemPictures(List<Bitmap> pictures);

    public List<Bitmap> getItemPictures();

    public void setAddingItem(boolean addingItem);

    public void decideOnRecoverAddItem();

    public void askForCategory();

    public void askForLanguageToWrite(Locale languageToWrite);

    /**
     * addItemPicture and removeItemPicture each take a single Bitmap, while setItemPictures
     * replaces the whole list in one call.
     */
    public void addItemPicture(Bitmap picture);

    public void setItemCameraImagesViewPager();

    public void removeItemPicture(Bitmap picture);

    public void update();
}
