/*
 * Chooses the fragment for the user's own side from the runtime class of the given content.
 */
package com.obtetia.app.utils;

import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.controllers.OpportunitySideFragment;
import com.obtetia.app.controllers.UserSideAdFragment;
import com.obtetia.app.controllers.UserSideItemFragment;
import com.obtetia.app.controllers.UserSideMessageFragment;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.OpportunitySideContent;

public class OpportunityUserSideFragmentFactory {
    /**
     * Any type other than Item, Message or AdReference, or a null argument, returns null, since
     * instanceof is false for null.
     */
    public static OpportunitySideFragment create(OpportunitySideContent forSide){
        if(forSide instanceof Item){
            return UserSideItemFragment.create((Item)forSide);
        } else if(forSide instanceof Message) {
            return UserSideMessageFragment.create((Message)forSide);
        } else if(forSide instanceof AdReference){
            return UserSideAdFragment.create((AdReference)forSide);
        } else {
            return null;
        }
    }
}
