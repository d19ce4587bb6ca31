/*
 * Plain data holder implementing OpportunitySideContent, with public fields for an item, a GPS
 * location, a reputation and its confidence.
 */
package com.obtetia.app.models;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.OpportunitySideContent;

public class OtherSideContent implements OpportunitySideContent {
    public Item item;
    public GPS location;
    public double reputation;
    public double reputationConfidence;
}
