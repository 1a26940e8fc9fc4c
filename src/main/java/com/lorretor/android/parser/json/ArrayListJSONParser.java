/*
 * Fixes the JSON parser to JSONObject elements and JSONArray lists, adding a list call that
 * requests an ArrayList collection.
 */
package com.lorretor.android.parser.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArrayListJSONParser<T> extends JSONParser<T, JSONObject, JSONArray> {
    public ArrayList<T> parseList(Class _Type, JSONArray inputArray) {
        return (ArrayList<T>) parseList(ArrayList.class, _Type, inputArray);
    }
}
