/*
 * Turns opportunity data into Opportunity objects. One path reads JSON and deserializes each
 * element with Genson into an OpportunityPlain; the other takes OpportunityPlain objects that
 * already exist. Both paths pass the same fields and the same four fixed flags, false, true, true,
 * false, to the Opportunity constructor, with the other party's item first and the viewer's item
 * second.
 */
package com.obtetia.app.daos;

import com.owlike.genson.Genson;
import com.obtetia.app.models.entities.Opportunity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This class is used to build Opportunity objects from JSONObjects and JSONArrays
public class OpportunityJSONBuilder {

    //This function reads a JSONObject as a JSONArray from where it builds a new Opportunity list
    public static List<Opportunity> getOpportunityListFromJSON(JSONObject jsonObject) {
        List<Opportunity> opportunities = new ArrayList<>();

        // A JSONException ends the loop: its stack trace is printed and the opportunities
        // converted so far are returned, so the caller cannot tell a partial list from a complete
        // one.
        try {
            JSONArray opportunitiesJSONArray = new JSONArray(jsonObject.toString());
            Genson genson = new Genson();

            // An empty array gives an empty list.
            for(int i=0;i<opportunitiesJSONArray.length();i++) {
                String opportunityRaw = opportunitiesJSONArray.getJSONObject(i).toString();
                // Each element is turned back into a string so Genson can bind its properties to
                // OpportunityPlain.
                OpportunityPlain opportunityPlain = genson.deserialize(opportunityRaw, OpportunityPlain.class);

                Opportunity opportunity = new Opportunity(opportunityPlain.getOtherPartyItem(),
                        opportunityPlain.getViewerItem(),
                        opportunityPlain.getOtherPartyLocation(),
                        opportunityPlain.getOtherPartyReputation(),
                        opportunityPlain.getOtherPartyReputationConfidence(),
                        false,
                        true,
                        true,
                        false);

                opportunities.add(opportunity);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return opportunities;
    }

    //This function returns an Opportunity list from an OpportunityPlain list
    public static List<Opportunity> getOpportunitiesFromOpportunitiesPlain(List<OpportunityPlain> opportunitiesPlain) {
        // An empty input gives an empty list. A null element becomes a null entry, because
        // convertOpportunityPlainInOpportunity returns null for it.
        List<Opportunity> opportunities = new ArrayList<>();

        for(OpportunityPlain opportunityPlain : opportunitiesPlain) {
            opportunities.add(convertOpportunityPlainInOpportunity(opportunityPlain));
        }

        return opportunities;
    }

    //This function returns an Opportunity from an OpportunityPlain
    public static Opportunity convertOpportunityPlainInOpportunity(OpportunityPlain opportunityPlain) {
        Opportunity opportunity = null;

        // Null input yields null instead of an exception.
        if(opportunityPlain != null) {
            opportunity = new Opportunity(opportunityPlain.getOtherPartyItem(),
                    opportunityPlain.getViewerItem(),
                    opportunityPlain.getOtherPartyLocation(),
                    opportunityPlain.getOtherPartyReputation(),
                    opportunityPlain.getOtherPartyReputationConfidence(),
                    false,
                    true,
                    true,
                    false);
        }

        return opportunity;
    }
}
