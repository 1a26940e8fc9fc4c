/*
 * Holds one set's entered values together with its exercise's field list. The fields decide which
 * values count, how the set reads as text and what it sends as JSON. The list is the one owned by
 * the exercise form, so all sets of that exercise share it. A null or empty distance unit reads as
 * "miles" wherever the unit is used.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.formstrategies.PointCalculationStrategy;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One set being logged: reps, weight in pounds, time in seconds and distance in feet, of which only
 * the exercise's fields count.
 */
public class UserWorkoutBlockExerciseSetForm implements Serializable {

    private Integer repNumber = 0;
    private Double weight = 0.0;
    /**
     * Kept as a primitive double, so unlike the other values it can never be null.
     */
    private double exerciseSetTime = 0.0;
    private Double distance = 0.0;
    private String distanceMeasurement;
    private List<String> fields;

    public UserWorkoutBlockExerciseSetForm(List<String> fields, String distanceMeasurement) {
        this.fields = fields;
        this.distanceMeasurement = distanceMeasurement;
    }

    public UserWorkoutBlockExerciseSetForm(UserWorkoutBlockExerciseSet set, List<String> fields) {
        // Chains to the other constructor first so the fields and the set's unit are stored before
        // the values are copied.
        this(fields, set.getDistanceMeasurement());
        repNumber = set.getReps();
        weight = set.getWeight();
        exerciseSetTime = set.getTime();
        distance = set.getDistance();
    }

    public Integer getRepNumber() {
        return repNumber;
    }

    public void setRepNumber(Integer repNumber) {
        this.repNumber = repNumber;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public double getExerciseSetTime() {
        return exerciseSetTime;
    }

    public void setExerciseSetTime(double exerciseSetTime) {
        this.exerciseSetTime = exerciseSetTime;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getDistanceMeasurement() {
        return StringUtils.stringNotNullOrEmpty(distanceMeasurement) ? distanceMeasurement : "miles";
    }

    public List<String> getFields() {
        return fields;
    }

    /**
     * A set counts once one of its exercise's fields holds a positive value.
     */
    public boolean hasValues() {
        // Values of fields the exercise lacks are ignored: a weight of 95 on a reps-only exercise
        // does not count, and neither do 0 or negative values.
        return (fields.contains("reps") && repNumber > 0) || (fields.contains("weight") && weight > 0)
                || (fields.contains("time") && exerciseSetTime > 0) || (fields.contains("distance") && distance > 0);
    }

    /**
     * Same wording as UserWorkoutBlockExerciseSet.setSummary, e.g. "10 x 95 lbs".
     */
    public String setSummary() {
        List<String> parts = new ArrayList<String>();
        // Parts follow the fixed order reps, weight, time, distance. A field holding 0 still
        // appears, for example as "0".
        if (fields.contains("reps")) parts.add(repNumber + "");
        if (fields.contains("weight")) parts.add(MetricConversionStrategy.displayWeightValue(weight) + " " + MetricConversionStrategy.displayWeightUnit(weight));
        if (fields.contains("time")) parts.add(DateUtils.getTimeString(exerciseSetTime));
        if (fields.contains("distance")) parts.add(MetricConversionStrategy.displayDistanceValue(distance, getDistanceMeasurement()) + " " + MetricConversionStrategy.displayDistanceUnit(getDistanceMeasurement()));
        return StringUtils.join(parts, " x ");
    }

    public JSONObject toJson(Long warriorRank) {
        JSONObject json = new JSONObject();
        json.put("reps", repNumber);
        json.put("weight", weight);
        // Seconds are rounded to a whole number, so 42.6 becomes 43. The other values go out as
        // stored, including those of fields the exercise does not use.
        json.put("time", Math.round(exerciseSetTime));
        json.put("distance", distance);
        json.put("distance_measurement", getDistanceMeasurement());
        // Points are computed on every call rather than stored.
        json.put("total_points", PointCalculationStrategy.getTotalPointsForExerciseSetForm(this, warriorRank));
        return json;
    }
}
