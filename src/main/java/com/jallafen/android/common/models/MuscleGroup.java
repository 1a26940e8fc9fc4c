/*
 * Models a muscle group read from a fastjson object and fetches the list of muscle groups from the
 * API. The constructor copies the id, name and common_name keys and keeps the 0 and empty-string
 * defaults for any key that is absent or null. index wraps the callback-based Api.get in a
 * jdeferred promise.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class MuscleGroup implements Serializable {
    protected Long muscleGroupId = 0L;
    protected String name = "";
    protected String commonName = "";

    /**
     * Each key is read once for the null test and again to assign, so a missing key leaves the
     * field at its default.
     */
    public MuscleGroup(JSONObject json) {
        if (json.getLong("id") != null) {
            this.muscleGroupId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("common_name") != null) {
            this.commonName = json.getString("common_name");
        }
    }

    public Long getMuscleGroupId() {
        return muscleGroupId;
    }

    public String getName() {
        return name;
    }

    public String getCommonName() {
        return commonName;
    }

    /**
     * Requests the muscle_groups path. On error the promise is rejected with that Throwable.
     * Otherwise the JSON array body becomes a MuscleGroup list, which is stored as the response's
     * result, and the response itself is the resolved value.
     */
    public static Promise index(Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String urlString = Api.getInstance().urlWithPath("muscle_groups", null);
        Api.getInstance().get(urlString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null) {
                    deferred.reject(err);
                } else {
                    List<MuscleGroup> result = Api.jsonArrayToList((JSONArray) response.getJson(), MuscleGroup.class);
                    response.setResult(result);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

}
