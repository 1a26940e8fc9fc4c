/*
 * Models one block of a plan workout, built from a fastjson object with its exercises, and derives
 * display data from it. That data is the set of exercise ids, position flags for an exercise
 * within the block, and a one-line summary of name, rounds and time.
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

public class PlanWorkoutBlock implements Serializable {

    protected Boolean saveMetric;
    protected Long planBlockId;
    protected Long time;
    protected Long rounds;
    protected String name;
    protected String blockType;
    protected String instructions;
    protected List<PlanWorkoutBlockExercise> exercises;

    /**
     * time, rounds, name, blockType, instructions and exercises get defaults first. saveMetric and
     * planBlockId have none and stay null when their keys are absent.
     */
    public PlanWorkoutBlock(JSONObject json) {
        time = 0L;
        rounds = 0L;
        name = "";
        blockType = "";
        instructions = "";
        exercises = new ArrayList<>();

        if (json.getBoolean("save_metric") != null) {
            this.saveMetric = json.getBoolean("save_metric");
        }

        if (json.getLong("id") != null) {
            this.planBlockId = json.getLong("id");
        }

        if (json.getLong("time") != null) {
            this.time = json.getLong("time");
        }

        if (json.getLong("rounds") != null) {
            this.rounds = json.getLong("rounds");
        }

        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }

        if (json.getString("block_type") != null) {
            this.blockType = json.getString("block_type");
        }

        if (json.getString("instructions") != null) {
            this.instructions = json.getString("instructions");
        }

        if (json.get("exercises") != null) {
            this.exercises = new ArrayList<>();
            JSONArray array = json.getJSONArray("exercises");
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                this.exercises.add(new PlanWorkoutBlockExercise(object));
            }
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

    public List<PlanWorkoutBlockExercise> getExercises() {
        return exercises;
    }

    /**
     * Collects each exercise's id and the ids of its alternates into a HashSet, dropping
     * duplicates; the order of the returned list is unspecified.
     */
    public List<Long> allExerciseIds() {
        HashSet<Long> exerciseIds = new HashSet<>();
        for (PlanWorkoutBlockExercise exercise : exercises) {
            exerciseIds.add(exercise.getExerciseId());

            for (AltExercise alt : exercise.getAlternateExercises()) {
                exerciseIds.add(alt.getExerciseId());
            }
        }

        return new ArrayList<Long>(exerciseIds);
    }

    /**
     * Every exercise gets MEMBER. FIRST and LAST are added by reference comparison with the first
     * and last list entries, so the only exercise in a block gets all three, and an equal but
     * distinct object gets only MEMBER.
     */
    public EnumSet<PlanWorkoutBlockExercise.BlockCellState> blockStates(PlanWorkoutBlockExercise exercise) {
        EnumSet<PlanWorkoutBlockExercise.BlockCellState> states = EnumSet.of(PlanWorkoutBlockExercise.BlockCellState.MEMBER);
        if (exercises != null && exercise == exercises.get(0)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        }

        if (exercises !=null && exercise == exercises.get(exercises.size() - 1)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.LAST);
        }

        return states;
    }

    /**
     * Names longer than 15 characters are cut to their first 15 plus an ellipsis. With name "Upper
     * Body Strength Circuit", rounds 3 and time 45, the summary is "Upper Body Stre…: 3 rds @ "
     * followed by the timer text for 45000 and then "ea". Rounds 1 with time 0 gives "1 rd", and
     * rounds 0 with time 90 gives "Max circuits for " plus the timer text. A name with both at
     * zero is the name alone, without a colon.
     */
    public String blockSummary() {
        String name = this.name;
        if (name != null && name.length() > 15) {
            name = name.substring(0,15) + "\u2026";
        }

        String block = "";

        if (name != null && name.length() > 0) {
            block += name;
            if (rounds > 0 || time > 0) {
                block += ": ";
            }
        }

        // This local time shadows the field, so the field is read as this.time from here on; it is
        // multiplied by 1000 before being passed to DateUtils.getTimerTime.
        String time = DateUtils.getTimerTime(this.time * 1000);
        String roundPlural = rounds == 1 ? "rd" : "rds";
        String each = rounds > 1 ? "ea" : "";
        if (rounds > 0 && this.time > 0) {
            block += rounds + " " + roundPlural + " @ " + time + each;
        } else if (rounds > 0) {
            block += rounds + " " + roundPlural;
        } else if (this.time > 0) {
            block += "Max circuits for " + time;
        }

        return block;
    }
}
