/*
 * Holds the whole workout being logged, from one of three starting points. It can be an empty
 * custom workout for a user and date, a plan workout expanded into block forms with suggestions
 * from history, or a logged workout copied back into forms for editing. Exercise details arrive as
 * a list and are indexed by id once, then handed to every block; fillExercises and addExercises
 * let details and extra exercises arrive later. get and set give name-based access to declared
 * fields. toJson walks the blocks once, collecting block JSON and summing points and calories,
 * then adds the workout-level fields.
 */
package com.jallafen.android.common.objects.forms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.formstrategies.CalorieStrategy;
import com.jallafen.android.common.models.AltExercise;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * The workout being logged, built from a plan workout, from a logged workout or empty; it keeps
 * the timers' state so an unsaved form can be resumed, and turns into the body of a workout POST or
 * PUT (toJson). Times are in seconds, weights in pounds, distances in feet.
 */
public class UserWorkoutFormObject implements Serializable {

    /**
     * userWorkoutId stays 0 unless copied from a logged workout or set through setUserWorkoutId;
     * the plan constructor leaves gymId null.
     */
    private Long userWorkoutId = 0L, userId, planWorkoutId, workoutPlanId, gymId;
    /**
     * workoutType starts as "block" and is sent as entry_type.
     */
    private String name = "", notes = "", workoutType = "block", scoreType, timeZone = "", instructions = "";
    /**
     * A mood of -1 marks none chosen; toJson omits mood while it is negative or null.
     */
    private Long timeLimit = 0L, mood = -1L;
    private Boolean isFavorite = false, isRx = false, hasSpecialBlocks = false;
    /**
     * Both start null and are sent as score_value and score_value_two.
     */
    private Double scoreValueOne, scoreValueTwo;
    private LocalDate workoutDate = new LocalDate();
    private DateTime loggedAt = new DateTime();
    private ArrayList<Long> buddys = new ArrayList<Long>();
    private List<UserWorkoutBlockForm> blocks = new ArrayList<UserWorkoutBlockForm>();

    // Timer state: totalTime in seconds, the running-since values are epoch milliseconds.
    private Long totalTime = 0L;
    private Long totalTimerRunningSince;
    /**
     * Of the timer state, only totalTime goes into toJson.
     */
    private int totalTimerState = 0;
    private Long restTimerRunningSince;

    /**
     * A new, empty (custom) workout for the user on that date.
     */
    public UserWorkoutFormObject(Long userId, DateTime date) {
        this.userId = userId;
        this.name = "Custom Workout";
        populateWorkoutDateFromLocalDate(date);
        populateLoggedAtFromLocalDate(date);
    }

    public UserWorkoutFormObject(PlanWorkout planWorkout, List<Exercise> exercises,
                                 Map<Long, UserWorkoutBlockExercise> history, Long userId, DateTime date) {
        // Runs the empty-workout constructor first for the user, the default name and both dates;
        // the plan's values then overwrite the name and the other fields.
        this(userId, date);
        planWorkoutId = planWorkout.getPlanWorkoutId();
        workoutPlanId = planWorkout.getPlanId();
        name = planWorkout.getName();
        instructions = planWorkout.getInstructions();
        workoutType = planWorkout.getWorkoutType();
        scoreType = planWorkout.getScoreType();
        timeLimit = planWorkout.getTimeLimit();
        hasSpecialBlocks = planWorkout.getHasSpecialBlocks();
        // The id index is built once and shared by all blocks.
        Map<Long, Exercise> exercisesById = byId(exercises);
        for (PlanWorkoutBlock block : planWorkout.getBlocks()) {
            blocks.add(new UserWorkoutBlockForm(block, exercisesById, history));
        }
    }

