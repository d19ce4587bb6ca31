package com.obtetia.app.daos;

import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.obtetia.app.models.entities.Clue;
import com.obtetia.app.models.entities.SeeItemDetailsClue;
import com.obtetia.app.models.entities.ViewOpportunityClue;

import java.util.ArrayList;
import java.util.List;

//This class is an utility class for lists of Clues
public class ClueDAO {

    //This function returns true if the given list of clues contains clue and false else
    public static boolean containsClue(List<Clue> clues, Clue clue) {

        boolean contains = false;

        // The loop stops at the first match, and an empty list gives false. The instanceof checks
        // make sure equals is only called between clues of the same subclass.
        for(int i=0;i<clues.size() && !contains;i++) {
            Clue currentClue = clues.get(i);

            if(clue instanceof SeeItemDetailsClue) {
                contains = currentClue instanceof SeeItemDetailsClue && ((SeeItemDetailsClue)currentClue).equals(clue);
            } else if(clue instanceof ViewOpportunityClue) {
                contains = currentClue instanceof ViewOpportunityClue && ((ViewOpportunityClue)currentClue).equals(clue);
            } else {
                // For other clue types, each list element's own equals decides; a null element
                // throws NullPointerException.
                contains = currentClue.equals(clue);
            }
        }

        return contains;

    }

    //This function returns the JSON representation of clues
    public static String serializeToJSON(List<Clue> clues) {

        // useRuntimeType makes Genson write each element using its concrete subclass, not just the
        // declared Clue type.
        Genson genson = new GensonBuilder().addAlias("seeItemDetailsClue", SeeItemDetailsClue.class)
                .addAlias("viewOpportunityClue", ViewOpportunityClue.class)
                .useRuntimeType(true).create();

        //Special trick to handle inheritance
        List<Clue> cluesCopy = new ArrayList<>();
        cluesCopy.addAll(clues);

        return genson.serialize(cluesCopy, new GenericType<List<Clue>>() {
        });
    }
}
