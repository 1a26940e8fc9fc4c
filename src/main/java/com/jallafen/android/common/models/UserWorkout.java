/*
 * Builds a workout record from a fastjson object, including its nested blocks and gym, and offers
 * static calls that load or save workouts through the shared Api client as jdeferred promises.
 * Each call wraps Api's callback in a Deferred and sets the parsed model as the response result
 * before resolving. create and update do not resolve with their own response: they read the id
 * from it and chain to show with all_fields set, so callers get the fully loaded workout. Summary
 * helpers add up sets, reps and exercise ids across blocks, and each block in turn adds them up
 * across its exercises.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserWorkout implements Serializable {
    private static final String TAG = "UserWorkout";
    /**
     * These flags default to false, so the getters return false rather than null when the JSON
     * omits a key; hasSpecialBlocks is never read from JSON and is only worked out from the blocks
     * in the constructor.
     */
    protected Boolean prCalories = false, prTime = false, prWeight = false,
            prDistance = false, prPoints = false, isFavorite = false,
            hasSpecialBlocks = false, isRx = false;
    protected Long userWorkoutId = 0L, userId = 0L;
    /**
     * Unlike the other ids, these stay null when absent, so callers must null-check them.
     */
    protected Long workoutPlanId = null, planWorkoutId = null;
    protected Long totalTime = 0L;
    protected Double totalWeight = 0.0, totalDistance = 0.0;
    /**
     * gymId defaults to null and mood to -1; -1 has no entry in moods, so moodName returns null
     * for a workout without a mood.
     */
    protected Long totalCalories = 0L, totalPoints = 0L, rankTime = 0L, rankWeight = 0L,
            rankDistance = 0L, rankCalories = 0L, rankPoints = 0L, gymId = null,
            mood = -1L, timeLimit = 0L;
    protected String name = "", notes = "", workoutType = "block", imageUrl = "", timeZone = "",
            instructions = "";
    /**
     * Epoch zero is the placeholder for dates the JSON leaves out, so a missing date reads as 1970
     * rather than null.
     */
    protected LocalDate workoutDate = new LocalDate(0);
    protected DateTime loggedAt = new DateTime(0), createdAt = new DateTime(0),
            updatedAt = new DateTime(0);
    protected ArrayList<Long> buddys = new ArrayList<>();
    protected ArrayList<UserWorkoutBlock> blocks = new ArrayList<>();
    protected Gym gym;
    /**
     * Score values and scoreType stay null when absent, since they have no default.
     */
    protected Double scoreValueOne, scoreValueTwo;
    protected String scoreType;
    /**
     * Filled per instance by the constructor; moodName looks up the numeric mood here.
     */
    protected Map<Long, String> moods = new HashMap<>();

    /**
     * Every key is copied only when its value is non-null, so a missing key or a JSON null keeps
     * the field default shown above.
     */
    public UserWorkout(JSONObject jsonObject) {
        super();
        moods.put(new Long(0), "Really Bad");
        moods.put(new Long(1), "Poor");
        moods.put(new Long(2), "Average");
        moods.put(new Long(3), "Pretty Great");
        moods.put(new Long(4), "Absolutely Awesome");
        if (jsonObject.getBoolean("pr_calories") != null) prCalories = jsonObject.getBoolean("pr_calories");
        if (jsonObject.getBoolean("pr_time") != null) prTime = jsonObject.getBoolean("pr_time");
        if (jsonObject.getBoolean("pr_weight") != null) prWeight = jsonObject.getBoolean("pr_weight");
        if (jsonObject.getBoolean("pr_distance") != null) prDistance = jsonObject.getBoolean("pr_distance");
        if (jsonObject.getBoolean("pr_points") != null) prPoints = jsonObject.getBoolean("pr_points");
        if (jsonObject.getBoolean("favorite") != null) isFavorite = jsonObject.getBoolean("favorite");
        if (jsonObject.getBoolean("rx") != null) isRx = jsonObject.getBoolean("rx");
        if (jsonObject.getLong("id") != null) userWorkoutId = jsonObject.getLong("id");
        if (jsonObject.getLong("user_id") != null) userId = jsonObject.getLong("user_id");
        if (jsonObject.getLong("workout_plan_id") != null) workoutPlanId = jsonObject.getLong("workout_plan_id");
        if (jsonObject.getLong("plan_workout_id") != null) planWorkoutId = jsonObject.getLong("plan_workout_id");
        if (jsonObject.getLong("total_workout_time") != null) totalTime = jsonObject.getLong("total_workout_time");
        if (jsonObject.getDouble("total_weight") != null) totalWeight = jsonObject.getDouble("total_weight");
        if (jsonObject.getDouble("total_distance") != null) totalDistance = jsonObject.getDouble("total_distance");
        if (jsonObject.getLong("total_calories") != null) totalCalories = jsonObject.getLong("total_calories");
        if (jsonObject.getLong("total_points") != null) totalPoints = jsonObject.getLong("total_points");
        if (jsonObject.getLong("rank_time") != null) rankTime = jsonObject.getLong("rank_time");
        if (jsonObject.getLong("rank_weight") != null) rankWeight = jsonObject.getLong("rank_weight");
        if (jsonObject.getLong("rank_distance") != null) rankDistance = jsonObject.getLong("rank_distance");
        if (jsonObject.getLong("rank_calories") != null) rankCalories = jsonObject.getLong("rank_calories");
        if (jsonObject.getLong("rank_points") != null) rankPoints = jsonObject.getLong("rank_points");
        if (jsonObject.getLong("gym_id") != null) gymId = jsonObject.getLong("gym_id");
        if (jsonObject.getLong("mood") != null) mood = jsonObject.getLong("mood");
        if (jsonObject.getLong("time_limit") != null) timeLimit = jsonObject.getLong("time_limit");
        if (jsonObject.getDouble("score_value") != null) scoreValueOne = jsonObject.getDouble("score_value");
        if (jsonObject.getDouble("score_value_two") != null) scoreValueTwo = jsonObject.getDouble("score_value_two");
        if (jsonObject.getString("name") != null) name = jsonObject.getString("name");
        if (jsonObject.getString("notes") != null) notes = jsonObject.getString("notes");
        if (jsonObject.getString("entry_type") != null) workoutType = jsonObject.getString("entry_type");
        if (jsonObject.getString("score_type") != null) scoreType = jsonObject.getString("score_type");
        if (jsonObject.getString("image_url") != null) imageUrl = jsonObject.getString("image_url");
        if (jsonObject.getString("time_zone") != null) timeZone = jsonObject.getString("time_zone");
        if (jsonObject.getString("instructions") != null) instructions = jsonObject.getString("instructions");
        // workout_date arrives in seconds and is multiplied by 1000 for milliseconds; building the
        // LocalDate in UTC keeps the calendar day from shifting with the device zone, e.g. 86400
        // gives 86400000 ms, which is 1970-01-02.
        if (jsonObject.getLong("workout_date") != null) {
            Long epoch = jsonObject.getLong("workout_date");
            if (epoch != null) workoutDate = new LocalDate(epoch * 1000, DateTimeZone.UTC);
        }
        if (jsonObject.getLong("logged_at") != null) {
            Long epoch = jsonObject.getLong("logged_at");
            // No zone is given here, so loggedAt and the timestamps below use Joda's default zone,
            // unlike workoutDate.
            if (epoch != null) loggedAt = new DateTime(epoch * 1000);
        }
        if (jsonObject.getLong("created_at") != null) {
            Long epoch = jsonObject.getLong("created_at");
            if (epoch != null) createdAt = new DateTime(epoch * 1000);
        }
        if (jsonObject.getLong("updated_at") != null) {
            Long epoch = jsonObject.getLong("updated_at");
            if (epoch != null) updatedAt = new DateTime(epoch * 1000);
        }
        // Only entries parsed as Long or Integer are kept; strings, decimals and objects in the
        // array are skipped silently, and each kept number is converted through its string form.
        if (jsonObject.getJSONArray("buddys") != null) {
            JSONArray buddysJson = jsonObject.getJSONArray("buddys");
            for (int i = 0; i < buddysJson.size(); i++) {
                Object buddy = buddysJson.get(i);
                if (buddy instanceof Long || buddy instanceof Integer) {
                    buddys.add(Long.valueOf("" + buddy));
                }
            }
        }
        // Blocks are parsed in array order. hasSpecialBlocks turns true at the first block with a
        // non-empty type or a non-empty summary and then stays true, because the guard skips
        // checking later blocks.
        if (jsonObject.get("blocks") != null) {
            JSONArray blocksJson = jsonObject.getJSONArray("blocks");
            for (int i = 0; i < blocksJson.size(); i++) {
                JSONObject blockJson = blocksJson.getJSONObject(i);
                UserWorkoutBlock block = new UserWorkoutBlock(blockJson);
                blocks.add(block);
                if (!hasSpecialBlocks) {
                    hasSpecialBlocks = block.getBlockType().length() > 0 || block.blockSummary().length() > 0;
                }
            }
        }
        // gym stays null when the key is absent, so getGym callers must handle null.
        if (jsonObject.getJSONObject("gym") != null) {
            gym = new Gym(jsonObject.getJSONObject("gym"));
        }
    }

    /**
     * Uses getDeclaredField on the runtime class, which does not search superclasses, so on a
     * subclass instance fields declared only here are not found. Any failure returns null, which
     * cannot be told apart from a field whose value is null.
     */
    public Object get(String fieldName) {
        try {
            Field f = getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * FieldUtils with forceAccess true also writes private and inherited fields; an unknown name
     * or a value of the wrong type is caught and reported as false instead of thrown.
     */
    public Boolean set(String fieldName, Object value) {
        try {
            FieldUtils.writeField(this, fieldName, value, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Boolean getFavorite() {
        return isFavorite;
    }

    public Boolean getHasSpecialBlocks() {
        return hasSpecialBlocks;
    }

    public Boolean getRx() {
        return isRx;
    }

    public Long getUserWorkoutId() {
        return userWorkoutId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getWorkoutPlanId() {
        return workoutPlanId;
    }

    public Long getPlanWorkoutId() {
        return planWorkoutId;
    }

    public Long getGymId() {
        return gymId;
    }

    public void setGymId(Long gymId) {
        this.gymId = gymId;
    }

    public Long getMood() {
        return mood;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public Double getScoreValueOne() {
        return scoreValueOne;
    }

    public Double getScoreValueTwo() {
        return scoreValueTwo;
    }

    public void setMood(Long mood) {
        this.mood = mood;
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

    public Long getTotalCalories() {
        return totalCalories;
    }

    public Long getTotalPoints() {
        return totalPoints;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public LocalDate getWorkoutDate() {
        return workoutDate;
    }

    public DateTime getLoggedAt() {
        return loggedAt;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<Long> getBuddys() {
        return buddys;
    }

    public void setBuddys(ArrayList<Long> buddys) {
        this.buddys = buddys;
    }

    public ArrayList<UserWorkoutBlock> getBlocks() {
        return blocks;
    }

    public Gym getGym() {
        return gym;
    }

    /**
     * Built from userWorkoutId, so a workout parsed without an id links to "/workouts/0".
     */
    public String getLink() {
        return Settings.webBaseUrl() + "/workouts/" + userWorkoutId;
    }

    /**
     * The pattern is a Joda pattern, and month and day names follow the default locale; e.g.
     * "EEEE, MMMM d, yyyy" on 1970-01-02 gives "Friday, January 2, 1970" in English.
     */
    public String formatWorkoutDate(String pattern) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern).withZoneUTC();
        return dtf.print(workoutDate);
    }

    // Services
    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        // The JSON is cast to JSONArray, so this expects a list response; the promise resolves
        // with the ApiResponse whose result holds the converted UserWorkout list, not with the
        // list itself.
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("workouts", null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(final Throwable error, final Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    response.setResult(Api.jsonArrayToList((JSONArray) response.getJson(), UserWorkout.class));
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise show(Long id, Map<String, Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        // A null params map is swapped for an empty one before the request is made.
        final Map<String, Object> requestParams = params == null ? new HashMap<String, Object>() : params;
        String url = Api.getInstance().urlWithPath("workouts/" + id, null);
        Api.getInstance().get(url, requestParams, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(final Throwable error, final Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The response body must be a single JSON object; the promise resolves with
                    // the ApiResponse, whose result is the parsed UserWorkout.
                    JSONObject responseJson = (JSONObject) response.getJson();
                    response.setResult(new UserWorkout(responseJson));
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise update(Long id, Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        // Sends a PUT and, on success, re-fetches the workout instead of resolving with the PUT
        // response.
        String url = Api.getInstance().urlWithPath("workouts/" + id, null);
        Api.getInstance().put(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(final Throwable error, final Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The PUT response is parsed only to get its id; show then runs with
                    // all_fields true and the cache ignored, so the fresh full record is returned.
                    // A failure in show rejects this promise too.
                    JSONObject responseJson = (JSONObject) response.getJson();
                    UserWorkout resultWorkout = new UserWorkout(responseJson);
                    Map<String, Object> showParams = new HashMap<>();
                    showParams.put("all_fields", true);
                    show(resultWorkout.getUserWorkoutId(), showParams, Api.HTTPCachePolicy.Ignore ).done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            deferred.resolve(result);
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            deferred.reject(result);
                        }
                    });
                }
            }
        });
        return deferred.promise();
    }

    public static Promise create(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        // Sends a POST; the new workout's id is known only from the response, which is why the
        // follow-up show reads it from there.
        String url = Api.getInstance().urlWithPath("workouts", null);
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(final Throwable error, final Api.ApiResponse response) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject responseJson = (JSONObject) response.getJson();
                    // Like update, this resolves with show's ApiResponse, not the creation
                    // response, so callers get every field of the new record.
                    UserWorkout resultWorkout = new UserWorkout(responseJson);
                    Map<String, Object> showParams = new HashMap<>();
                    showParams.put("all_fields", true);
                    show(resultWorkout.getUserWorkoutId(), showParams, Api.HTTPCachePolicy.Ignore).done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            deferred.resolve(result);
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            deferred.reject(result);
                        }
                    });
                }
            }
        });
        return deferred.promise();
    }

    // Helper methods
    public String moodName() {
        // Returns null for the default mood -1 or any value outside 0 to 4.
        return moods.get(mood);
    }

    public List<Long> allExerciseIds() {
        // Ids are gathered in a HashSet, so an exercise used in several blocks appears once and
        // the list order is not kept.
        HashSet<Long> ids = new HashSet<>();
        for (UserWorkoutBlock block : blocks) ids.addAll(block.allExerciseIds());
        return new ArrayList<>(ids);
    }

    public Integer totalNumberOfSets() {
        // Each block sums its own exercises, so this gives the set total across the whole workout.
        Integer result = 0;
        for (UserWorkoutBlock block : blocks) {
            result += block.totalNumberOfSets();
        }
        return result;
    }

    public Integer totalNumberOfReps() {
        Integer result = 0;
        for (UserWorkoutBlock block : blocks) {
            result += block.totalNumberOfReps();
        }
        return result;
    }

    /**
     * Starts from the formatted date and adds counts only when non-zero, with the singular for
     * one; e.g. 3 sets and 1 rep give "<date> - 3 sets, 1 rep", and zero of both gives just the
     * date.
     */
    public String workoutSummary() {
        Integer numberOfSets = totalNumberOfSets();
        Integer numberOfReps = totalNumberOfReps();

        String result = formatWorkoutDate("EEEE, MMMM d, yyyy");
        if (numberOfSets > 0 || numberOfReps > 0) {
            result += " - ";
            if (numberOfSets > 0) result += numberOfSets + " " + (numberOfSets == 1 ? "set" : "sets");
            if (numberOfSets > 0 && numberOfReps > 0) result += ", ";
            if (numberOfReps > 0) result += numberOfReps + " " + (numberOfReps == 1 ? "rep" : "reps");
        }
        return result;
    }

    // Enums
    public enum Mood {
        REALLY_BAD(0),
        POOR(1),
        AVERAGE(2),
        PRETTY_GREAT(3),
        ABSOLUTELY_AWESOME(4);

        /**
         * Holds the numeric value passed to each constant; fromInt maps numbers with its own
         * switch rather than reading this field.
         */
        private final int mNumber;

        private Mood(int value) {
            mNumber = value;
        }

        /**
         * Splits the constant name at underscores and adds a space after each capitalised part, so
         * the result always ends with a space, e.g. two parts give "X Y ".
         */
        public String description() {
            String result = "";
            String[] parts = name().split("_");
            for (String part : parts) {
                result += StringUtils.capitalizeFirstLetter(part) + " ";
            }
            return result;
        }

        /**
         * Any value outside 0 to 4 returns null, so callers must null-check.
         */
        public static Mood fromInt(int value) {
            switch (value) {
                case 0: return REALLY_BAD;
                case 1: return POOR;
                case 2: return AVERAGE;
                case 3: return PRETTY_GREAT;
                case 4: return ABSOLUTELY_AWESOME;
            }
            return null;
        }

        public static Mood[] adapterValues() {
            // Copies values() into a new array in declaration order, one entry per constant.
            Mood[] result = new Mood[Mood.values().length];
            for (int i = 0; i < Mood.values().length; i++) {
                result[i] = Mood.values()[i];
            }
            return result;
        }
    }
}
