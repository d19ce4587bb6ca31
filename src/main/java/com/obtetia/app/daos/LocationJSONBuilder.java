package com.obtetia.app.daos;

import com.owlike.genson.Genson;
import com.obtetia.app.models.entities.GPS;

import org.json.JSONException;
import org.json.JSONObject;

//This class builds a GPS location from a JSONObject using Genson
public class LocationJSONBuilder {

    //This function returns a GPS from a JSONObject
    public static GPS getLocation(JSONObject jsonObject) throws JSONException {
        // The location fields are read from the top level of the given object, not from a nested
        // key. UserJSONBuilder passes in the whole user object.
        return new Genson().deserialize(jsonObject.toString(), GPS.class);
    }
}
