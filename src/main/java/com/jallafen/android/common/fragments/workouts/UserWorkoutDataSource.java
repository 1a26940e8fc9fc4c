/*
 * Loads one user workout and all the data needed to show it, turns that data into sections for a
 * sticky-header list, and can save edits back. Loading runs in two stages: requestData fetches the
 * workout and the workout-type favorites side by side. Once the workout arrives, its exercise ids
 * drive three more fetches: exercise details, the owner's past block-exercise entries for those
 * exercises, and the owning user. Each response handler stores its result in a field and asks for
 * a view-model rebuild. The build goes ahead only once all five fields are non-null, so the
 * sections appear after the last response. Exercise header sections can be collapsed by index, and
 * saveWorkout posts a serialized copy of the current data and rebuilds from the server's reply.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.exercises.ExerciseHistoryDataSource;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.Favorite;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseHeaderView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSetCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutBlockExerciseSummaryCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutNotesCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutScoringCellView;
import com.jallafen.android.common.views.workouts.UserWorkoutStatsCellView;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class UserWorkoutDataSource extends ScreenDataSourceAdapter implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

    /**
     * Distinct powers of two, each naming one request in the inherited loading, loaded and failed
     * bookkeeping, so every request has its own flag value.
     */
    private static final int REQUEST_USER_WORKOUT = 1;
    private static final int REQUEST_EXERCISES = 2;
    private static final int REQUEST_USER_WORKOUT_BLOCK_EXERCISES = 4;
    private static final int REQUEST_USER = 8;
    private static final int REQUEST_FAVORITES = 16;

    /**
     * Null until the first workout response, and replaced by setUserWorkout after a save. The
     * later fetches read its user id and exercise ids.
     */
    private UserWorkout userWorkout;
    /**
     * Fixed at construction and used both to fetch and to update the workout.
     */
    private Long userWorkoutId;
    /**
     * Keyed by exercise id. It stays null until the exercise fetch succeeds or is skipped for an
     * empty id list, and while it is null the view model is not built.
     */
    private Map<Long, Exercise> exercises;
    /**
     * Keyed by exercise id, so when the history fetch returns several entries for one exercise,
     * the entry added last overwrites the others; for example, two entries for exercise 7 leave
     * only the second.
     */
    private Map<Long, UserWorkoutBlockExercise> exerciseHistory;
    private User user;
    /**
     * Keyed by the favorited item's id, not by the favorite's own id.
     */
    private Map<Long, Favorite> favorites;

    public UserWorkoutDataSource(Context context, ScreenDataSourceAdapter.ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate, Long userWorkoutId) {
        super(context, dataSourceDelegate, selectionDelegate);
        this.userWorkoutId = userWorkoutId;

        Runnable delayedRequest = new Runnable() {
            @Override
            public void run() {
                UserWorkoutDataSource.this.requestData();
            }
        };
        // new Handler() binds to the constructing thread's Looper, so requestData runs on that
        // thread about 10 ms later, after the constructor has returned; no request or delegate
        // callback can fire while the object is still being built.
        new Handler().postDelayed(delayedRequest, 10);
    }

    public UserWorkout getUserWorkout() {
        return this.userWorkout;
    }

    public Map<Long, Favorite> getFavorites() {
        return this.favorites;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Replaces the workout and rebuilds the sections without refetching exercises, history or the
     * user. Any exercise id new to this workout has no entry in the exercises map, and its header
     * gets a null exercise.
     */
    public void setUserWorkout(UserWorkout userWorkout) {
        this.userWorkout = userWorkout;
        this.generateViewModel();
    }

    /**
     * Starts only the two fetches that don't depend on anything; the exercise, history and user
     * fetches need the workout and are started from its response.
     */
    public void requestData() {
        requestUserWorkout();
        requestFavorites();
    }

    private void requestUserWorkout() {
        // A second call while this request is in flight is dropped, not queued.
        if (this.isLoading(REQUEST_USER_WORKOUT)) {
            return;
        }
        this.setLoading(REQUEST_USER_WORKOUT);
        // Loaded and failed are both reset, so during the fetch the state shows only loading.
        this.clearLoaded(REQUEST_USER_WORKOUT);
        this.clearFailed(REQUEST_USER_WORKOUT);

        this.notifyDelegateRequestStarted("userWorkout");
        Map<String, Object> params = new HashMap<String, Object>(){{
            put("all_fields", true);
        }};
        // On success the done callback runs before the always callback, so the child requests
        // started in processUserWorkoutResponse report their start to the delegate before this
        // request reports resolved. On failure only the failed flag is set and userWorkout keeps
        // its old value, so on a first load the view model is never built.
        UserWorkout.show(userWorkoutId, params, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        clearLoading(REQUEST_USER_WORKOUT);
                        UserWorkoutDataSource.this.setLoaded(REQUEST_USER_WORKOUT);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        UserWorkoutDataSource.this.processUserWorkoutResponse((UserWorkout) response.getResult());

                        notifyDelegateDataUpdated("userWorkout");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        UserWorkoutDataSource.this.setFailed(REQUEST_USER_WORKOUT);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolve, Object reject) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_USER_WORKOUT);
                        notifyDelegateRequestResolved("userWorkout");
                    }
                });
    }

    private void requestExercises(List<Long> ids) {
        if (this.isLoading(REQUEST_EXERCISES)) {
            return;
        }
        else if (ids.size() < 1) {
            this.processExercisesResponse(null);
            return;
        }

        List<Promise> promises = new ArrayList<Promise>();

        for (Long id : ids) {
            // One request per id. The combined promise below resolves only when all of them
            // resolve and fails as soon as any one fails; a failure leaves exercises unchanged.
            promises.add(Exercise.show(id, null, Api.HTTPCachePolicy.XOR));
        }

        this.setLoading(REQUEST_EXERCISES);
        this.clearLoaded(REQUEST_EXERCISES);
        this.clearFailed(REQUEST_EXERCISES);

        this.notifyDelegateRequestStarted("exercises");

        (new DefaultDeferredManager())
                .when(promises.toArray(new Promise[promises.size()]))
                .done(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults multipleResults) {
                        List<Exercise> data = new ArrayList();
                        // Results arrive in the order of the promises, which is the order of the
                        // ids, and each response holds a single Exercise.
                        for (OneResult oneResult : multipleResults) {
                            Api.ApiResponse apiResponse = (Api.ApiResponse) oneResult.getResult();
                            Exercise exercise = (Exercise) apiResponse.getResult();
                            data.add(exercise);
                        }

                        UserWorkoutDataSource.this.clearLoading(REQUEST_EXERCISES);
                        UserWorkoutDataSource.this.setLoaded(REQUEST_EXERCISES);

                        UserWorkoutDataSource.this.processExercisesResponse(data);

                        notifyDelegateDataUpdated("exercises");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        UserWorkoutDataSource.this.setFailed(REQUEST_EXERCISES);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolve, Object reject) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_EXERCISES);
                        notifyDelegateRequestResolved("exercises");
                    }
                });
    }

    private void requestUserWorkoutBlockExercises(List<Long> exerciseIds) {
        if (this.isLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES)) {
            return;
        }
        else if (exerciseIds.size() < 1) {
            this.processUserWorkoutBlockExercisesResponse(null);
            return;
        }

        List<Promise> promises = new ArrayList<Promise>();

        for (Long exerciseId : exerciseIds) {
            Map<String, Object> params = ExerciseHistoryDataSource.apiParamsExerciseHistory(exerciseId);
            // Needs userWorkout already set; that holds because this method is only called from
            // processUserWorkoutResponse after the assignment. Each exercise id yields one history
            // query for the workout owner.
            promises.add(UserWorkoutBlockExercise.index(userWorkout.getUserId(), params, Api.HTTPCachePolicy.XOR));
        }

        this.setLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
        this.clearLoaded(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
        this.clearFailed(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);

        this.notifyDelegateRequestStarted("userWorkoutBlockExercises");

        (new DefaultDeferredManager())
                .when(promises.toArray(new Promise[promises.size()]))
                .done(new DoneCallback<MultipleResults>() {
                    @Override
                    public void onDone(MultipleResults multipleResults) {
                        List<UserWorkoutBlockExercise> data = new ArrayList();
                        for (OneResult oneResult : multipleResults) {
                            Api.ApiResponse apiResponse = (Api.ApiResponse) oneResult.getResult();
                            // Each response holds a list, and all the lists are flattened into one
                            // before being keyed by exercise id.
                            List<UserWorkoutBlockExercise> results = (List<UserWorkoutBlockExercise>) apiResponse.getResult();
                            data.addAll(results);
                        }

                        UserWorkoutDataSource.this.clearLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
                        UserWorkoutDataSource.this.setLoaded(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);

                        UserWorkoutDataSource.this.processUserWorkoutBlockExercisesResponse(data);

                        notifyDelegateDataUpdated("userWorkoutBlockExercises");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        UserWorkoutDataSource.this.setFailed(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolve, Object reject) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_USER_WORKOUT_BLOCK_EXERCISES);
                        notifyDelegateRequestResolved("userWorkoutBlockExercises");
                    }
                });
    }

    private void requestUser() {
        if (this.isLoading(REQUEST_USER)) {
            return;
        }
        this.setLoading(REQUEST_USER);
        this.clearLoaded(REQUEST_USER);
        this.clearFailed(REQUEST_USER);

        this.notifyDelegateRequestStarted("user");
        // Reads the owner's id from userWorkout, so this must run after the workout is stored.
        User.show(userWorkout.getUserId(), null, Api.HTTPCachePolicy.XOR)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        // Unlike the workout, exercise, history and favorites requests, loading is
                        // cleared here only in the always callback, so the user flag is still set
                        // while processUserResponse rebuilds the view model.
                        UserWorkoutDataSource.this.setLoaded(REQUEST_USER);
                        Api.ApiResponse response = (Api.ApiResponse) result;
                        UserWorkoutDataSource.this.processUserResponse((User) response.getResult());

                        notifyDelegateDataUpdated("user");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        UserWorkoutDataSource.this.setFailed(REQUEST_USER);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolve, Object reject) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_USER);
                        notifyDelegateRequestResolved("user");
                    }
                });
    }

    private void requestFavorites() {
        if (this.isLoading(REQUEST_FAVORITES)) {
            return;
        }
        this.setLoading(REQUEST_FAVORITES);
        this.clearLoaded(REQUEST_FAVORITES);
        this.clearFailed(REQUEST_FAVORITES);

        this.notifyDelegateRequestStarted("favorites");

        // Fetches all workout-type favorites in one call; the map built from the result is what
        // getFavorites returns.
        Map<String, Object> params = new HashMap<String, Object>(){{
            put("type", "workout");
            put("fetch_all", true);
        }};

        Favorite.index(params, Api.HTTPCachePolicy.PriorityCache)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_FAVORITES);
                        UserWorkoutDataSource.this.setLoaded(REQUEST_FAVORITES);

                        Api.ApiResponse response = (Api.ApiResponse) result;
                        UserWorkoutDataSource.this.processFavoritesResponse((List<Favorite>) response.getResult());

                        notifyDelegateDataUpdated("favorites");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        UserWorkoutDataSource.this.setFailed(REQUEST_FAVORITES);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolve, Object reject) {
                        UserWorkoutDataSource.this.clearLoading(REQUEST_FAVORITES);
                        notifyDelegateRequestResolved("favorites");
                    }
                });
    }

    private void processUserWorkoutResponse(UserWorkout userWorkout) {
        // The workout is stored before the three follow-up requests start, because the history and
        // user requests read its user id.
        this.userWorkout = userWorkout;

        requestExercises(this.userWorkout.allExerciseIds());
        requestUserWorkoutBlockExercises(this.userWorkout.allExerciseIds());
        requestUser();
    }

    private void processExercisesResponse(List<Exercise> exercises)
    {
        // A fresh map on every response, so exercises from an earlier fetch are dropped. The null
        // input used for the empty-id case leaves the map empty but non-null.
        this.exercises = new HashMap<Long, Exercise>();
        if (exercises != null) {
            for (Exercise exercise : exercises) {
                this.exercises.put(exercise.getExerciseId(), exercise);
            }
        }

        // try to generate view model
        this.generateViewModel();
    }

    private void processUserWorkoutBlockExercisesResponse(List<UserWorkoutBlockExercise> userWorkoutBlockExercises)
    {
        // Rebuilt on every response like the exercises map; null input leaves it empty but
        // non-null, which lets canShowData pass.
        this.exerciseHistory = new HashMap<Long, UserWorkoutBlockExercise>();
        if (userWorkoutBlockExercises != null) {
            for (UserWorkoutBlockExercise exercise : userWorkoutBlockExercises) {
                this.exerciseHistory.put(exercise.getExerciseId(), exercise);
            }
        }

        // try to generate view model
        this.generateViewModel();
    }

    private void processUserResponse(User user) {
        this.user = user;

        // try to generate view model
        this.generateViewModel();
    }

    private void processFavoritesResponse(List<Favorite> favorites) {
        this.favorites = new HashMap<Long, Favorite>();

        // The response list is iterated without a null check, and a later favorite with the same
        // favoriteable id replaces an earlier one.
        for (Favorite favorite : favorites) {
            this.favorites.put(favorite.getFavoriteableId(), favorite);
        }

        // try to generate view model
        this.generateViewModel();
    }

    protected void generateViewModelDebounced() {
        // Returns until all five pieces of data are present, so each process method can ask for a
        // rebuild without knowing whether the others have arrived.
        if (!this.canShowData()) {
            return;
        }

        // Sections are rebuilt from scratch in this order: stats, instructions, scoring, one per
        // block exercise, then notes. An optional section that doesn't apply is simply absent,
        // which shifts the index of every section after it.
        this.sections = new ArrayList<Map<String,Object>>();

        final String workoutType = userWorkout.getWorkoutType();
        // Stats show only for the block and no_block workout types, and only when the settings
        // don't hide all stats; a null type gives false whatever the settings say. The result also
        // feeds the scoring check below.
        final Boolean showStats = (workoutType != null && (workoutType.equals("block") || workoutType.equals("no_block"))) && !Settings.getInstance().hideAllStats();
        if (showStats) {
            final List<Map<String, Object>> workoutStatsRows = new ArrayList<Map<String, Object>>();
            this.sections.add(new HashMap<String, Object>() {{
                put("rows", workoutStatsRows);
            }});
            workoutStatsRows.add(new HashMap<String, Object>()
            {{
                put("type", UserWorkoutStatsCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        if (StringUtils.stringNotNullOrEmpty(userWorkout.getInstructions())) {
            final List<Map<String, Object>> instructionsRows = new ArrayList<Map<String, Object>>();
            this.sections.add(new HashMap<String, Object>()
            {{
                put("rows", instructionsRows);
            }});
            instructionsRows.add(new HashMap<String, Object>()
            {{
                put("type", PlanWorkoutInstructionsCellView.class);
                put("instructions", userWorkout.getInstructions());
            }});
        }

        if (UserWorkoutScoringCellView.shouldShow(userWorkout, showStats)) {
            final List<Map<String, Object>> workoutScoringRows = new ArrayList<Map<String, Object>>();
            this.sections.add(new HashMap<String, Object>() {{
                put("rows", workoutScoringRows);
            }});
            workoutScoringRows.add(new HashMap<String, Object>()
            {{
                put("type", UserWorkoutScoringCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        // Exercises are flattened across blocks: a workout with two blocks of three exercises each
        // yields six exercise sections, and each section keeps a reference to its own block.
        for (int i = 0; i < userWorkout.getBlocks().size(); i++)
        {
            final UserWorkoutBlock userWorkoutBlock = userWorkout.getBlocks().get(i);
            for (int j = 0; j < userWorkoutBlock.getExercises().size(); j++) {
                final UserWorkoutBlockExercise userWorkoutBlockExercise = userWorkoutBlock.getExercises().get(j);

                final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

                // add exercise header section; its tap value is the index this section gets
                this.sections.add(new HashMap<String, Object>()
                {{
                    put("header", new HashMap<String, Object>()
                    {{
                        put("type", UserWorkoutBlockExerciseHeaderView.class);
                        // Every rebuild starts expanded, so a section collapsed through
                        // toggleSectionVisibility opens again whenever the view model is
                        // regenerated.
                        put("expanded", true);
                        put("userWorkoutBlock", userWorkoutBlock);
                        put("userWorkoutBlockExercise", userWorkoutBlockExercise);
                        // Null when the exercise fetch did not include this id.
                        put("exercise", exercises.get(userWorkoutBlockExercise.getExerciseId()));
                        put("workoutHasSpecialBlocks", userWorkout.getHasSpecialBlocks());
                        put("tap", new HashMap<String, Object>()
                        {{
                            put("action","toggle");
                            put("type", "section");
                            // The double-brace initializer runs while the map is constructed,
                            // before the outer sections.add appends it, so size() here equals the
                            // new section's index. For example, with stats and instructions
                            // already added the size is 2, and the section lands at index 2. The
                            // index is stored as a string.
                            put("value", "" + UserWorkoutDataSource.this.sections.size());
                        }});
                    }});
                    put("rows", rows);
                }});

                // add set rows
                for (int k = 0; k < userWorkoutBlockExercise.getSets().size(); k++) {
                    final UserWorkoutBlockExerciseSet userWorkoutBlockExerciseSet = userWorkoutBlockExercise.getSets().get(k);
                    // True for every set but the last: with three sets, k = 0 and 1 give true and
                    // k = 2 gives false.
                    final Boolean shouldShowSeparator = k < userWorkoutBlockExercise.getSets().size() - 1;
                    rows.add(new HashMap<String, Object>()
                    {{
                        put("type", UserWorkoutBlockExerciseSetCellView.class);
                        put("userWorkoutBlock", userWorkoutBlock);
                        put("userWorkoutBlockExerciseSet", userWorkoutBlockExerciseSet);
                        put("shouldShowSeparator", shouldShowSeparator);
                    }});
                }

                // A summary row always follows the sets, even when an exercise has no sets.
                rows.add(new HashMap<String, Object>()
                {{
                    put("type", UserWorkoutBlockExerciseSummaryCellView.class);
                    put("userWorkoutBlock", userWorkoutBlock);
                    put("userWorkoutBlockExercise", userWorkoutBlockExercise);
                }});
            }
        }

        // Notes get a section only when they are non-null and non-empty.
        if (userWorkout.getNotes() != null && userWorkout.getNotes().length() > 0) {
            final List<Map<String, Object>> notesRows = new ArrayList<Map<String, Object>>();
            this.sections.add(new HashMap<String, Object>() {{
                put("rows", notesRows);
            }});
            notesRows.add(new HashMap<String, Object>()
            {{
                put("type", UserWorkoutNotesCellView.class);
                put("userWorkout", userWorkout);
            }});
        }

        // notify views
        this.notifyDataSetChanged();
    }

    /**
     * True only once all five fields are set; a failed fetch leaves its field null and keeps this
     * false until a later request succeeds.
     */
    public Boolean canShowData() {
        return this.userWorkout != null && this.exercises != null &&
                this.exerciseHistory != null && this.user != null &&
                this.favorites != null;
    }

    /**
     * Expects the index of a section built by generateViewModelDebounced, such as the value stored
     * in a header's tap map. Only exercise header sections toggle. The flag is flipped in place in
     * the header map and the rows stay in the list, so whatever reads expanded decides what to
     * hide.
     */
    public void toggleSectionVisibility(Long sectionIndex) {
        Map<String, Object> section = this.sections.get(sectionIndex.intValue());
        Map<String, Object> header = (Map<String, Object>) section.get("header");
        if (header.get("type") != UserWorkoutBlockExerciseHeaderView.class) {
            return;
        }
        header.put("expanded", !(Boolean) header.get("expanded"));
        this.notifyDataSetChanged();
    }

    /**
     * The same parameters the workout fetch in requestUserWorkout sends, offered as a static
     * helper.
     */
    public static Map<String, Object> apiParamsWorkout() {
        return new HashMap<String, Object>()
        {{
            put("all_fields", true);
        }};
    }

    public Promise saveWorkout() {
        // Needs a fully loaded data source: exercises.values() is read directly, so calling this
        // before the exercise map exists throws a NullPointerException.
        UserWorkoutFormObject formObject = new UserWorkoutFormObject(this.userWorkout, new ArrayList<Exercise>(this.exercises.values()), this.exerciseHistory);

        JSONObject params = new JSONObject();
        // SerializationUtils.clone makes a deep copy through Java serialization, so toJson runs on
        // the copy and cannot change the models the list is showing.
        UserWorkoutFormObject paramsObject = SerializationUtils.clone(formObject);

        params.put("workout", paramsObject.toJson());

        Log.i("ScreenDataSourceAdapter", "params: " + params);

        // The returned promise is the update promise with this done handler attached. On success
        // the server's workout replaces the local one and the sections are rebuilt; on failure
        // local state is left as it was.
        Promise p = UserWorkout.update(this.userWorkoutId, params);
        p = p.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                Api.ApiResponse response = (Api.ApiResponse) result;
                UserWorkout userWorkout = (UserWorkout) response.getResult();
                UserWorkoutDataSource.this.setUserWorkout(userWorkout);
            }
        });

        return p;
    }
}
