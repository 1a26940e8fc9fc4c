/*
 * Holds one exercise prescription as raw per-field strings plus per-set lists of reps, weights,
 * times and distances. It can be built from a PlanWorkoutBlockExercise or from a loosely typed
 * map. Both constructors first copy the raw values and the set count. They then expand each string
 * into one entry per set, using the PlanWorkoutBlockExercise helpers and the local weight parser,
 * so sets must be assigned before the lists are built. exerciseSummary later walks those lists,
 * showing only the measures named in fields, to produce one line of text.
 */
package com.jallafen.android.common.models;

import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.utils.DateUtils;
import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class AltExercise implements Serializable {

    private Long exerciseId;
    private String setsString;
    private String repsString;
    private String weightsString;
    private String timesString;
    private String distancesString;

    private Integer sets;
    private Integer rest;
    private Integer sortOrder;
    private String name;
    private String label;
    private String notes;
    private String defaultDistanceUnitType;
    private List<String> fields;

    protected List<Integer> repNumbers = new ArrayList<>();
    protected List<String> repStrings = new ArrayList<>();
    protected List<Double> weightNumbers = new ArrayList<>();
    protected List<Integer> timeNumbers = new ArrayList<>();
    protected List<Double> distanceNumbers = new ArrayList<>();

    /**
     * Copies the plan exercise's values, fixes the label to "Default" and takes notes from its
     * instructions. The per-set lists are derived last because they read the repsString,
     * timesString, distancesString and sets just assigned.
     */
    public AltExercise(PlanWorkoutBlockExercise pwbe) {
        this.exerciseId = pwbe.exerciseId;
        this.setsString = pwbe.setsString;
        this.repsString = pwbe.repsString;
        this.weightsString = pwbe.weightsString;
        this.timesString = pwbe.timesString;
        this.distancesString = pwbe.distancesString;
        this.sets = pwbe.sets;
        this.rest = pwbe.rest;
        this.sortOrder = pwbe.sortOrder;
        this.name = pwbe.name;
        this.label = "Default";

        this.setsString = pwbe.setsString;
        this.repsString = pwbe.repsString;
        this.notes = pwbe.instructions;
        this.defaultDistanceUnitType = pwbe.defaultDistanceUnitType;
        this.fields = pwbe.fields;

        this.repNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(repsString, sets);
        this.repStrings = PlanWorkoutBlockExercise.generateFieldStrings(repsString, sets);
        // A list such as "20, 25, 30" gives each set its own weight; a single number goes to every set.
        this.weightNumbers = generateWeightNumbers(this.weightsString, this.sets);
        this.timeNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(timesString, sets);
        this.distanceNumbers = PlanWorkoutBlockExercise.generateDoubleNumbers(distancesString, sets);
    }

    /**
     * Values in the map may be of any type, and each numeric one is turned into text with "" +
     * value. A missing key therefore becomes "null", which NumberUtils turns into the default 0
     * for id, rest and sortOrder.
     */
    public AltExercise(Map<String, Object> entity) {
        this.exerciseId = NumberUtils.toLong("" + entity.get("id"), 0);

        this.sets = PlanWorkoutBlockExercise.extractSetsNumber("" + entity.get("sets"));
        this.rest = NumberUtils.toInt("" + entity.get("rest"), 0);
        this.sortOrder = NumberUtils.toInt("" + entity.get("sortOrder"), 0);

        if (entity.containsKey("name"))
            this.name = (String)entity.get("name");

        if (entity.containsKey("label"))
            this.label = (String)entity.get("label");

        if (entity.containsKey("instructions"))
            this.notes = (String)entity.get("instructions");

        // Each raw string takes the text form of whatever object is stored, so a number 3 becomes
        // "3" and a present but null value becomes "null".
        if (entity.containsKey("sets"))
            this.setsString = entity.get("sets") + "";

        if (entity.containsKey("reps"))
            this.repsString = entity.get("reps") + "";

        if (entity.containsKey("weight"))
            this.weightsString = entity.get("weight") + "";

        if (entity.containsKey("time"))
            this.timesString = entity.get("time") + "";

        if (entity.containsKey("distances"))
            this.distancesString = entity.get("distances") + "";

        if (entity.containsKey("distanceMeasurement"))
            this.defaultDistanceUnitType = (String)entity.get("distanceMeasurement");

        if (entity.containsKey("fields"))
            this.fields = (List<String>) entity.get("fields");

        // A missing reps value or the "-1" marker is replaced by "0" before expansion, so the rep
        // lists are built from a zero rather than from null or that marker.
        if (repsString == null || repsString.equals("-1"))
            repsString = "0";

        this.repNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(repsString, sets);
        this.repStrings = PlanWorkoutBlockExercise.generateFieldStrings(repsString, sets);
        this.weightNumbers = generateWeightNumbers(this.weightsString, this.sets);
        this.timeNumbers = PlanWorkoutBlockExercise.generateIntegerNumbers(timesString, sets);
        this.distanceNumbers = PlanWorkoutBlockExercise.generateDoubleNumbers(distancesString, sets);
    }

    // ATTRIBUTES

    public Long getExerciseId() {
        return exerciseId;
    }

    public Integer getSets() {
        return sets;
    }

    public Integer getRest() {
        return rest;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getNotes() {
        return notes;
    }

    public List<String> getRepStrings() {
        return repStrings;
    }

    public List<Integer> getRepNumbers() {
        return repNumbers;
    }

    public List<Double> getWeightNumbers() {
        return weightNumbers;
    }

    public List<Integer> getTimeNumbers() {
        return timeNumbers;
    }

    public List<Double> getDistanceNumbers() {
        return distanceNumbers;
    }

    public String getDefaultDistanceUnitType() {
        return defaultDistanceUnitType;
    }

    public List<String> getFields() {
        return fields;
    }

    // SETTERS

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    // UTILS

    private List<Double> generateWeightNumbers(String weightsString, Integer sets) {
        List<Double> weightNumbers = new ArrayList<>();
        String[] weights = String.valueOf(weightsString).split("\\s*,\\s*", -1);
        for (int i = 0; i < sets; i++) {
            weightNumbers.add(new Double(NumberUtils.toDouble(weights[Math.min(i, weights.length - 1)].trim())));
        }
        return weightNumbers;
    }

    /**
     * Produces the raw sets string, "set" or "sets" chosen by count, then one comma-separated
     * group per set whose enabled measures are joined with " x ". A measure is added only when
     * fields names it and its list has an entry for that set. A set with no measures is left out
     * instead of appearing as an empty group.
     */
    public String exerciseSummary() {
        String summary = setsString + " " + (sets > 1 ? "sets" : "set") + ": ";
        List<String> setStrings = new ArrayList<>();
        for (int i = 0; i < sets; i++) {
            List<String> repGroup = new ArrayList<>();

            if (fields.contains("reps") && repStrings.size() > i)
                repGroup.add(repStrings.get(i));

            if (fields.contains("weight") && weightNumbers.size() > i)
                repGroup.add(weightNumbers.get(i) + "");

            // Times are widened to Double before being formatted by DateUtils.getTimeString.
            if (fields.contains("time") && timeNumbers.size() > i)
                repGroup.add(DateUtils.getTimeString(Double.valueOf(timeNumbers.get(i))));

            // Distances are converted for display in defaultDistanceUnitType, value first and then
            // the unit label, separated by a space.
            if (fields.contains("distance") && distanceNumbers.size() > i) {
                repGroup.add(
                    MetricConversionStrategy.displayDistanceValue(distanceNumbers.get(i), defaultDistanceUnitType) + " " +
                    MetricConversionStrategy.displayDistanceUnit(defaultDistanceUnitType)
                );
            }

            if (repGroup.size() > 0) {
                setStrings.add(Joiner.on(" x ").join(repGroup));
            }
        }
        summary += Joiner.on(", ").join(setStrings);
        return summary;
    }

}
