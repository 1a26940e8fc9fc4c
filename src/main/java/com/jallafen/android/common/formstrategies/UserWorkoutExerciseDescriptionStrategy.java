/*
 * Builds a prompt that lists sets and then each exercise field in order; for example, fields reps
 * and weight give "Use suggested sets, reps, weight".
 */
package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserWorkoutExerciseDescriptionStrategy {

    public static String suggestionSummary(UserWorkoutBlockExerciseForm exerciseForm) {
        List<String> items = new ArrayList<String>(Arrays.asList("sets"));
        for (String item : exerciseForm.getFields()) {
            items.add(item);
        }

        return "Use suggested " + Joiner.on(", ").join(items);
    }
}
