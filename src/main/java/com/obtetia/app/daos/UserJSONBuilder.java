/*
 * Builds a User field by field from a server JSON object. It hands the location and item list to
 * LocationJSONBuilder and ItemJSONBuilder and passes null as the constructor's last argument.
 */
package com.obtetia.app.daos;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//This class gives utility function to build an User
public class UserJSONBuilder {

    //This function builds an User given its JSONObject representation
    public static User buildUserFromJSON(JSONObject jsonObject) throws JSONException {
        // Each get call throws JSONException when its key is absent or its value has the wrong
        // type, and that stops the build.
        long userId = jsonObject.getLong("userId");
        String email = jsonObject.getString("email");
        String phoneNumber = jsonObject.getString("phoneNumber");
        // The three scores arrive as doubles and are narrowed to float.
        float flow = (float)jsonObject.getDouble("flow");
        float reputation = (float)jsonObject.getDouble("reputation");
        float reputationConfidence = (float)jsonObject.getDouble("reputationConfidence");
        String dateOfBirth = jsonObject.getString("dateOfBirth");
        // valueOf needs the exact constant name; any other text throws IllegalArgumentException
        // rather than JSONException.
        Gender gender = Gender.valueOf(jsonObject.getString("gender"));
        // The location is read from the whole user object, not from a nested key.
        GPS location = LocationJSONBuilder.getLocation(jsonObject);
        List<Item> items = ItemJSONBuilder.getItemListFromJSON(jsonObject, "items");
        boolean verified = jsonObject.getBoolean("verified");

        return new User(
                userId,
                email,
                phoneNumber,
                flow,
                reputation,
                reputationConfidence,
                dateOfBirth,
                gender,
                location,
                items,
                verified,
                null);
    }
}
