package com.jallafen.android.common.fragments.exercises;

import java.util.HashMap;
import java.util.Map;

public class ExerciseHistoryDataSource {

    // the query of this screen's list, also the key of its cached copy
    public static Map<String, Object> apiParamsExerciseHistory(Long exerciseId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("exercise_id", exerciseId);
        // Newest workouts first: sorted by the workout date, descending. exerciseId is put as
        // given, even when null.
        params.put("q[s]", "workout_workout_date desc");
        return params;
    }
}
