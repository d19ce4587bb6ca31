/*
 * Chooses the fragment type from the runtime class of the opportunity's other-side content.
 */
package com.obtetia.app.utils;

import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.controllers.OpportunitySideFragment;
import com.obtetia.app.controllers.OtherSideAdFragment;
import com.obtetia.app.controllers.OtherSideItemFragment;
import com.obtetia.app.controllers.OtherSideMessageFragment;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.OpportunitySideContent;

/**
 * Picks the fragment for the other side of an opportunity based on its content type.
 */
public class OpportunityOtherSideFragmentFactory {
    /**
     * Item content receives the whole opportunity, while message and ad content receive only the
     * cast content. Null content or any other type returns null, so callers must handle a missing
     * fragment.
     */
    public static OpportunitySideFragment create(Opportunity forOpportunity){
        OpportunitySideContent otherSideContent = forOpportunity.getOtherSideContent();
        if(otherSideContent instanceof Item){
            return OtherSideItemFragment.create(forOpportunity);
        } else if(otherSideContent instanceof Message){
            return OtherSideMessageFragment.create((Message)(otherSideContent));
        } else if(otherSideContent instanceof AdReference){
            return OtherSideAdFragment.create((AdReference)(otherSideContent));
        } else {
            return null;
        }
    }
}
