package com.obtetia.app.ads.factories;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class AdFactoryMaker {

    // Keep ad factory instances
    private static BelbelixAdFactory belbelixAdFactory;
    private static MobFoxAdFactory mobFoxAdFactory;
    private static WeakReference<Activity> belbelixActivity;
    private static WeakReference<Activity> mobFoxActivity;

    /**
     * Returns one shared factory per identifier for the whole process. The first call creates it
     * bound to that Activity. Later calls with the same Activity return the same instance; a call
     * with a different Activity replaces it with one bound to that Activity. A null factoryId
     * throws NullPointerException.
     */
    public static AdFactory createFactory(Activity activity, AdFactoryIdentifier factoryId) throws AdFactoryInstantiationException {
        AdFactory factory;
        if (factoryId.equals(AdFactoryIdentifier.BELBELIX)) {
            if (belbelixAdFactory == null || belbelixActivity.get() != activity) {
                belbelixActivity = new WeakReference<>(activity);
                // Key and placement come from these overrides; the abstract factory does not
                // supply them.
                belbelixAdFactory = new BelbelixAdFactory(activity) {
                    @Override
                    public String getBelbelixAPIKey() {
                        return "YOUR_BELBELIX_API_KEY";
                    }
                    @Override
                    public String getBelbelixPlacementId() {
                        return "YOUR_BELBELIX_PLACEMENT_ID";
                    }
                };
            }
            factory = belbelixAdFactory;
        } else if (factoryId.equals(AdFactoryIdentifier.MOBFOX)) {
            if (mobFoxAdFactory == null || mobFoxActivity.get() != activity) {
                mobFoxActivity = new WeakReference<>(activity);
                mobFoxAdFactory = new MobFoxAdFactory(activity) {
                    @Override
                    public String getMobFoxPublisherId() {
                        return "YOUR_MOBFOX_PUBLISHER_ID";
                    }
                };
            }
            factory = mobFoxAdFactory;
        } else {
            // Reached only by identifiers added to the enum without a branch above.
            throw new AdFactoryInstantiationException(factoryId + " is not supported");
        }
        return factory;
    }

}
