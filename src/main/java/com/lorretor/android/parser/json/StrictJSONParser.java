package com.lorretor.android.parser.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONParser typed to org.json objects and arrays.
 */
public class StrictJSONParser<T> extends JSONParser<T, JSONObject, JSONArray> {
    /**
     * Adds nothing to JSONParser; it only fixes the input type parameters.
     */
    public StrictJSONParser() {
        super();
    }
}