    /**
     * This constructor does not chain to the empty one, so every field comes from the logged
     * workout, including its dates and total time.
     */
    public UserWorkoutFormObject(UserWorkout userWorkout, List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> history) {
        userWorkoutId = userWorkout.getUserWorkoutId();
        userId = userWorkout.getUserId();
        planWorkoutId = userWorkout.getPlanWorkoutId();
        workoutPlanId = userWorkout.getWorkoutPlanId();
        gymId = userWorkout.getGymId();
        name = userWorkout.getName();
        notes = userWorkout.getNotes();
        workoutType = userWorkout.getWorkoutType();
        scoreType = userWorkout.getScoreType();
        timeZone = userWorkout.getTimeZone();
        instructions = userWorkout.getInstructions();
        timeLimit = userWorkout.getTimeLimit();
        mood = userWorkout.getMood();
        isFavorite = userWorkout.getFavorite();
        isRx = userWorkout.getRx();
        hasSpecialBlocks = userWorkout.getHasSpecialBlocks();
        scoreValueOne = userWorkout.getScoreValueOne();
        scoreValueTwo = userWorkout.getScoreValueTwo();
        workoutDate = userWorkout.getWorkoutDate();
        loggedAt = userWorkout.getLoggedAt();
        // Copied into a new list, so edits in the form leave the logged workout's list unchanged.
        buddys = new ArrayList<Long>(userWorkout.getBuddys());
        totalTime = userWorkout.getTotalTime();
        Map<Long, Exercise> exercisesById = byId(exercises);
        for (UserWorkoutBlock block : userWorkout.getBlocks()) {
            blocks.add(new UserWorkoutBlockForm(block, exercisesById, history));
        }
    }

    private static Map<Long, Exercise> byId(List<Exercise> exercises) {
        Map<Long, Exercise> exercisesById = new HashMap<Long, Exercise>();
        if (exercises != null) {
            for (Exercise exercise : exercises) {
                // Null entries are skipped, and a later exercise with the same id replaces an
                // earlier one.
                if (exercise != null) exercisesById.put(exercise.getExerciseId(), exercise);
            }
        }
        return exercisesById;
    }

    // Reflective access by field name, as UserWorkout.get/set; used by the score fields
    // ("scoreValueOne", "isRx", ...).

    public Object get(String fieldName) {
        try {
            // Only fields declared on this class are found; a wrong name, or any other failure,
            // returns null.
            Field f = getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(this);
        } catch (Exception e) {
            return null;
        }
    }

