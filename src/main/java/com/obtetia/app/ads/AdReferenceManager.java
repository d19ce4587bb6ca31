/*
 * Stores ads in a map under increasing integer ids and returns AdReference wrappers for later
 * lookup and removal. Each added ad takes the counter's value, then the counter advances.
 */
package com.obtetia.app.ads;

import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AdReferenceManager {
    /**
     * Only ever incremented, so a removed id is not handed out again.
     */
    private int nextAdReferenceId;
    private Map<Integer, Ad> adsKeeper;

    public AdReferenceManager() {
        this.nextAdReferenceId = 0;
        this.adsKeeper = new HashMap<>();
    }

    public AdReference addAdAndReturnReference(Ad ad) {
        int adReferenceId = nextAdReferenceId;
        adsKeeper.put(nextAdReferenceId, ad);
        nextAdReferenceId++;
        return new AdReference(adReferenceId);
    }

    public Ad getAd(int referenceId) {
        // Returns null for an id never added or already removed.
        return adsKeeper.get(referenceId);
    }

    public Ad getAd(AdReference reference) {
        return adsKeeper.get(reference.getReferenceNumber());
    }

    public void removeAd(int reference) {
        adsKeeper.remove(reference);
    }

    public void removeAd(AdReference reference) {
        adsKeeper.remove(reference.getReferenceNumber());

        // Logs how many ads remain after the removal.
        Log.d("AdsPool", "Number ads in refManager:" + adsKeeper.keySet().size());
    }

}
