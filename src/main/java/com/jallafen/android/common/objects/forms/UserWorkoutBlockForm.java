/*
 * Builds the form for one block of a workout being logged, in one of three ways: from a plan
 * block, from a logged block, or as a plain wrapper around one added exercise. Each plan exercise
 * becomes an exercise form whose alternates list starts with the plan exercise itself. Exercise
 * details are looked up by id in the given map and may be missing. blockSummary makes a short
 * label from name, rounds and time, and toJson nests each exercise form's JSON, passing the rank
 * through for points.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One block of the workout being logged; blockType is "", "superset" or "circuit".
 */
public class UserWorkoutBlockForm implements Serializable {

    private Long planBlockId;
    /**
     * Time is in seconds, as blockSummary multiplies it by 1000 for the timer text; the wrapper
     * constructor leaves both values at 0.
     */
    private Long time = 0L, rounds = 0L;
    /**
     * The wrapper constructor leaves these as empty strings and planBlockId as null.
     */
    private String name = "", blockType = "", instructions = "";
    private List<UserWorkoutBlockExerciseForm> exercises = new ArrayList<UserWorkoutBlockExerciseForm>();

    public UserWorkoutBlockForm(PlanWorkoutBlock block, Map<Long, Exercise> exercisesById, Map<Long, UserWorkoutBlockExercise> history) {
        planBlockId = block.getPlanBlockId();
        time = block.getTime();
        rounds = block.getRounds();
        name = block.getName();
        blockType = block.getBlockType();
        instructions = block.getInstructions();
        for (PlanWorkoutBlockExercise planExercise : block.getExercises()) {
            // The plan exercise is wrapped as an AltExercise so it goes through the same
            // exercise-form constructor as its alternates.
            AltExercise main = new AltExercise(planExercise);
            // An id missing from the map passes null, and the exercise form then keeps the plan's
            // own name and fields.
            UserWorkoutBlockExerciseForm exerciseForm = new UserWorkoutBlockExerciseForm(main, exercisesById.get(main.getExerciseId()), history);
            // The plan's own exercise comes first, then its alternates.
            List<AltExercise> alternates = new ArrayList<AltExercise>();
            alternates.add(main);
            alternates.addAll(planExercise.getAlternateExercises());
            exerciseForm.setAllAlternateExercises(alternates);
            exercises.add(exerciseForm);
        }
    }

    public UserWorkoutBlockForm(UserWorkoutBlock block, Map<Long, Exercise> exercisesById, Map<Long, UserWorkoutBlockExercise> history) {
        planBlockId = block.getPlanBlockId();
        time = block.getTime();
        rounds = block.getRounds();
        name = block.getName();
        blockType = block.getBlockType();
        instructions = block.getInstructions();
        for (UserWorkoutBlockExercise exercise : block.getExercises()) {
            // Each logged exercise keeps its saved sets through the logged-exercise constructor.
            exercises.add(new UserWorkoutBlockExerciseForm(exercise, exercisesById.get(exercise.getExerciseId()), history));
        }
    }

    /**
     * A plain block holding one exercise the user added.
     */
    public UserWorkoutBlockForm(UserWorkoutBlockExerciseForm exerciseForm) {
        exercises.add(exerciseForm);
    }

    public String getBlockType() {
        return blockType;
    }

    public String getInstructions() {
        return instructions;
    }

    public List<UserWorkoutBlockExerciseForm> getExercises() {
        return exercises;
    }

    /**
     * Same label as PlanWorkoutBlock.blockSummary, e.g. "Shoulders and ba…: 3 rds".
     */
    public String blockSummary() {
        String result = "";
        String title = name;
        // Names over 15 characters are cut to 15 plus an ellipsis: "Full body strength day"
        // becomes "Full body stren…".
        if (title != null && title.length() > 15) {
            title = title.substring(0, 15) + "\u2026";
        }
        if (title != null && title.length() > 0) {
            result += title;
            // The colon is added only when a rounds or time part follows.
            if (rounds > 0 || time > 0) result += ": ";
        }
        // The timer text is built even when unused; time is turned into milliseconds for the
        // formatter.
        String timeString = DateUtils.getTimerTime(time * 1000);
        String rdsString = (rounds == 1) ? "rd" : "rds";
        // Example: rounds 3 with time 60 gives "3 rds @ " plus the timer text plus "ea"; rounds 1
        // reads "rd" and drops the "ea".
        String eaString = (rounds > 1) ? "ea" : "";
        if (rounds > 0 && time > 0) result += rounds + " " + rdsString + " @ " + timeString + eaString;
        else if (rounds > 0) result += rounds + " " + rdsString;
        else if (time > 0) result += "Max circuits for " + timeString;
        return result;
    }

    public JSONObject toJson(Long warriorRank) {
        JSONArray exercisesJson = new JSONArray();
        for (UserWorkoutBlockExerciseForm exerciseForm : exercises) {
            // Every exercise form is included, even one with no filled sets, which then sends an
            // empty set array.
            exercisesJson.add(exerciseForm.toJson(warriorRank));
        }
        JSONObject json = new JSONObject();
        json.put("plan_block_id", planBlockId);
        json.put("name", name);
        json.put("block_type", blockType);
        json.put("instructions", instructions);
        json.put("time", time);
        json.put("rounds", rounds);
        json.put("exercises", exercisesJson);
        return json;
    }
}
