/*
 * Reads one plan exercise from a JSON object and expands its comma-separated per-set strings into
 * typed lists sized by the set count. The constructor stores the raw strings, takes the set count
 * from the first whole number in the sets text, and parses rest and sort order with 0 as the
 * fallback. The reps, weights, times and distances getters pass the raw string and the set count
 * through generateFieldStrings, which pads a short list by repeating its last value, then convert
 * each piece with a 0 fallback. Alternates are parsed into AltExercise objects in JSON order.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.math.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An exercise of a plan workout block. Sets, reps, weights, times and distances come as strings,
 * one value or one per set separated by commas ("10,8,6"); a reps value of "-1" marks an exercise
 * without reps.
 */
public class PlanWorkoutBlockExercise implements Serializable {

    public enum BlockCellState { MEMBER, FIRST, LAST }

    Long exerciseId;
    String setsString;
    String repsString;
    String weightsString;
    String timesString;
    String distancesString;
    /**
     * Defaults to 0, but the constructor always overwrites it from the sets text.
     */
    Integer sets = 0;
    Integer rest = 0;
    Integer sortOrder = 0;
    String name;
    String instructions;
    String defaultDistanceUnitType;
    List<String> fields = new ArrayList<>();
    protected List<AltExercise> alternateExercises = new ArrayList<>();

    public PlanWorkoutBlockExercise(JSONObject json) {
        this.exerciseId = json.getLong("exercise_id");
        this.setsString = json.getString("sets");
        this.repsString = json.getString("reps");
        this.weightsString = json.getString("weight");
        this.timesString = json.getString("time");
        this.distancesString = json.getString("distance");
        // Example: a sets text of "3-4" gives 3. Null or digit-free text gives 0, which makes
        // every per-set list empty.
        this.sets = extractSetsNumber(setsString);
        // NumberUtils.toInt returns the fallback for null or non-numeric text, so "60s" gives 0.
        this.rest = NumberUtils.toInt(json.getString("rest"), 0);
        this.sortOrder = NumberUtils.toInt(json.getString("sort_order"), 0);
        this.name = json.getString("name");
        this.instructions = json.getString("instructions");
        this.defaultDistanceUnitType = json.getString("distance_measurement");
        // Without a fields array the list stays empty rather than null.
        if (json.getJSONArray("fields") != null) {
            this.fields = json.getJSONArray("fields").toJavaList(String.class);
        }
        JSONArray alternates = json.getJSONArray("alternates");
        if (alternates != null) {
            for (int i = 0; i < alternates.size(); i++) {
                this.alternateExercises.add(new AltExercise(alternates.getJSONObject(i)));
            }
        }
    }

    public Long getExerciseId() { return exerciseId; }
    public List<AltExercise> getAlternateExercises() { return alternateExercises; }
    public Integer getSets() { return sets; }
    public String getName() { return name; }
    public String getInstructions() { return instructions; }
    /**
     * A reps text of "-1" with 3 sets splits to ["-1"] and is repeated, giving -1, -1, -1.
     */
    public List<Integer> getRepNumbers() { return generateIntegerNumbers(repsString, sets); }
    public List<Double> getWeightNumbers() { return generateDoubleNumbers(weightsString, sets); }
    public List<Integer> getTimeNumbers() { return generateIntegerNumbers(timesString, sets); }
    public List<Double> getDistanceNumbers() { return generateDoubleNumbers(distancesString, sets); }

    public String exerciseSummary() {
        // Builds an AltExercise from this exercise and uses its summary wording.
        return new AltExercise(this).exerciseSummary();
    }

    // the first whole number in the text, or 0
    public static Integer extractSetsNumber(String setsString) {
        // Null is replaced by empty text so the matcher never receives null; "3 x" yields 3.
        Matcher matcher = Pattern.compile("\\d+").matcher(setsString == null ? "" : setsString);
        return matcher.find() ? Integer.valueOf(matcher.group()) : 0;
    }

    // one value per set, the last given value repeated; empty when there is none
    public static List<String> generateFieldStrings(String values, Integer sets) {
        List<String> strings = new ArrayList<>();
        // The literal text "null" counts as missing, as do null and blank text.
        if (values == null || values.trim().isEmpty() || values.equals("null")) {
            return strings;
        }
        // Splits on commas and the spaces around them, so "10, 8,6" gives the pieces 10, 8 and 6.
        String[] parts = values.split("\\s*,\\s*");
        // A set count of 0 returns an empty list even when values are given.
        for (int i = 0; i < sets; i++) {
            // Example: "10,8,6" with 5 sets gives 10, 8, 6, 6, 6; with 2 sets it gives 10, 8 and
            // the extra value is ignored.
            strings.add(parts[Math.min(i, parts.length - 1)].trim());
        }
        return strings;
    }

    public static List<Integer> generateIntegerNumbers(String values, Integer sets) {
        List<Integer> numbers = new ArrayList<>();
        for (String value : generateFieldStrings(values, sets)) {
            // Pieces that are not whole numbers, such as "8-10" or "max", become 0.
            numbers.add(NumberUtils.toInt(value, 0));
        }
        return numbers;
    }

    public static List<Double> generateDoubleNumbers(String values, Integer sets) {
        List<Double> numbers = new ArrayList<>();
        for (String value : generateFieldStrings(values, sets)) {
            // Decimal text such as "22.5" parses; anything else becomes 0.0.
            numbers.add(NumberUtils.toDouble(value, 0));
        }
        return numbers;
    }
}
