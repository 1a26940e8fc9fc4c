/*
 * Builds one block of a logged workout from a fastjson object, holding its ordered exercises,
 * round count and time. UserWorkout creates these while parsing and calls their totals, id set and
 * summary methods, and the blockSummary result also decides UserWorkout's special-block flag.
 * blockStates marks an exercise as a member, and as first or last, by its position in this block's
 * list.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

public class UserWorkoutBlock implements Serializable {
    /**
     * saveMetric and planBlockId stay null when absent. time and rounds default to 0, which
     * blockSummary treats as not set.
     */
    protected Boolean saveMetric;
    protected Long planBlockId, time = 0L, rounds = 0L;
    protected String name = "", blockType = "", instructions = "";
    protected ArrayList<UserWorkoutBlockExercise> exercises = new ArrayList<>();
    protected DateTime createdAt = new DateTime(0), updatedAt = new DateTime(0);

    public UserWorkoutBlock(JSONObject jsonObject) {
        super();
        if (jsonObject.getBoolean("save_metric") != null) saveMetric = jsonObject.getBoolean("save_metric");
        if (jsonObject.getLong("plan_block_id") != null) planBlockId = jsonObject.getLong("plan_block_id");
        if (jsonObject.getLong("time") != null) time = jsonObject.getLong("time");
        if (jsonObject.getLong("rounds") != null) rounds = jsonObject.getLong("rounds");
        if (jsonObject.getString("name") != null) name = jsonObject.getString("name");
        if (jsonObject.getString("block_type") != null) blockType = jsonObject.getString("block_type");
        if (jsonObject.getString("instructions") != null) instructions = jsonObject.getString("instructions");
        // Exercises keep their JSON order, which blockStates relies on to choose first and last.
        if (jsonObject.get("exercises") != null) {
            JSONArray exercisesJson = jsonObject.getJSONArray("exercises");
            for (int i = 0; i < exercisesJson.size(); i++) {
                JSONObject exerciseJson = exercisesJson.getJSONObject(i);
                UserWorkoutBlockExercise exercise = new UserWorkoutBlockExercise(exerciseJson);
                exercises.add(exercise);
            }
        }
        // Timestamps arrive in seconds and are scaled to milliseconds.
        if (jsonObject.getLong("created_at") != null) {
            Long epoch = jsonObject.getLong("created_at");
            if (epoch != null) createdAt = new DateTime(epoch * 1000);
        }
        if (jsonObject.getLong("updated_at") != null) {
            Long epoch = jsonObject.getLong("updated_at");
            if (epoch != null) updatedAt = new DateTime(epoch * 1000);
        }
    }

    public Boolean getSaveMetric() {
        return saveMetric;
    }

    public Long getPlanBlockId() {
        return planBlockId;
    }

    public Long getTime() {
        return time;
    }

    public Long getRounds() {
        return rounds;
    }

    public String getName() {
        return name;
    }

    public String getBlockType() {
        return blockType;
    }

    public String getInstructions() {
        return instructions;
    }

    public ArrayList<UserWorkoutBlockExercise> getExercises() {
        return exercises;
    }

    public List<Long> allExerciseIds() {
        // A HashSet drops exercises repeated within the block, so the list order is not kept.
        HashSet<Long> ids = new HashSet<>();
        for (UserWorkoutBlockExercise exercise : exercises) ids.add(exercise.getExerciseId());
        return new ArrayList<>(ids);
    }

    public EnumSet<PlanWorkoutBlockExercise.BlockCellState> blockStates(UserWorkoutBlockExercise exercise) {
        // MEMBER is always set. FIRST and LAST use reference equality, so only the exact list
        // element gets them, and a single-exercise block gets all three states.
        EnumSet<PlanWorkoutBlockExercise.BlockCellState> states = EnumSet.of(PlanWorkoutBlockExercise.BlockCellState.MEMBER);
        if (exercises != null && exercise == exercises.get(0)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        }
        if (exercises != null && exercise == exercises.get(exercises.size()-1)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.LAST);
        }
        return states;
    }

    public Integer totalNumberOfSets() {
        Integer result = 0;
        for (UserWorkoutBlockExercise exercise : exercises) {
            result += exercise.totalNumberOfSets();
        }
        return result;
    }

    public Integer totalNumberOfReps() {
        Integer result = 0;
        for (UserWorkoutBlockExercise exercise : exercises) {
            result += exercise.totalNumberOfReps();
        }
        return result;
    }

    public String blockSummary() {
        String result = "";
        String title = name;
        // Names longer than 15 characters are cut to 15 and end with an ellipsis, e.g. "Lower Body
        // Strength Day" becomes "Lower Body Stre…".
        if (title != null && title.length() > 15) {
            title = title.substring(0, 15) + "\u2026";
        }
        if (title != null && title.length() > 0) {
            result += title;
            // The colon is added only when a rounds or time part will follow.
            if (rounds > 0 || time > 0) result += ": ";
        }
        // time is held in seconds and is passed on in milliseconds.
        String timeString = DateUtils.getTimerTime(time * 1000);
        String rdsString = (rounds == 1) ? "rd" : "rds";
        String eaString = (rounds > 1) ? "ea" : "";
        // With both set, "ea" is appended only for more than one round, e.g. 3 rounds with time 60
        // give "3 rds @ <timer>ea"; with neither set and no name the result is empty.
        if (rounds > 0 && time > 0) result += rounds + " " + rdsString + " @ " + timeString + eaString;
        else if (rounds > 0) result += rounds + " " + rdsString;
        else if (time > 0) result += "Max circuits for " + timeString;
        return result;
    }
}
