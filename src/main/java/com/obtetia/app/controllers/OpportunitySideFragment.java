package com.obtetia.app.controllers;

import android.support.v4.app.Fragment;

import com.obtetia.app.models.entities.OpportunitySideContent;

/**
 * Root fragment of a side of the swap view
 * Typically the content is either an Ad, an Item, or a text Message
 */
public abstract class OpportunitySideFragment extends Fragment {

    // Whether the content should be saved from an update
    boolean saveFromUpdate;

    public void saveFromUpdate() {
        saveFromUpdate = true;
    }

    public void dontSaveFromUpdate() {
        saveFromUpdate = false;
    }

    public boolean shouldSaveFromUpdate() {
        return saveFromUpdate;
    }

    public abstract OpportunitySideContent getContent();
    public abstract void setContent(OpportunitySideContent opportunitySideContent);

}
