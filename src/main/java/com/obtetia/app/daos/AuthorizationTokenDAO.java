package com.obtetia.app.daos;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.obtetia.app.models.entities.AuthorizationToken;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

//This class gives utility function to build an AuthorizationToken
public class AuthorizationTokenDAO {

    //This function builds an AuthorizationToken given its JSONObject representation
    public static AuthorizationToken getAuthorizationToken(JSONObject jsonObject) throws JSONException {
        // The pattern needs milliseconds and has no zone field. Dates are therefore read in the
        // device's default time zone.
        Genson genson = new GensonBuilder().useDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")).create();
        return genson.deserialize(jsonObject.toString(), AuthorizationToken.class);
    }
}
