/*
 * Supplies layout resource ids for an ad's headline, main image, icon and call-to-action views.
 */
package com.obtetia.app.ads;

public interface AdContentBinder {
    Integer getHeadlineTextViewResourceId();

    Integer getMainImageImageViewResourceId();

    Integer getIconImageImageViewResourceId();

    Integer getCTATextViewResourceId();
}
