/*
 * Models a workout plan built from a fastjson object, together with the plan's ordered workouts,
 * and offers promise-returning calls to list plans, fetch one plan, and fetch several plans at
 * once. The constructor fills scalar fields from their keys, keeping defaults when a key is
 * absent. It builds PlanWorkout objects for the workouts array and sorts them by sort order. index
 * and show wrap Api.get callbacks in jdeferred promises that resolve with the ApiResponse carrying
 * the parsed result, and downloadMissingPlans issues one show per id and joins the resulting
 * promises.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class Plan implements Serializable {
    /**
     * Scalar fields start at 0, empty string or false and are overwritten only by non-null JSON
     * values, so their getters never return null.
     */
    protected Long planId = 0L;

    protected Integer gender = 0;
    protected Integer rating = 0;
    protected Integer recommendedLength = 0;
    protected Integer recommendedDaysPerWeek = 0;

    protected String name = "";
    protected String planDescription = "";
    protected String dietKeyword = "";
    protected String videoUrl = "";
    protected String difficultyLevel = "";
    protected String smallPlanImage = "";
    protected String largePlanImage = "";
    protected String slug = "";

    protected List<Integer> days;
    protected List<String> objectives;
    protected List<PlanWorkout> workouts;

    protected Boolean isPremium = false;
    protected Boolean isPublic = false;

    public Plan(JSONObject json) {
        // The three lists start empty so that a plan without days, objectives or workouts still
        // exposes empty lists rather than null.
        days = new ArrayList<>();
        objectives = new ArrayList<>();
        workouts = new ArrayList<>();

        if (json.getLong("id") != null) {
            this.planId = json.getLong("id");
        }

        if (json.getInteger("gender") != null) {
            this.gender = json.getInteger("gender");
        }

        if (json.getInteger("rating") != null) {
            this.rating = json.getInteger("rating");
        }

        if (json.getInteger("recommended_length") != null) {
            this.recommendedLength = json.getInteger("recommended_length");
        }

        if (json.getInteger("recommended_days_per_week") != null) {
            this.recommendedDaysPerWeek = json.getInteger("recommended_days_per_week");
        }

        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }

        if (json.getString("plan_description") != null) {
            this.planDescription = json.getString("plan_description");
        }

        if (json.getString("diet_keyword") != null) {
            this.dietKeyword = json.getString("diet_keyword");
        }

        if (json.getString("video_url") != null) {
            this.videoUrl = json.getString("video_url");
        }

        if (json.getString("difficulty_level") != null) {
            this.difficultyLevel = json.getString("difficulty_level");
        }

        if (json.getString("small_plan_image") != null) {
            this.smallPlanImage = json.getString("small_plan_image");
        }

        if (json.getString("large_plan_image") != null) {
            this.largePlanImage = json.getString("large_plan_image");
        }

        if (json.getString("slug") != null) {
            this.slug = json.getString("slug");
        }

        // Each list key that is present gets a fresh list, filled element by element in array
        // order: integers for days and strings for objectives.
        if (json.get("days") != null) {
            this.days = new ArrayList<>();
            JSONArray array = json.getJSONArray("days");
            for (int i = 0; i < array.size(); i++) {
                this.days.add(array.getInteger(i));
            }
        }

        if (json.get("objectives") != null) {
            this.objectives = new ArrayList<>();
            JSONArray array = json.getJSONArray("objectives");
            for (int i = 0; i < array.size(); i++) {
                this.objectives.add(array.getString(i));
            }
        }

        if (json.get("workouts") != null) {
            this.workouts = new ArrayList<>();
            JSONArray array = json.getJSONArray("workouts");
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                this.workouts.add(new PlanWorkout(object));
            }

            // Collections.sort is stable, so workouts with equal sort_order keep their array
            // order. A workout without sort_order sorts as 0, ahead of any positive values.
            Collections.sort(this.workouts, new Comparator<PlanWorkout>() {
                @Override
                public int compare(PlanWorkout a, PlanWorkout b) {
                    return a.getSortOrder().compareTo(b.getSortOrder());
                }
            });
        }

        if (json.getBoolean("premium") != null) {
            this.isPremium = json.getBoolean("premium");
        }

        if (json.getBoolean("public") != null) {
            this.isPublic = json.getBoolean("public");
        }
    }

    public Long getPlanId() {
        return planId;
    }

    public String getName() {
        return name;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public String getDietKeyword() {
        return dietKeyword;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getSmallPlanImage() {
        // Returns the stored image path when StringUtils.stringNotNullOrEmpty accepts it,
        // otherwise an empty string.
        return StringUtils.stringNotNullOrEmpty(smallPlanImage) ? smallPlanImage : "";
    }

    public String getLargePlanImage() {
        return StringUtils.stringNotNullOrEmpty(largePlanImage) ? largePlanImage : "";
    }

    public String getSlug() {
        return slug;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getRating() {
        return rating;
    }

    public Boolean getIsPremium() {
        return isPremium;
    }

    public Boolean getIsPublic() {
        return isPublic;
    }

    public Integer getRecommendedLength() {
        return recommendedLength;
    }

    public Integer getRecommendedDaysPerWeek() {
        return recommendedDaysPerWeek;
    }

    public List<Integer> getDays() {
        // Falls back to a fresh empty list if days is null. Otherwise the returned list is the
        // plan's own, so changes made through it change the plan.
        return days != null ? days : new ArrayList<Integer>();
    }

    public List<String> getObjectives() {
        return objectives;
    }

    public List<PlanWorkout> getWorkouts() {
        return workouts;
    }

    public String getLink() {
        // Builds the plan's web link from Settings.webBaseUrl and the numeric id; for planId 42 it
        // ends in /workout-plans/42.
        return Settings.webBaseUrl() + "/workout-plans/" + this.planId;
    }

    /**
     * Fetches the plan list from the workout-plans path with the caller's params and cache policy.
     * On error the promise is rejected with the Throwable. On success the JSON array body becomes
     * a List of Plan, set as the response's result, and the promise resolves with the response.
     */
    public static Promise index(Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        String urlString = Api.getInstance().urlWithPath("workout-plans", null);
        Api.getInstance().get(urlString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null) {
                    deferred.reject(err);
                } else {
                    List<Plan> result = Api.jsonArrayToList((JSONArray) response.getJson(), Plan.class);
                    response.setResult(result);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    public static Promise show(Object planId, Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        // show accepts null params and replaces them with an empty map, which downloadMissingPlans
        // relies on because it always passes null.
        if (params == null) params = new HashMap<>();
        // planId is an Object concatenated into the path, so both 7 and the string "7" give
        // workout-plans/7.
        String urlString = Api.getInstance().urlWithPath("workout-plans/" + planId, null);
        Api.getInstance().get(urlString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null) {
                    deferred.reject(err);
                } else {
                    // The body is expected to be a single JSON object, parsed into one Plan that
                    // becomes the response's result.
                    JSONObject json = (JSONObject) response.getJson();
                    Plan result = new Plan(json);
                    response.setResult(result);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    /**
     * Fetches every plan in the given ids and returns one promise for all of them. A null or empty
     * collection yields a promise already resolved with null. Otherwise each id goes through show
     * with the XOR cache policy, and the promises are joined with DefaultDeferredManager.when,
     * which resolves once all succeed and fails as soon as one fails.
     */
    public static Promise downloadMissingPlans(Collection<Long> plansToDownload) {
        if (plansToDownload == null || plansToDownload.size() < 1) {
            Deferred deferred = new DeferredObject();
            deferred.resolve(null);
            return deferred.promise();
        } else {
            List<Promise> promises = new ArrayList<>();
            for (Long planId : plansToDownload) {
                // In jdeferred, done and fail return the promise they are called on, so the
                // promise stored below is the show promise itself.
                Promise promise = Plan.show(planId, null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        Plan fetchedPlan = (Plan) ((Api.ApiResponse)o).getResult();
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                    }
                });
                promises.add(promise);
            }

            // The list is copied into an array because when takes a Promise varargs parameter.
            return new DefaultDeferredManager().when(promises.toArray(new Promise[promises.size()]));
        }
    }
}
