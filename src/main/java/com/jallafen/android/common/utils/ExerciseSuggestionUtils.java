/*
 * Builds a map of suggested set values for an exercise from what the user logged, optionally
 * overridden by a plan or alternative exercise. The map uses the keys "sets", "reps", "weights",
 * "times" and "distances", each list holding one value per set. Both override variants start from
 * the user-based map. They replace the set count whenever the source has positive sets, and
 * replace each list only when it is non-empty with a positive first value. Every path ends in pad,
 * which copies the map and stretches short lists to the set count.
 */
package com.jallafen.android.common.utils;

import android.util.Log;

import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseSuggestionUtils {

    /**
     * If the user map is empty and the plan has no sets, the result stays empty.
     */
    public static Map<String, Object> suggestedValues (UserWorkoutBlockExercise uwe, PlanWorkoutBlockExercise pwe) {
        Map<String, Object> suggestedValues = suggestedValues(uwe);
        if (pwe.getSets() > 0) {
            suggestedValues.put("sets", pwe.getSets());
            // A list is taken from the plan only when its first value is positive. Otherwise the
            // user's logged list, if any, stays in place.
            if (pwe.getRepNumbers().size() > 0 && pwe.getRepNumbers().get(0) > 0) suggestedValues.put("reps", pwe.getRepNumbers());
            if (pwe.getWeightNumbers().size() > 0 && pwe.getWeightNumbers().get(0) > 0) suggestedValues.put("weights", pwe.getWeightNumbers());
            if (pwe.getTimeNumbers().size() > 0 && pwe.getTimeNumbers().get(0) > 0) suggestedValues.put("times", pwe.getTimeNumbers());
            if (pwe.getDistanceNumbers().size() > 0 && pwe.getDistanceNumbers().get(0) > 0) suggestedValues.put("distances", pwe.getDistanceNumbers());
        }
        return pad(suggestedValues);
    }

    /**
     * Same override rules as the plan variant, using the alternative exercise's numbers.
     */
    public static Map<String, Object> suggestedValues (UserWorkoutBlockExercise uwe, AltExercise ae) {
        Map<String, Object> suggestedValues = suggestedValues(uwe);
        if (ae.getSets() > 0) {
            suggestedValues.put("sets", ae.getSets());
            if (ae.getRepNumbers().size() > 0 && ae.getRepNumbers().get(0) > 0) suggestedValues.put("reps", ae.getRepNumbers());
            if (ae.getWeightNumbers().size() > 0 && ae.getWeightNumbers().get(0) > 0) suggestedValues.put("weights", ae.getWeightNumbers());
            if (ae.getTimeNumbers().size() > 0 && ae.getTimeNumbers().get(0) > 0) suggestedValues.put("times", ae.getTimeNumbers());
            if (ae.getDistanceNumbers().size() > 0 && ae.getDistanceNumbers().get(0) > 0) suggestedValues.put("distances", ae.getDistanceNumbers());
        }
        return pad(suggestedValues);
    }

    /**
     * Null exercise or no logged sets yields an empty map, which pad returns unchanged because
     * every key lookup is null.
     */
    public static Map<String, Object> suggestedValues (UserWorkoutBlockExercise exercise) {

        Map<String, Object> suggestedValues = new HashMap<String, Object>();
        if (exercise == null) return suggestedValues;

        List<UserWorkoutBlockExerciseSet> sets = exercise.getSets();
        if (sets == null || sets.size() < 1) return suggestedValues;

        suggestedValues.put("sets", sets.size());

        List<Integer> reps = new ArrayList<Integer>();
        for (UserWorkoutBlockExerciseSet set : sets) reps.add(set.getReps());
        suggestedValues.put("reps", reps);

        List<Double> weights = new ArrayList<Double>();
        // Weights are rounded to whole numbers but stored as Double, so 22.6 becomes 23.0.
        for (UserWorkoutBlockExerciseSet set : sets) weights.add(new Double(Math.round(set.getWeight())));
        suggestedValues.put("weights", weights);

        List<Integer> times = new ArrayList<Integer>();
        for (UserWorkoutBlockExerciseSet set : sets) times.add(set.getTime().intValue());
        suggestedValues.put("times", times);

        List<Double> distances = new ArrayList<Double>();
        for (UserWorkoutBlockExerciseSet set : sets) distances.add(set.getDistance());
        suggestedValues.put("distances", distances);

        return pad(suggestedValues);
    }

    /**
     * Serializing and reading back the map gives a copy, so extending lists below does not alter
     * the lists taken from a plan or alternative exercise. If serialization fails, the error is
     * logged and the original map is padded in place. All values must be Serializable for the copy
     * to succeed.
     */
    public static Map<String, Object> pad (Map<String, Object> suggestedValues) {
        // deep-copy the map, then extend each list to the number of sets
        // by repeating its last value
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos= new ObjectOutputStream(baos);
            oos.writeObject(suggestedValues);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);

            Map<String, Object> copyOfSuggestedValues = (Map<String, Object>) ois.readObject();
            suggestedValues = copyOfSuggestedValues;
        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
            Log.e("", "" + Log.getStackTraceString(e));
        }

        // A map without "sets" only reaches the comparison if some list key is present; otherwise
        // every key is skipped.
        Integer theSets = (Integer) suggestedValues.get("sets");
        for (String key : Arrays.asList("reps", "weights", "times", "distances")) {
            List list = (List) suggestedValues.get(key);
            // Empty lists and lists already at least as long as the set count are left unchanged,
            // so a longer list is never trimmed.
            if (list == null || list.size() <= 0 || list.size() >= theSets) continue;
            // Repeats the last value, e.g. 4 sets with reps [10, 8] becomes [10, 8, 8, 8].
            for (int i = list.size(); i < theSets; i++) list.add(list.get(list.size()-1));
        }
        return suggestedValues;
    }
}
