/*
 * Base for ad sources: a subclass implements fetchAd to request an ad and reports the outcome
 * through the two notify methods. These methods call every registered listener synchronously on
 * the caller's thread. A listener should not add or remove listeners from inside its callback,
 * because the set is being iterated at that moment.
 */
package com.obtetia.app.ads.factories;

import android.app.Activity;

import com.obtetia.app.ads.AdRequestListener;
import com.obtetia.app.ads.ads.Ad;

import java.util.HashSet;
import java.util.Set;

public abstract class AdFactory {

    private Activity activity;
    /**
     * Being a HashSet, adding the same listener twice registers it once, and the order in which
     * listeners are called is unspecified.
     */
    private Set<AdRequestListener> listeners;

    public AdFactory(Activity activity) {
        this.activity = activity;
        this.listeners = new HashSet<>();
    }

    /**
     * Recreates the set if it is null, so addListener works even after the field has been cleared
     * to null.
     */
    private Set<AdRequestListener> getListeners() {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        return listeners;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addListener(AdRequestListener listener) {
        getListeners().add(listener);
    }

    public void removeListener(AdRequestListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void removeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void notifyListenersOnAdRequestSuccessful(Ad ad) {
        if (listeners != null) {
            for (AdRequestListener listener: listeners) {
                listener.onAdRequestSuccessful(ad);
            }
        }
    }

    public void notifyListenersOnAdRequestFailed(String error) {
        if (listeners != null) {
            for (AdRequestListener listener: listeners) {
                listener.onAdRequestFailed(error);
            }
        }
    }

    public abstract void fetchAd();

}
