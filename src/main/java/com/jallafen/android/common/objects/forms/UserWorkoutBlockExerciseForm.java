/*
 * Builds the editable form for one exercise of a workout being logged, from one of three sources:
 * a plan exercise or alternate, an exercise the user adds, or an already logged exercise. Each
 * constructor fills the fields list from its source, or from the exercise's reps, weight, time and
 * distance flags when the source has none. fillExercise then adds the average rep time and a
 * fallback name, and the suggested values map is taken from the history entry for the same
 * exercise id. Every set form holds this form's own fields list, so changing the list changes
 * which values each set counts. useSuggestedValues, formStatus, totalPoints and toJson all work
 * from the set forms.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.CalorieStrategy;
import com.jallafen.android.common.formstrategies.PointCalculationStrategy;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.utils.ExerciseSuggestionUtils;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One exercise being logged: its fields, the sets entered so far, and the sets suggested by the
 * plan or by the user's last log of the same exercise.
 */
public class UserWorkoutBlockExerciseForm implements Serializable {

    public enum WorkoutExerciseFormCompletionStatus {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED
    }

    private Long exerciseId;
    private Long planExerciseId;
    private String name = "";
    private String instructions = "";
    private String notes = "";
    private Integer rest = 0;
    /**
     * Stays 0 unless fillExercise receives an Exercise with a non-null average rep time.
     */
    private Integer exerciseAverageRepTime = 0;
    private String distanceMeasurement;
    private ArrayList<String> fields = new ArrayList<String>();
    /**
     * Keys read by this class: "sets" as an Integer, and "reps", "weights", "times" and
     * "distances" as lists of numbers.
     */
    private Map<String, Object> suggestedValues = new HashMap<String, Object>();
    private List<UserWorkoutBlockExerciseSetForm> setForms = new ArrayList<UserWorkoutBlockExerciseSetForm>();
    /**
     * Only the plan constructor seeds this, with the exercise itself; UserWorkoutBlockForm then
     * replaces it with the main exercise followed by its alternates.
     */
    private List<AltExercise> allAlternateExercises = new ArrayList<AltExercise>();

    /**
     * A plan exercise (or one of its alternates): nothing logged yet, the plan's sets suggested.
     */
    public UserWorkoutBlockExerciseForm(AltExercise alt, Exercise exercise, Map<Long, UserWorkoutBlockExercise> history) {
        exerciseId = alt.getExerciseId();
        // Prefers the plan's name and falls back to the Exercise's name when the plan's is null or
        // empty.
        name = StringUtils.getFirstStringNotNullOrEmpty(alt.getName(), exercise == null ? null : exercise.getName());
        instructions = alt.getNotes();
        rest = alt.getRest();
        distanceMeasurement = alt.getDefaultDistanceUnitType();
        // Fields chosen by the plan win; the exercise's flags are only a fallback.
        if (alt.getFields() != null && alt.getFields().size() > 0) {
            fields.addAll(alt.getFields());
        } else {
            addFields(exercise);
        }
        fillExercise(exercise);
        // A null history map, or no entry for this id, passes null together with the plan
        // exercise.
        suggestedValues = ExerciseSuggestionUtils.suggestedValues(history == null ? null : history.get(exerciseId), alt);
        allAlternateExercises.add(alt);
    }

    /**
     * An exercise added by the user, suggested from their last log of it.
     */
    public UserWorkoutBlockExerciseForm(Exercise exercise, Map<Long, UserWorkoutBlockExercise> history) {
        exerciseId = exercise.getExerciseId();
        name = exercise.getName();
        distanceMeasurement = exercise.getCardioDistanceMetric();
        addFields(exercise);
        fillExercise(exercise);
        // Only the history entry is passed here, since there is no plan exercise to suggest from.
        suggestedValues = ExerciseSuggestionUtils.suggestedValues(history == null ? null : history.get(exerciseId));
    }

    /**
     * An exercise of a logged workout, with its sets.
     */
    public UserWorkoutBlockExerciseForm(UserWorkoutBlockExercise uwbe, Exercise exercise, Map<Long, UserWorkoutBlockExercise> history) {
        exerciseId = uwbe.getExerciseId();
        planExerciseId = uwbe.getPlanExerciseId();
        name = StringUtils.getFirstStringNotNullOrEmpty(uwbe.getName(), exercise == null ? null : exercise.getName());
        instructions = uwbe.getInstructions();
        notes = uwbe.getNotes();
        rest = uwbe.getRest().intValue();
        fields.addAll(uwbe.getFields());
        // Logged exercises without saved fields fall back to the exercise's flags.
        if (fields.isEmpty()) addFields(exercise);
        for (UserWorkoutBlockExerciseSet set : uwbe.getSets()) {
            // Each set overwrites the unit, so the last set's unit is the one new sets get. With
            // no sets it stays null, and set forms then read it as "miles".
            distanceMeasurement = set.getDistanceMeasurement();
            setForms.add(new UserWorkoutBlockExerciseSetForm(set, fields));
        }
        fillExercise(exercise);
        suggestedValues = ExerciseSuggestionUtils.suggestedValues(history == null ? null : history.get(exerciseId));
    }

    private void addFields(Exercise exercise) {
        // A null exercise leaves the fields empty, so no set of this form can ever count as having
        // values.
        if (exercise == null) return;
        if (exercise.getReps()) fields.add("reps");
        if (exercise.getWeight()) fields.add("weight");
        if (exercise.getTime()) fields.add("time");
        if (exercise.getDistance()) fields.add("distance");
    }

