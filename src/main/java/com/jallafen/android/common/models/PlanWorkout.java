/*
 * Models one workout of a plan, built from a fastjson object together with its blocks, and fetches
 * a single workout by id. While building the blocks, the constructor sets hasSpecialBlocks from
 * them, and allExerciseIds gathers exercise ids across every block. show wraps the Api.get
 * callback in a jdeferred promise that resolves with the ApiResponse whose result is the parsed
 * PlanWorkout.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class PlanWorkout implements Serializable {
    protected Long planWorkoutId;
    protected Long planId;
    protected Long groupId;
    protected Long sortOrder;
    protected Long timeLimit;
    protected String name;
    protected String instructions;
    protected String workoutType;
    protected String scoreType;
    protected List<PlanWorkoutBlock> blocks;
    protected Boolean hasSpecialBlocks;

    /**
     * Every field except scoreType gets a default first, so absent or null keys leave 0, empty
     * strings, an empty block list and false. scoreType stays null when score_type is absent.
     */
    public PlanWorkout(JSONObject json) {
        planWorkoutId = 0L;
        planId = 0L;
        groupId = 0L;
        sortOrder = 0L;
        timeLimit = 0L;
        name = "";
        instructions = "";
        workoutType = "";
        blocks = new ArrayList<PlanWorkoutBlock>();
        hasSpecialBlocks = false;

        if (json.getLong("id") != null) {
            this.planWorkoutId = json.getLong("id");
        }

        if (json.getLong("workout_plan_id") != null) {
            this.planId = json.getLong("workout_plan_id");
        }

        if (json.getLong("group_id") != null) {
            this.groupId = json.getLong("group_id");
        }

        if (json.getLong("sort_order") != null) {
            this.sortOrder = json.getLong("sort_order");
        }

        if (json.getLong("time_limit") != null) {
            this.timeLimit = json.getLong("time_limit");
        }

        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }

        // Instructions come from the notes key with surrounding whitespace trimmed, and
        // workoutType comes from entry_type.
        if (json.getString("notes") != null) {
            this.instructions = json.getString("notes").trim();
        }

        if (json.getString("entry_type") != null) {
            this.workoutType = json.getString("entry_type");
        }

        if (json.getString("score_type") != null) {
            this.scoreType = json.getString("score_type");
        }

        if (json.get("blocks") != null) {
            this.blocks = new ArrayList<>();
            JSONArray array = json.getJSONArray("blocks");
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                PlanWorkoutBlock block = new PlanWorkoutBlock(object);
                this.blocks.add(block);

                // hasSpecialBlocks becomes true at the first block whose blockType or blockSummary
                // is non-empty. Once it is true the later checks are skipped, so blockSummary is
                // not built for the remaining blocks. Because blockSummary includes the block
                // name, any named block, or one with rounds or time above zero, is enough.
                if (!hasSpecialBlocks) {
                    hasSpecialBlocks = block.getBlockType().length() > 0;
                }

                if (!hasSpecialBlocks) {
                    hasSpecialBlocks = block.blockSummary().length() > 0;
                }
            }
        }
    }

    public Long getPlanWorkoutId() {
        return planWorkoutId;
    }

    public Long getPlanId() {
        return planId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public String getName() {
        return name;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getWorkoutType() {
        return workoutType;
    }

    public String getScoreType() {
        return scoreType;
    }

    public List<PlanWorkoutBlock> getBlocks() {
        return blocks;
    }

    /**
     * Sends a GET to plan_workouts/<id> with params, using an empty map when params is null. The
     * promise resolves with the response carrying the new PlanWorkout or rejects with the request
     * error.
     */
    public static Promise show(Object planWorkoutId, Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        if (params == null) params = new HashMap<>();
        String urlString = Api.getInstance().urlWithPath("plan_workouts/" + planWorkoutId, null);
        Api.getInstance().get(urlString, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable err, Api.ApiResponse response) {
                if (err != null) {
                    deferred.reject(err);
                } else {
                    JSONObject json = (JSONObject) response.getJson();
                    PlanWorkout result = new PlanWorkout(json);
                    response.setResult(result);
                    deferred.resolve(response);
                }
            }
        });

        return deferred.promise();
    }

    public Boolean getHasSpecialBlocks() {
        return hasSpecialBlocks;
    }

    /**
     * Unions each block's ids, including alternates, in a HashSet, so an id shared by two blocks
     * appears once; the order of the returned list is unspecified.
     */
    public List<Long> allExerciseIds() {
        HashSet<Long> exerciseIds = new HashSet<>();
        for (PlanWorkoutBlock block : blocks) {
            exerciseIds.addAll(block.allExerciseIds());
        }

        return new ArrayList<Long>(exerciseIds);
    }
}
