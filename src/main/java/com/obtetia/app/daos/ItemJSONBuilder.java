package com.obtetia.app.daos;

import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.obtetia.app.models.entities.Item;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//This class gives utility functions to build an Item list
public class ItemJSONBuilder {

    //This function returns an Item list given a JSONObject and a key
    public static List<Item> getItemListFromJSON(JSONObject jsonObject, String key) throws JSONException {
        List<Item> items;

        // getString throws JSONException when the key is missing.
        String itemsJSONString = jsonObject.getString(key);

        Genson genson = new Genson();
        // The anonymous GenericType subclass keeps List<Item> at runtime, so the elements become
        // Item objects.
        items = genson.deserialize(itemsJSONString, new GenericType<List<Item>>(){});

        return items;
    }
}