    /**
     * Can run again once exercise details arrive, as in UserWorkoutFormObject.fillExercises. It
     * never replaces a non-empty name and keeps the old rep time when the new one is null.
     */
    public void fillExercise(Exercise exercise) {
        if (exercise == null) return;
        if (exercise.getAverageRepTime() != null) exerciseAverageRepTime = exercise.getAverageRepTime();
        if (StringUtils.stringNullOrEmpty(name)) name = exercise.getName();
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public String getName() {
        return name;
    }

    public String getInstructions() {
        return instructions;
    }

    public Integer getExerciseAverageRepTime() {
        return exerciseAverageRepTime;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<AltExercise> getAllAlternateExercises() {
        return allAlternateExercises;
    }

    public void setAllAlternateExercises(List<AltExercise> allAlternateExercises) {
        this.allAlternateExercises = allAlternateExercises;
    }

    public List<UserWorkoutBlockExerciseSetForm> getSetForms() {
        return setForms;
    }

    public Map<String, Object> getSuggestedValues() {
        return suggestedValues;
    }

    public UserWorkoutBlockExerciseSetForm newSetForm() {
        return new UserWorkoutBlockExerciseSetForm(fields, distanceMeasurement);
    }

    /**
     * Replaces the sets with the suggested ones ("Use suggested sets, reps, weight").
     */
    public void useSuggestedValues() {
        // The cast expects an Integer under "sets"; without it the current sets are kept
        // unchanged.
        Integer sets = (Integer) suggestedValues.get("sets");
        if (sets == null) return;
        // A fresh list replaces the old one, so values already typed into existing sets are
        // discarded.
        setForms = new ArrayList<UserWorkoutBlockExerciseSetForm>();
        for (int i = 0; i < sets; i++) {
            UserWorkoutBlockExerciseSetForm setForm = newSetForm();
            List reps = (List) suggestedValues.get("reps");
            List weights = (List) suggestedValues.get("weights");
            List times = (List) suggestedValues.get("times");
            List distances = (List) suggestedValues.get("distances");
            // Lists shorter than the set count leave the later sets at 0 for that field: 3 sets
            // with reps [10, 8] gives 10, 8 and 0. The Number casts accept both integer and
            // decimal entries.
            if (reps != null && reps.size() > i) setForm.setRepNumber(((Number) reps.get(i)).intValue());
            if (weights != null && weights.size() > i) setForm.setWeight(((Number) weights.get(i)).doubleValue());
            if (times != null && times.size() > i) setForm.setExerciseSetTime(((Number) times.get(i)).doubleValue());
            if (distances != null && distances.size() > i) setForm.setDistance(((Number) distances.get(i)).doubleValue());
            setForms.add(setForm);
        }
    }

    /**
     * Not started while no set holds a value; completed once as many sets as suggested (or any
     * set, when nothing is suggested) hold values.
     */
    public WorkoutExerciseFormCompletionStatus formStatus() {
        int done = 0;
        for (UserWorkoutBlockExerciseSetForm setForm : setForms) {
            if (setForm.hasValues()) done++;
        }
        if (done == 0) return WorkoutExerciseFormCompletionStatus.NOT_STARTED;
        Integer suggestedSets = (Integer) suggestedValues.get("sets");
        // Example: with 3 suggested sets, two filled sets give IN_PROGRESS, while three or more
        // give COMPLETED.
        if (suggestedSets == null || done >= suggestedSets) return WorkoutExerciseFormCompletionStatus.COMPLETED;
        return WorkoutExerciseFormCompletionStatus.IN_PROGRESS;
    }

    /**
     * Example: "3 sets: 10 x 95 lbs, 10 x 95 lbs, 8 x 105 lbs".
     */
    public String exerciseSummary() {
        // No sets gives an empty string rather than "0 sets: ".
        if (setForms.size() < 1) return "";
        List<String> summaries = new ArrayList<String>();
        for (UserWorkoutBlockExerciseSetForm setForm : setForms) {
            summaries.add(setForm.setSummary());
        }
        // The count includes sets without values, unlike totalPoints and toJson, which skip them.
        return setForms.size() + " " + (setForms.size() == 1 ? "set" : "sets") + ": " + StringUtils.join(summaries, ", ");
    }

    public long totalPoints(Long warriorRank) {
        long points = 0;
        for (UserWorkoutBlockExerciseSetForm setForm : setForms) {
            // Only sets with values score, and the rank is passed straight through to the points
            // strategy.
            if (setForm.hasValues()) points += PointCalculationStrategy.getTotalPointsForExerciseSetForm(setForm, warriorRank);
        }
        return points;
    }

    /**
     * Sets without any value are left out.
     */
    public JSONObject toJson(Long warriorRank) {
        JSONArray sets = new JSONArray();
        for (UserWorkoutBlockExerciseSetForm setForm : setForms) {
            if (setForm.hasValues()) sets.add(setForm.toJson(warriorRank));
        }
        JSONObject json = new JSONObject();
        json.put("exercise_id", exerciseId);
        // Only the logged-exercise constructor sets planExerciseId, so it is null for plan and
        // added exercises.
        json.put("plan_exercise_id", planExerciseId);
        json.put("name", name);
        json.put("instructions", instructions);
        json.put("notes", notes);
        json.put("rest", rest);
        json.put("fields", fields);
        json.put("total_points", totalPoints(warriorRank));
        // Calories come from the strategy for the whole exercise form, not from a sum over the
        // sets here.
        json.put("total_calories", CalorieStrategy.getCaloriesForExerciseForm(this));
        json.put("workout_exercise_sets", sets);
        return json;
    }
}
