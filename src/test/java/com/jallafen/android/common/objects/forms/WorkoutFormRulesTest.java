package com.jallafen.android.common.objects.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.formstrategies.CalorieStrategy;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm.WorkoutExerciseFormCompletionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the logger's forms follow: when an exercise counts as started or done, and the points
 * and calories its sets earn.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutFormRulesTest {

    /**
     * A form for an exercise built straight from its JSON.
     */
    private static UserWorkoutBlockExerciseForm exercise(String json) {
        return new UserWorkoutBlockExerciseForm(new Exercise(JSON.parseObject(json)), null);
    }

    /**
     * Every field is set, even ones the exercise does not log. The set is then added to the form.
     */
    private static UserWorkoutBlockExerciseSetForm set(UserWorkoutBlockExerciseForm form, int reps, double weight, double time, double distance) {
        UserWorkoutBlockExerciseSetForm set = form.newSetForm();
        set.setRepNumber(reps);
        set.setWeight(weight);
        set.setExerciseSetTime(time);
        set.setDistance(distance);
        form.getSetForms().add(set);
        return set;
    }

    @Test
    public void exerciseIsStartedByASetWithValuesAndDoneWithTheSuggestedSets() {
        UserWorkoutBlockExerciseForm bench = new UserWorkoutBlockExerciseForm(new AltExercise(JSON.parseObject(
                "{\"id\": 1, \"name\": \"Bench Press\", \"sets\": \"3\", \"reps\": \"10\", \"weight\": \"95\", \"fields\": [\"reps\", \"weight\"]}")), null, null);
        // With no sets, the exercise is not started.
        assertEquals(WorkoutExerciseFormCompletionStatus.NOT_STARTED, bench.formStatus());
        // a value in a field the exercise does not log leaves the set empty
        assertFalse(set(bench, 0, 0, 30, 0).hasValues());
        assertEquals(WorkoutExerciseFormCompletionStatus.NOT_STARTED, bench.formStatus());
        set(bench, 10, 0, 0, 0);
        assertEquals(WorkoutExerciseFormCompletionStatus.IN_PROGRESS, bench.formStatus());
        // Two sets exist, but the one with no values is left out of the JSON.
        assertEquals(1, bench.toJson(0L).getJSONArray("workout_exercise_sets").size());

        // Fills the sets up to the suggested count of 3, with the suggested reps and weight.
        bench.useSuggestedValues();
        assertEquals("3 sets: 10 x 95 lbs, 10 x 95 lbs, 10 x 95 lbs", bench.exerciseSummary());
        // a weight for each set
        assertEquals("3 sets: 10 x 95.0, 10 x 100.0, 10 x 105.0", new AltExercise(JSON.parseObject(
                "{\"id\": 1, \"sets\": \"3\", \"reps\": \"10\", \"weight\": \"95, 100, 105\", \"fields\": [\"reps\", \"weight\"]}")).exerciseSummary());
        assertEquals(WorkoutExerciseFormCompletionStatus.COMPLETED, bench.formStatus());

        // with nothing suggested, one set completes the exercise
        UserWorkoutBlockExerciseForm plank = exercise("{\"id\": 5, \"name\": \"Plank\", \"time\": true}");
        set(plank, 0, 0, 45, 0);
        assertEquals(WorkoutExerciseFormCompletionStatus.COMPLETED, plank.formStatus());
    }

    @Test
    public void pointsFollowTheSetsFieldsAndTheRank() {
        UserWorkoutBlockExerciseForm pullUp = exercise("{\"id\": 3, \"reps\": true}");
        set(pullUp, 25, 0, 0, 0);
        // 25 reps at 1 point, and 10 for every 20 reps
        assertEquals(35, pullUp.totalPoints(1L));
        // ranks past the table take its last row
        assertEquals(260, pullUp.totalPoints(12L));

        UserWorkoutBlockExerciseForm squat = exercise("{\"id\": 2, \"reps\": true, \"weight\": true}");
        set(squat, 5, 100, 0, 0);
        // (100 lb x 0.05, 5 over 50 lb and 3 for each 25 lb past it) for each of 5 reps
        assertEquals(80, squat.totalPoints(0L));

        UserWorkoutBlockExerciseForm plank = exercise("{\"id\": 5, \"time\": true}");
        set(plank, 0, 0, 120, 0);
        // Time alone, 120 seconds at rank 2, gives 32 points.
        assertEquals(32, plank.totalPoints(2L));

        UserWorkoutBlockExerciseForm run = exercise("{\"id\": 6, \"time\": true, \"distance\": true}");
        set(run, 0, 0, 100, 1000);
        // by speed when timed, by distance alone otherwise
        assertEquals(13, run.totalPoints(0L));
        run.getSetForms().get(0).setExerciseSetTime(0);
        // The same 1000 of distance gives fewer points without a time.
        assertEquals(11, run.totalPoints(0L));
    }

    @Test
    public void caloriesTakeTheSetTimeElseDistanceElseWeightElseReps() {
        UserWorkoutBlockExerciseForm form = exercise("{\"id\": 2, \"average_rep_time\": 3, \"reps\": true, \"weight\": true, \"time\": true, \"distance\": true}");
        set(form, 10, 100, 120, 5280);
        // The 120-second set time is used before any other field.
        assertEquals(16, CalorieStrategy.getCaloriesForExerciseForm(form));
        form.getSetForms().get(0).setExerciseSetTime(0);
        // a mile takes ten minutes
        assertEquals(80, CalorieStrategy.getCaloriesForExerciseForm(form));
        form.getSetForms().get(0).setDistance(0.0);
        // a minute for the set plus the reps
        assertEquals(12, CalorieStrategy.getCaloriesForExerciseForm(form));
        form.getSetForms().get(0).setWeight(0.0);
        set(form, 0, 0, 0, 0);
        // half a minute for the set plus the reps; an empty set takes no time
        assertEquals(8, CalorieStrategy.getCaloriesForExerciseForm(form));
    }
}
