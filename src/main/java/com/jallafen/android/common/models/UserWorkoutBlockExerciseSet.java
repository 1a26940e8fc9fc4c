/*
 * Parses one set of an exercise from a JSON object and formats it for display. Numeric values are
 * read leniently, falling back to 0 when a value is absent or not numeric. The measures shown
 * depend on the field list that the owning exercise supplies through setFields.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;

public class UserWorkoutBlockExerciseSet implements Serializable {
    
    protected Double weight;
    
    protected Integer reps;
    
    protected Long index;
    
    protected Long time;
    
    protected Long totalPoints;
    
    protected Double distance;
    
    protected String distanceMeasurement;
    
    /**
     * Starts empty and is normally replaced by the parent exercise's list, so until then
     * setSummary shows nothing.
     */
    protected ArrayList<String> fields;
    
    protected Boolean pr;
    
    protected Boolean sr;
    
    protected DateTime createdAt;
    
    protected DateTime updatedAt;
    
    public Integer getReps() {
        return reps;
    }
    
    public Long getTime() {
        return time;
    }
    
    public Long getIndex() {
        return index;
    }
    
    public Long getTotalPoints() {
        return totalPoints;
    }
    
    public Double getWeight() {
        return weight;
    }
    
    public Double getDistance() {
        return distance;
    }
    
    public String getDistanceMeasurement() {
        return distanceMeasurement;
    }
    
    public ArrayList<String> getFields() {
        return fields;
    }
    
    public void setFields(ArrayList<String> fields) {
        this.fields = fields;
    }
    
    public Boolean getPr() {
        return pr;
    }
    
    public Boolean getSr() {
        return sr;
    }
    
    public DateTime getCreatedAt() {
        return createdAt;
    }
    
    public DateTime getUpdatedAt() {
        return updatedAt;
    }
    
    public UserWorkoutBlockExerciseSet(JSONObject obj) {
        this.reps = 0;
        this.time = 0L;
        this.index = 0L;
        this.totalPoints = 0L;
        this.weight = 0.0d;
        this.distance = 0.0d;
        this.distanceMeasurement = "";
        this.fields = new ArrayList<String>();
        this.pr = false;
        this.sr = false;
        this.createdAt = new DateTime(0);
        this.updatedAt = new DateTime(0);
        this.reps = new Double(NumberUtils.toDouble("" + obj.get("reps"), 0)).intValue();
        // The conversion through double drops any fraction of time and total points as well.
        this.time = new Double(NumberUtils.toDouble("" + obj.get("time"), 0)).longValue();
        this.totalPoints = new Double(NumberUtils.toDouble("" + obj.get("total_points"), 0)).longValue();
        this.weight = new Double(NumberUtils.toDouble("" + obj.get("weight"), 0));
        this.distance = new Double(NumberUtils.toDouble("" + obj.get("distance"), 0));
        if (obj.getString("distance_measurement") != null)
            this.distanceMeasurement = obj.getString("distance_measurement");
        if (obj.getBoolean("pr") != null)
            this.pr = obj.getBoolean("pr");
        if (obj.getBoolean("sr") != null)
            this.sr = obj.getBoolean("sr");
        // Seconds since the epoch are multiplied by 1000 to get the milliseconds DateTime expects,
        // and the value stays at the epoch when the key is absent.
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
     * Only the measures named in the field list are shown, always in the order reps, weight, time,
     * distance, joined with " x ". For example, the fields reps and weight give the rep count,
     * then " x ", then the formatted weight and its unit.
     */
    public String setSummary() {
        List<String> summaryStrings = new ArrayList<String>();
        if (fields.contains("reps"))
            summaryStrings.add(reps + "");
        if (fields.contains("weight"))
            summaryStrings.add(MetricConversionStrategy.displayWeightValue(weight) + " " + MetricConversionStrategy.displayWeightUnit(weight));
        if (fields.contains("time"))
            summaryStrings.add(DateUtils.getTimeString(new Double(time)));
        if (fields.contains("distance"))
            summaryStrings.add(MetricConversionStrategy.displayDistanceValue(distance, distanceMeasurement) + " " + MetricConversionStrategy.displayDistanceUnit(distanceMeasurement));
        return StringUtils.join(summaryStrings, " x ");
    }
    
    public String pointsSummary() {
        // The singular label is used only when the value is exactly 1.
        String pointLabel = totalPoints == 1 ? "pt" : "pts";
        String points = totalPoints + "";
        return (points.length() > 0 ? points : "0") + " " + pointLabel;
    }
}
