/*
 * Picks the inflater that matches the ad's runtime class and delegates to it, creating a new one
 * around the same LayoutInflater on each call. Any other ad class, and a null ad, yields null, so
 * callers must check the result.
 */
package com.obtetia.app.ads.inflaters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.ads.AdContentBinder;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.BelbelixAd;
import com.obtetia.app.ads.ads.MobFoxAd;

public class AdInflater {

    private LayoutInflater inflater;

    public AdInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public View inflate(Ad ad, int adViewResourceId, ViewGroup rootView, AdContentBinder binder) {
        if (ad instanceof BelbelixAd) {
            AbstractAdInflater belbelixAdInflater = new BelbelixAdInflater(inflater);
            return belbelixAdInflater.inflate(ad, adViewResourceId, rootView, binder);
        } else if (ad instanceof MobFoxAd) {
            AbstractAdInflater mobFoxAdInflater = new MobFoxAdInflater(inflater);
            return mobFoxAdInflater.inflate(ad, adViewResourceId, rootView, binder);
        } else {
            return null; // unsupported ad format
        }
    }

}
