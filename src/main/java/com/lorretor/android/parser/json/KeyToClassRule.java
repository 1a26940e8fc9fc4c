/*
 * Tests whether the text at key contains pattern, giving false on a missing key or any failure;
 * dataClass is the class used after a match.
 */
package com.lorretor.android.parser.json;

import org.json.JSONObject;

public class KeyToClassRule {
    Class dataClass;
    String key = "";
    String pattern = "";

    public KeyToClassRule(String key, String pattern, Class dataClass) {
        this.key = key;
        this.pattern = pattern;
        this.dataClass = dataClass;
    }

    public boolean rule(JSONObject object) {
        try {
            return object.getString(key).contains(pattern);

        } catch (Throwable t) {
            return false;
        }
    }
}
