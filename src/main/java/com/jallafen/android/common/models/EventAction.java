/*
 * Represents a named action attached to an event. entitiesWithJson builds a map of them from a
 * JSON object keyed by action, filling in any missing id or name from the key.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 *  <p>
 *  Defines an event action object
 *  </p>
 *
 */
public class EventAction implements Serializable {

    protected String actionId ="";
    protected String name = "";

    public EventAction(JSONObject actionHash) {
        if (actionHash.getString("id") != null)
            this.actionId = actionHash.getString("id");

        if (actionHash.getString("name") != null)
            this.name = actionHash.getString("name");
    }

    public String getActionId() {
        return actionId;
    }

    public String getName() {
        return name;
    }

    // STATIC

    public static Map<String, EventAction> entitiesWithJson(JSONObject actionsFile) {
        // For each key, a missing entry becomes an empty object and the key supplies a missing id.
        // A missing name comes from fixed labels for "move" and "delete", or else from the key
        // with its first letter capitalized, so "share" gives "Share". The resulting map keeps the
        // original keys.
        Map<String, EventAction> entities = new HashMap<>();
        for (String key : actionsFile.keySet()) {
            // Retrieve Object
            JSONObject actionHash = actionsFile.getJSONObject(key);
            // If no object definition, fill in defaults
            if (actionHash == null)
                actionHash = new JSONObject();

            // If no ID included, add from key
            if (actionHash.getString("id") == null)
                actionHash.put("id", key);

            // These checks run before the generic capitalization, so "move" is shown as "Move
            // Workout" rather than "Move".
            if (actionHash.getString("name") == null && key.equals("move"))
                actionHash.put("name", "Move Workout");

            if (actionHash.getString("name") == null && key.equals("delete"))
                actionHash.put("name", "Delete Workout");

            // If no name included, add from capitalized key
            if (actionHash.getString("name") == null)
                actionHash.put("name", WordUtils.capitalize(key));

            EventAction entity = new EventAction(actionHash);
            entities.put(key, entity);
        }
        return entities;
    }

}
