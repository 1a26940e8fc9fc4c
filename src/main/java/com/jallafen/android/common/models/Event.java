/*
 * Represents a calendar entry built from JSON: it points at another object by id and type and
 * carries free-form data and a map of named actions. Static calls list, add, remove and move
 * entries. The constructor keeps defaults for absent keys, turns the date into a UTC LocalDate and
 * builds the actions through EventAction.entitiesWithJson. Each static call wraps one request in a
 * jdeferred promise that rejects with the failure or resolves with the ApiResponse. Only index
 * attaches parsed Event objects as the result.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 *  <p>
 *  Event defines a single event tied to a calendar date
 *  </p>
 *
 */
public class Event implements Serializable {

    protected Boolean completed = false;

    protected Long ownerId = 0L;
    protected Long objectId = 0L;
    protected String objectType = "";
    protected String affinity = "";
    protected String text = "";
    protected String imageUrl = "";
    /**
     * Holds extra values that planWorkoutId and url read on demand.
     */
    protected JSONObject data = new JSONObject();
    protected LocalDate date = new LocalDate(0l);
    protected Map<String, EventAction> actions = new HashMap<>();

    public Event(JSONObject eventHash) {
        if (eventHash.getBoolean("completed") != null)
            this.completed = eventHash.getBoolean("completed");

        if (eventHash.getLong("owner_id") != null)
            this.ownerId = eventHash.getLong("owner_id");

        if (eventHash.getLong("object_id") != null)
            this.objectId = eventHash.getLong("object_id");

        if (eventHash.getString("object_type") != null)
            this.objectType = eventHash.getString("object_type");

        if (eventHash.getString("affinity") != null)
            this.affinity = eventHash.getString("affinity");

        if (eventHash.getString("text") != null)
            this.text = eventHash.getString("text");

        if (eventHash.getString("image") != null)
            this.imageUrl = eventHash.getString("image");

        if (eventHash.getJSONObject("data") != null)
            this.data = eventHash.getJSONObject("data");

        // Seconds are scaled to milliseconds and the day is taken in UTC. A timestamp of 86400
        // therefore gives the second day of 1970 whatever the device's zone.
        if (eventHash.getLong("date") != null) {
            Long timestamp = eventHash.getLong("date");
            if (timestamp != null)
                this.date = new LocalDate(timestamp * 1000, DateTimeZone.UTC);
        }

        if (eventHash.getJSONObject("actions") != null)
            this.actions = EventAction.entitiesWithJson(eventHash.getJSONObject("actions"));
    }

    // ATTRIBUTES

    public Boolean getCompleted() {
        return completed;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getAffinity() {
        return affinity;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LocalDate getDate() {
        return date;
    }

    public Map<String, EventAction> getActions() {
        return actions;
    }

    // DATA

    public Long planWorkoutId() {
        // fastjson's getLongValue yields 0 when the key is absent, so callers get 0 rather than
        // null.
        return data.getLongValue("plan_workout_id");
    }

    public String url() {
        // Returns null when data has no url key.
        return data.getString("url");
    }

    // UTILS

    public String formatEventDate(String format) {
        // The formatter is pinned to UTC to match how date was built. format is a Joda pattern
        // such as "yyyy-MM-dd".
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(format).withZoneUTC();
        return dateTimeFormatter.print(date);
    }

    // OBJECT

    @Override
    public boolean equals(Object o) {
        // Two events are equal when they point at the same object id and object type, whatever
        // their date, text or completion state.
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        Event that = (Event) o;

        return that.objectId.equals(this.objectId) && that.objectType.equals(this.objectType);
    }

    // ACTIONS

    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("calendar", null);
        Api.getInstance().get(url, params, cachePolicy,  new Api.ApiResolvedCallback(){
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                } else {
                    JSONArray eventsHash = (JSONArray)response.getJson();
                    List<Event> events = Api.jsonArrayToList(eventsHash, Event.class);
                    response.setResult(events);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * create, delete and move differ only in path and HTTP verb (POST, DELETE, PUT). Each one
     * returns straight after rejecting on failure and otherwise resolves with the raw response.
     */
    public static Promise create(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("calendar/add", null);

        Api.getInstance().post(url, params,new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                    return;
                }
                deferred.resolve(response);
            }
        });

        return deferred.promise();
    }

    public static Promise delete(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("calendar/remove", null);

        Api.getInstance().delete(url, params,new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                    return;
                }
                deferred.resolve(response);
            }
        });

        return deferred.promise();
    }

    public static Promise move(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();

        String url = Api.getInstance().urlWithPath("calendar/move", null);

        Api.getInstance().put(url, params,new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable fail, Api.ApiResponse response) {
                if (fail != null) {
                    deferred.reject(fail);
                    return;
                }
                deferred.resolve(response);
            }
        });

        return deferred.promise();
    }

}
