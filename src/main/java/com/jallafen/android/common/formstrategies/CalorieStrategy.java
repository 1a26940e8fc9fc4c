package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;

/**
 * Estimates exercise duration and calories from the set values.
 */
public class CalorieStrategy {

    private static final int TIME_PER_SET_REPS_ONLY = 30;
    private static final int TIME_PER_SET_WEIGHT = 60;

    public static int getCaloriesForExerciseForm(UserWorkoutBlockExerciseForm exerciseForm) {
        // Methodology: 8 calories per minute

        Double totalTimeToCompletion = getTotalTimeToCompletionForExerciseForm(exerciseForm);
        // For example, 7.5 minutes × 8 = 60 calories.
        int calories = (int) Math.round(totalTimeToCompletion.doubleValue() * 8.0);

        return calories;
    }

    public static double getTotalTimeToCompletionForExerciseForm(UserWorkoutBlockExerciseForm exerciseForm) {
        // Methodology:

        // USE the actual exercise set values if they're over 0,
        // otherwise, use some static values as fallback.

        // Time to complete a set =
        // (fixed time per set) +
        // (amt of time to do a rep * number of reps)

        double totalTimeToCompletion = 0.0;

        // This value is unboxed in the weight and reps branches, so it must be non-null whenever a
        // set reaches one of them.
        Integer exerciseAverageRepTime = exerciseForm.getExerciseAverageRepTime();

        for (UserWorkoutBlockExerciseSetForm setForm : exerciseForm.getSetForms()) {
            double timeForThisSet;

            // Order matters: a set time wins over distance, distance wins over weight, and weight
            // wins over reps alone.
            if (setForm.getExerciseSetTime() > 0.0) {
                // If we know the time for a set, we just use it.
                timeForThisSet = setForm.getExerciseSetTime();
            } else if (setForm.getDistance() > 0.0) {
                // Arbitrary: 10 minutes per mile, no matter what distance field we have.
                double distanceInMiles = setForm.getDistance() / MetricConversionStrategy.ConversionStrategy_FtInMi;
                // Distance is taken as feet. For example, 2640 ft is 0.5 mi, which gives 300 s.
                timeForThisSet = distanceInMiles  * 10.0 * 60.0;
            } else if (setForm.getWeight() > 0.0) {
                // For example, 10 reps at an average of 3 s give 60 + 30 = 90 s.
                timeForThisSet = TIME_PER_SET_WEIGHT + (setForm.getRepNumber() * exerciseAverageRepTime);
            } else if (setForm.getRepNumber() > 0) {
                timeForThisSet = TIME_PER_SET_REPS_ONLY + (setForm.getRepNumber() * exerciseAverageRepTime);
            } else {
                // noop. setForm doesn't have enough information.
                continue;
            }

            // The total is kept in seconds until the final division.
            totalTimeToCompletion += timeForThisSet;
        }

        // Return the total time in minutes...
        return totalTimeToCompletion / 60.0;
    }

}