    public Boolean set(String fieldName, Object value) {
        try {
            // FieldUtils.writeField with forceAccess true can write private fields; a wrong name
            // or a value of the wrong type returns false.
            FieldUtils.writeField(this, fieldName, value, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Long getUserWorkoutId() {
        return userWorkoutId;
    }

    public void setUserWorkoutId(Long userWorkoutId) {
        this.userWorkoutId = userWorkoutId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getPlanWorkoutId() {
        return planWorkoutId;
    }

    public String getScoreType() {
        return scoreType;
    }

    public Boolean getRx() {
        return isRx;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public void setScoreValueOne(Double scoreValueOne) {
        this.scoreValueOne = scoreValueOne;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public Boolean getHasSpecialBlocks() {
        return hasSpecialBlocks;
    }

    public List<UserWorkoutBlockForm> getBlocks() {
        return blocks;
    }

    public Long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Long totalTime) {
        this.totalTime = totalTime;
    }

    public Long getTotalTimerRunningSince() {
        return totalTimerRunningSince;
    }

    public void setTotalTimerRunningSince(Long totalTimerRunningSince) {
        this.totalTimerRunningSince = totalTimerRunningSince;
    }

    public int getTotalTimerState() {
        return totalTimerState;
    }

    public void setTotalTimerState(int totalTimerState) {
        this.totalTimerState = totalTimerState;
    }

    public Long getRestTimerRunningSince() {
        return restTimerRunningSince;
    }

    public void setRestTimerRunningSince(Long restTimerRunningSince) {
        this.restTimerRunningSince = restTimerRunningSince;
    }

    /**
     * The workout's day is the calendar day of the given date, as the user sees it.
     */
    public void populateWorkoutDateFromLocalDate(DateTime date) {
        // Only year, month and day are kept, taken in the zone the DateTime carries, so the date
        // keeps its calendar day.
        workoutDate = new LocalDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    /**
     * Logged on that day, at the current time of day.
     */
    public void populateLoggedAtFromLocalDate(DateTime date) {
        // The time of day comes from new DateTime() in the default zone: logging at 14:30 for a
        // day three days back gives that day at 14:30.
        loggedAt = new DateTime().withDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    /**
     * Every exercise id of the form, alternates included, each once.
     */
    public List<Long> allExerciseIds() {
        // A LinkedHashSet drops repeats while keeping first-seen order, each main exercise before
        // its alternates.
        LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
        for (UserWorkoutBlockForm block : blocks) {
            for (UserWorkoutBlockExerciseForm exerciseForm : block.getExercises()) {
                ids.add(exerciseForm.getExerciseId());
                for (AltExercise alt : exerciseForm.getAllAlternateExercises()) {
                    ids.add(alt.getExerciseId());
                }
            }
        }
        return new ArrayList<Long>(ids);
    }

    public void fillExercises(Map<Long, Exercise> exercises) {
        for (UserWorkoutBlockForm block : blocks) {
            for (UserWorkoutBlockExerciseForm exerciseForm : block.getExercises()) {
                // An id missing from the map passes null, which leaves that form unchanged.
                exerciseForm.fillExercise(exercises.get(exerciseForm.getExerciseId()));
            }
        }
    }

    /**
     * Each added exercise gets a plain block of its own at the end.
     */
    public void addExercises(List<Exercise> exercises, Map<Long, UserWorkoutBlockExercise> history) {
        for (Exercise exercise : exercises) {
            // Null entries are skipped; each new block has no plan block id, name or type.
            if (exercise == null) continue;
            blocks.add(new UserWorkoutBlockForm(new UserWorkoutBlockExerciseForm(exercise, history)));
        }
    }

    /**
     * The "workout" object of a POST workouts or PUT workouts/{id}, keyed as UserWorkout reads it;
     * dates are epoch seconds, the workout day at UTC midnight. Points use the current user's rank.
     */
    public JSONObject toJson() {
        User user = User.currentUser();
        // A missing user or rank counts as rank 0 for points.
        Long rank = (user != null && user.getRank() != null) ? user.getRank() : 0L;
        long totalPoints = 0, totalCalories = 0;
        JSONArray blocksJson = new JSONArray();
        for (UserWorkoutBlockForm block : blocks) {
            blocksJson.add(block.toJson(rank));
            for (UserWorkoutBlockExerciseForm exerciseForm : block.getExercises()) {
                totalPoints += exerciseForm.totalPoints(rank);
                // The workout totals add each exercise form's points and calories, the same
                // figures each exercise puts into its own JSON.
                totalCalories += CalorieStrategy.getCaloriesForExerciseForm(exerciseForm);
            }
        }
        JSONObject json = new JSONObject();
        json.put("user_id", userId);
        json.put("plan_workout_id", planWorkoutId);
        json.put("workout_plan_id", workoutPlanId);
        json.put("gym_id", gymId);
        json.put("name", name);
        json.put("notes", notes);
        json.put("entry_type", workoutType);
        json.put("score_type", scoreType);
        json.put("score_value", scoreValueOne);
        json.put("score_value_two", scoreValueTwo);
        json.put("rx", isRx);
        json.put("favorite", isFavorite);
        if (mood != null && mood >= 0) json.put("mood", mood);
        json.put("time_limit", timeLimit);
        json.put("time_zone", timeZone);
        json.put("instructions", instructions);
        json.put("buddys", buddys);
        json.put("total_workout_time", totalTime);
        json.put("total_points", totalPoints);
        json.put("total_calories", totalCalories);
        // The day is converted at UTC midnight, so its value does not depend on the device zone,
        // while loggedAt keeps its real instant.
        json.put("workout_date", workoutDate.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000L);
        // Integer division truncates milliseconds to whole seconds.
        json.put("logged_at", loggedAt.getMillis() / 1000L);
        json.put("blocks", blocksJson);
        return json;
    }
}
