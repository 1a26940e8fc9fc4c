/*
 * Models one exercise within a user's workout block, built from a JSON object returned by the
 * server, with its list of sets and text summaries for display. The constructor first fills every
 * field with a default and then overwrites each one whose key is present and non-null. It builds
 * each nested set from the same JSON and hands it this exercise's field list. A static call
 * fetches the user's exercises through the shared Api singleton and turns the JSON array into
 * instances of this class. A second static call checks the shared Cache for that same path. The
 * summary methods add up or join the per-set values, using MetricConversionStrategy and DateUtils
 * to format them.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

public class UserWorkoutBlockExercise implements Serializable {
    
    /**
     * Given no default in the constructor, so it stays null when "save_metric" is absent, unlike
     * most other fields.
     */
    protected Boolean saveMetric;
    
    /**
     * Also left null when "plan_exercise_id" is absent.
     */
    protected Long planExerciseId;
    
    protected Long exerciseId;
    
    protected Long workoutId;
    
    protected Long totalCalories;
    
    protected Long totalPoints;
    
    protected Long totalReps;
    
    protected Long totalTime;
    
    protected Double totalWeight;
    
    protected Double totalDistance;
    
    protected Long rest;
    
    protected String name;
    
    protected String notes;
    
    protected String instructions;
    
    /**
     * Names of the measures that apply to this exercise, such as "reps", "weight", "time" or
     * "distance"; every parsed set is given this same list object.
     */
    protected ArrayList<String> fields;
    
    protected ArrayList<UserWorkoutBlockExerciseSet> sets;
    
    protected DateTime createdAt;
    
    protected DateTime updatedAt;
    
    public Boolean getSaveMetric() {
        return saveMetric;
    }
    
    public Long getPlanExerciseId() {
        return planExerciseId;
    }
    
    public Long getExerciseId() {
        return exerciseId;
    }
    
    public Long getWorkoutId() {
        return workoutId;
    }
    
    public Long getTotalCalories() {
        return totalCalories;
    }
    
    public Long getTotalPoints() {
        return totalPoints;
    }
    
    public Long getTotalReps() {
        return totalReps;
    }
    
    public Long getTotalTime() {
        return totalTime;
    }
    
    public Double getTotalWeight() {
        return totalWeight;
    }
    
    public Double getTotalDistance() {
        return totalDistance;
    }
    
    public Long getRest() {
        return rest;
    }
    
    public String getName() {
        return name;
    }
    
    public String getNotes() {
        return notes;
    }
    
    public String getInstructions() {
        return instructions;
    }
    
    public ArrayList<String> getFields() {
        return fields;
    }
    
    public ArrayList<UserWorkoutBlockExerciseSet> getSets() {
        return sets;
    }
    
    public DateTime getCreatedAt() {
        return createdAt;
    }
    
    public DateTime getUpdatedAt() {
        return updatedAt;
    }
    
    /**
     * Each field gets a default first (zeros, empty strings, empty lists, the epoch), so a missing
     * or null key never leaves those fields null.
     */
    public UserWorkoutBlockExercise(JSONObject obj) {
        this.exerciseId = 0L;
        this.workoutId = 0L;
        this.totalCalories = 0L;
        this.totalPoints = 0L;
        this.totalReps = 0L;
        this.totalTime = 0L;
        this.totalWeight = 0.0d;
        this.totalDistance = 0.0d;
        this.rest = 0L;
        this.name = "";
        this.notes = "";
        this.instructions = "";
        this.fields = new ArrayList<String>();
        this.sets = new ArrayList<UserWorkoutBlockExerciseSet>();
        this.createdAt = new DateTime(0);
        this.updatedAt = new DateTime(0);
        if (obj.getBoolean("save_metric") != null)
            this.saveMetric = obj.getBoolean("save_metric");
        if (obj.getLong("plan_exercise_id") != null)
            this.planExerciseId = obj.getLong("plan_exercise_id");
        if (obj.getLong("exercise_id") != null)
            this.exerciseId = obj.getLong("exercise_id");
        if (obj.getLong("workout_id") != null)
            this.workoutId = obj.getLong("workout_id");
        if (obj.getLong("total_calories") != null)
            this.totalCalories = obj.getLong("total_calories");
        if (obj.getLong("total_points") != null)
            this.totalPoints = obj.getLong("total_points");
        if (obj.getLong("total_reps") != null)
            this.totalReps = obj.getLong("total_reps");
        if (obj.getLong("total_time") != null)
            this.totalTime = obj.getLong("total_time");
        if (obj.getDouble("total_weight") != null)
            this.totalWeight = obj.getDouble("total_weight");
        if (obj.getDouble("total_distance") != null)
            this.totalDistance = obj.getDouble("total_distance");
        if (obj.getLong("rest") != null)
            this.rest = obj.getLong("rest");
        if (obj.getString("name") != null)
            this.name = obj.getString("name");
        if (obj.getString("notes") != null)
            this.notes = obj.getString("notes");
        if (obj.getString("instructions") != null)
            this.instructions = obj.getString("instructions");
        if (obj.get("fields") != null) {
            JSONArray fieldsArray = obj.getJSONArray("fields");
            for (int i=0; i<fieldsArray.size(); i++) {
                String fieldString = fieldsArray.getString(i);
                fields.add(fieldString);
            }
        }
        // Each set receives a reference to this exercise's fields list, not a copy, so a change to
        // the list shows up in every set.
        if (obj.get("workout_exercise_sets") != null) {
            JSONArray setsArray = obj.getJSONArray("workout_exercise_sets");
            for (int i=0; i<setsArray.size(); i++) {
                JSONObject setObj = setsArray.getJSONObject(i);
                UserWorkoutBlockExerciseSet set = new UserWorkoutBlockExerciseSet(setObj);
                set.setFields(fields);
                sets.add(set);
            }
        }
        // The server sends seconds since the epoch and DateTime takes milliseconds, so 1500
        // becomes 1,500,000 ms.
        if (obj.getLong("created_at") != null) {
            Long secondsSinceEpoch = obj.getLong("created_at");
            if (secondsSinceEpoch != null)
                this.createdAt = new DateTime(secondsSinceEpoch * 1000);
        }
        if (obj.getLong("updated_at") != null) {
            Long secondsSinceEpoch = obj.getLong("updated_at");
            if (secondsSinceEpoch != null)
                this.updatedAt = new DateTime(secondsSinceEpoch * 1000);
        }
    }
    
    /**
     * Returns a promise that is rejected with the transport error, or resolved with the response
     * after its result is replaced by a list of exercises built from the JSON array. The params go
     * to the request, not into the path URL.
     */
    public static Promise index(final Long userId, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        String pathSpec = "users/" + userId + "/workout_exercises";
        String urlString = Api.getInstance().urlWithPath(pathSpec, null);
        Api.getInstance().get(urlString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    response.setResult(Api.jsonArrayToList((JSONArray)response.getJson(), UserWorkoutBlockExercise.class));
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }
    
    /**
     * Unlike index, this puts the params into the URL itself and asks the shared cache whether it
     * holds an entry under that URL.
     */
    public static Boolean hasCachedData(Long userId, Map<String, Object> params) {        
        String pathSpec = "users/" + userId + "/workout_exercises";
        String urlString = Api.getInstance().urlWithPath(pathSpec, params);
        return Cache.getInstance().contains(urlString);
    }
    
    public Integer totalNumberOfSets() {
        return sets.size();
    }
    
    /**
     * Only sets whose field list contains "reps" are counted, so an exercise tracked by time alone
     * gives 0.
     */
    public Integer totalNumberOfReps() {
        Integer totalReps = 0;
        for (UserWorkoutBlockExerciseSet set : sets) {
            if (set.fields.contains("reps"))
                totalReps += set.reps;
        }
        return totalReps;
    }
    
    /**
     * Produces, for example, "2 sets: " followed by each set's summary joined with ", ", and
     * returns an empty string when there are no sets.
     */
    public String exerciseSummary() {
        if (sets == null || sets.size() < 1)
            return "";
        String setsWord = sets.size() == 1 ? "set" : "sets";
        String s = sets.size() + " " + setsWord + ": ";
        List<String> setSummaries = new ArrayList<String>();
        for (UserWorkoutBlockExerciseSet set : sets) {
            setSummaries.add(set.setSummary());
        }
        return s + StringUtils.join(setSummaries, ", ");
    }
    
    /**
     * Unlike totalNumberOfReps, this adds up every set whatever its field list holds, scaling
     * weight, time and distance by the reps.
     */
    public String exerciseTotalsSummary() {
        if (sets == null)
            return "";
        String distanceMeasurement = "";
        Integer totalReps = 0;
        Double totalWeight = 0.0;
        Double totalTime = 0.0;
        Double totalDistance = 0.0;
        for (UserWorkoutBlockExerciseSet set : sets) {
            // Overwritten on each pass, so the distance unit of the last set is used for the whole
            // total.
            distanceMeasurement = set.getDistanceMeasurement();
            Integer setReps = set.getReps();
            Double setWeight = set.getWeight();
            Double setTime = (double)set.getTime();
            Double setDistance = set.getDistance();
            // Sets without reps still count once toward the totals
            Integer multiplier = setReps > 0 ? setReps : 1;
            totalReps += setReps;
            totalWeight += multiplier * setWeight;
            totalTime += multiplier * setTime;
            totalDistance += multiplier * setDistance;
        }
        List<String> summaries = new ArrayList<String>();
        // A total is shown only when it is above zero, and the parts are joined with single spaces
        // in the order reps, weight, time, distance.
        if (totalReps > 0) {
            summaries.add(totalReps + " " + (totalReps > 1 ? "reps" : "rep"));
        }
        if (totalWeight > 0.0) {
            summaries.add(MetricConversionStrategy.displayWeightValue(totalWeight) + " " + MetricConversionStrategy.displayWeightUnit(totalWeight));
        }
        if (totalTime > 0.0) {
            summaries.add(DateUtils.getTimeString(totalTime));
        }
        if (totalDistance > 0.0) {
            summaries.add(MetricConversionStrategy.displayDistanceValue(totalDistance, distanceMeasurement) + " " + MetricConversionStrategy.displayDistanceUnit(distanceMeasurement));
        }
        return StringUtils.join(summaries, " ");
    }
    
    public String pointsSummary() {
        // The singular label is used only when the total is exactly 1, so 0 gives "0 pts".
        String pointLabel = totalPoints == 1 ? "pt" : "pts";
        String points = totalPoints + "";
        return (points.length() > 0 ? points : "0") + " " + pointLabel;
    }
    
    public String caloriesSummary() {
        String calorieLabel = totalCalories == 1 ? "cal" : "cals";
        String calories = totalCalories + "";
        return (calories.length() > 0 ? calories : "0") + " " + calorieLabel;
    }
}
