package com.obtetia.app.daos;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionDAO {

    public static List<String> getSuggestions(JSONObject jsonObject, String word) {
        List<String> suggestions = new ArrayList<>();

        try {

            // The expected path is suggest.default.<word>.suggestions, and word must match its key
            // exactly.
            JSONArray jsonArray = jsonObject.getJSONObject("suggest").getJSONObject("default").getJSONObject(word).getJSONArray("suggestions");

            for(int i=0;i<jsonArray.length();i++) {
                // Html.fromHtml strips markup and decodes entities, so "&amp;" becomes "&".
                suggestions.add(Html.fromHtml(jsonArray.getJSONObject(i).getString("term")).toString());
            }
        } catch(JSONException jsonException) {
            //Missing or malformed suggestions leave the list as it is
        }

        return suggestions;
    }

    public static void getSuggestions(String term) {

    }
}
