/*
 * Base for source-specific inflaters: it holds the LayoutInflater and declares inflate, which
 * turns an ad into a View from a layout resource, with the binder naming the child views to fill.
 */
package com.obtetia.app.ads.inflaters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.ads.AdContentBinder;
import com.obtetia.app.ads.ads.Ad;

public abstract class AbstractAdInflater {

    private LayoutInflater inflater;

    public AbstractAdInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public abstract View inflate(Ad ad, int adViewResourceId, ViewGroup rootView, AdContentBinder binder);

}
