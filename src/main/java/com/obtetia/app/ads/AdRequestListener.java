/*
 * Callback receiving either the loaded ad or an error message.
 */
package com.obtetia.app.ads;

import com.obtetia.app.ads.ads.Ad;

public interface AdRequestListener {
    void onAdRequestSuccessful(Ad ad);
    void onAdRequestFailed(String errorMessage);
}
