/*
 * Carries an AdReferenceManager id and counts as opportunity content, so an ad can be placed as a
 * page.
 */
package com.obtetia.app.ads.ads;

import com.obtetia.app.models.entities.OpportunitySideContent;

public class AdReference implements OpportunitySideContent {
    private int referenceNumber;

    public AdReference(int referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getReferenceNumber() {
        return referenceNumber;
    }
}
