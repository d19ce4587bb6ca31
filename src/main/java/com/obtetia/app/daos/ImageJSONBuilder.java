package com.obtetia.app.daos;

import com.owlike.genson.Genson;
import com.obtetia.app.models.entities.Image;

import org.json.JSONException;
import org.json.JSONObject;

//That class features some utility functions that help to build an Image from a JSON string
public class ImageJSONBuilder {

    //This function takes in a JSONObject and a key and returns an Image from it
    public static Image getItemImageFromJSON(JSONObject jsonObject, String key) throws JSONException {
        Image image;

        // getString throws JSONException when the key is missing. A nested object comes back as
        // its JSON text, which Genson then parses.
        String imageJSONString = jsonObject.getString(key);

        Genson genson = new Genson();
        image = genson.deserialize(imageJSONString, Image.class);

        return image;
    }
}
