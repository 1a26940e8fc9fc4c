/*
 * Holds one user plan parsed from JSON and offers a way to drop the cached plan list. When keys
 * are absent, the ids keep 0 and the day list stays empty. The cache entry removed is the one
 * keyed by the URL that Api builds for the user_plans path with the parameters from
 * UserPlansDataSource.apiParamsUserPlans.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan the user follows, on the given week days (lowercase day names).
 */
public class UserPlan implements Serializable {

    protected Long userPlanId = 0L;
    protected Long workoutPlanId = 0L;
    protected List<String> workoutDays = new ArrayList<>();

    public UserPlan(JSONObject jsonObject) {
        // The null checks keep the 0L defaults when an id is missing.
        if (jsonObject.getLong("id") != null) this.userPlanId = jsonObject.getLong("id");
        if (jsonObject.getLong("workout_plan_id") != null) this.workoutPlanId = jsonObject.getLong("workout_plan_id");
        JSONArray days = jsonObject.getJSONArray("workout_days");
        if (days != null) this.workoutDays = days.toJavaList(String.class);
    }

    public Long getUserPlanId() { return this.userPlanId; }
    public List<String> getWorkoutDays() { return this.workoutDays; }

    // forgets the cached list of the user's plans
    public static void resetCaches() {
        Cache.getInstance().remove(Api.getInstance().urlWithPath("user_plans", UserPlansDataSource.apiParamsUserPlans()));
    }
}
