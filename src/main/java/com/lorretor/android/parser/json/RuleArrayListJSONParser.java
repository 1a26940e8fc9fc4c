/*
 * Parses a JSONArray of objects into a list whose element classes are picked one element at a
 * time. getDataClass tries the rules in order and takes the dataClass of the first that matches,
 * falling back to the class set by setDefaultClass. parse then instantiates that class and fills
 * it through the inherited field mapping.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ParserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleArrayListJSONParser<Result> extends JSONParser<Result, JSONObject, JSONArray> {

    ArrayList<KeyToClassRule> mRules = new ArrayList<KeyToClassRule>();
    Class mDefaultClass;
    boolean firstCreate;

    public RuleArrayListJSONParser(KeyToClassRule... rules) {
        for (int i = 0; i < rules.length; i++) {
            mRules.add(rules[i]);
        }
    }

    @Override
    public Result parse(Class _Type, JSONObject input) {
        Result object = null;
        try {
            // With no matching rule and no default class, or a class that cannot be instantiated,
            // object stays null, the inherited parse does nothing, and a null element is returned.
            object = _Type != null ? (Result) _Type.newInstance() : null;
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        parse(object, input);
        return object;
    }

    public void setRules(ArrayList<KeyToClassRule> rules) {
        mRules = rules;
    }

    public void setDefaultClass(Class clazz) {
        mDefaultClass = clazz;
    }

    Class getDataClass(JSONObject object) {
        KeyToClassRule rule = null;

        for (int i = 0; i < mRules.size(); i++) {
            rule = mRules.get(i);
            if (rule.rule(object)) {
                break;
            } else {
                rule = null;
            }
        }

        // The first match wins: with rules checking for "car" and then "ca" in the same key, a
        // value "cart" picks the first rule's class.
        return rule != null ? rule.dataClass : mDefaultClass;
    }

    public ArrayList<Result> parseList(JSONArray input) {
        // No element type is passed, since each element's class comes from the rules.
        return (ArrayList<Result>) parseList(ArrayList.class, null, input);
    }

    @Override
    public <P extends List<Result>> P parseList(Class _CollectionType, Class _Type, JSONArray input) {
        List<Result> collection = null;
        try {
            collection = (List<Result>) ParserUtils.newInstance(_CollectionType, ArrayList.class);

            if (input != null) {
                for (int i = 0; i < input.length(); i++) {
                    // An element that is not a JSON object throws JSONException here, is printed
                    // and is left out, so the list can be shorter than the input.
                    try {
                        // Get the correct class to parse to from the rules
                        JSONObject object = input.getJSONObject(i);
                        Class<? extends Result> clazz = getDataClass(object);
                        collection.add(parse(clazz, object));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        return (P) collection;
    }
}
