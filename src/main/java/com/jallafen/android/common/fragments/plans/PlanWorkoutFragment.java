/*
 * Shows one plan workout as a sticky-header list and lets the user start logging it. onViewCreated
 * reuses an adapter that can already show data; otherwise it creates a PlanWorkoutDataSource. That
 * data source loads the plan workout and then every exercise it references, in two chained
 * requests, each tracked under its own request key. When both results are present and nothing is
 * loading, generateViewModelDebounced builds the sections: instructions if there are any, scoring
 * if it applies, then one headed section per block. onResume installs a bottom-bar button that
 * opens LogWorkoutFragment with the same user, date and plan workout id; onPause hides the bar
 * again.
 */
package com.jallafen.android.common.fragments.plans;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.UserMnemonicView;
import com.jallafen.android.common.views.plans.PlanWorkoutBlockExerciseCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutBlockHeaderView;
import com.jallafen.android.common.views.plans.PlanWorkoutInstructionsCellView;
import com.jallafen.android.common.views.plans.PlanWorkoutScoringCellView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A plan workout: its instructions, scoring and blocks of exercises; the bottom bar starts logging
 * it for the user on the date.
 */
public class PlanWorkoutFragment extends ContentFragment {

    /**
     * Used as the screen name in the tag-manager event and as the crash-log line in onResume.
     */
    private static final String TAG = PlanWorkoutFragment.class.getSimpleName();

    /**
     * These three arguments are passed on unchanged to LogWorkoutFragment, under key names that
     * match these field names.
     */
    @PIArg(nonNull = true, required = true)
    private Long userId;
    @PIArg(nonNull = true, required = true)
    private DateTime date;
    @PIArg(nonNull = true, required = true)
    private Long planWorkoutId;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base onCreate runs.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mTitle = getString(R.string.workout);
        mLayout = R.layout.fragment_workouts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(R.string.workout_not_found);
        userMnemonicView.setVisibility(View.GONE);

        // An adapter kept from an earlier view that already holds data is reattached, and the
        // title is refreshed without a new request. Otherwise a new data source is created, and it
        // starts its own loading.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            adapter = new PlanWorkoutDataSource(listView.getContext(), this, this, planWorkoutId);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();
        // Shown here and hidden in onPause, so the button exists only while this screen is in
        // front.
        getMainActivity().showBottomBar(getString(R.string.log_this_workout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putLong("userId", userId);
                // DateTime goes into the bundle as a Serializable, under the same "date" key the
                // field uses.
                args.putSerializable("date", date);
                args.putLong("planWorkoutId", planWorkoutId);
                replaceFragment(LogWorkoutFragment.class, args, true, getString(R.string.tag_log_workout));
            }
        });

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMainActivity().hideBottomBar();
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // canShowData ensures planWorkout is non-null before getName is called. The getActivity
        // check skips the action bar when the fragment is no longer attached.
        if (adapter != null && adapter.canShowData() && getActivity() != null) {
            mTitle = ((PlanWorkoutDataSource) adapter).planWorkout.getName();
            getActionBar().setTitle(mTitle);
        }
    }

    /**
     * Loads the plan workout, then each of its exercises (for their images).
     */
    private static class PlanWorkoutDataSource extends ScreenDataSourceAdapter
            implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

        /**
         * The two keys give each request its own loading, loaded and failed state. canShowData
         * checks isLoading() without a key.
         */
        private static final int REQUEST_PLAN_WORKOUT = 1;
        private static final int REQUEST_EXERCISES = 2;

        private final Long planWorkoutId;
        private PlanWorkout planWorkout;
        /**
         * Stays null until processExercises runs, so canShowData is false until the exercise step
         * finishes, even when it finishes with no exercises.
         */
        private Map<Long, Exercise> exercises;

        public PlanWorkoutDataSource(Context context, ScreenDataSourceDelegate delegate,
                                     SelectionDelegate selectionDelegate, Long planWorkoutId) {
            super(context, delegate, selectionDelegate);
            this.planWorkoutId = planWorkoutId;

            // Delays the first request by 10 ms on the constructing thread's Handler. The
            // constructor returns first, and onViewCreated can give the list this adapter before
            // any request callbacks fire.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            }, 10);
        }

        @Override
        public void requestData() {
            // A second call while the plan workout is loading is ignored. Clearing loaded and
            // failed makes the state describe only this new attempt.
            if (isLoading(REQUEST_PLAN_WORKOUT)) return;
            setLoading(REQUEST_PLAN_WORKOUT);
            clearLoaded(REQUEST_PLAN_WORKOUT);
            clearFailed(REQUEST_PLAN_WORKOUT);
            notifyDelegateRequestStarted("planWorkout");

            PlanWorkout.show(planWorkoutId, null, Api.HTTPCachePolicy.PriorityCache)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // requestExercises runs before the planWorkout update is reported, so
                            // REQUEST_EXERCISES is already marked loading at that point. With no
                            // exercise ids, the view model has already been built by then.
                            clearLoading(REQUEST_PLAN_WORKOUT);
                            setLoaded(REQUEST_PLAN_WORKOUT);
                            planWorkout = (PlanWorkout) ((Api.ApiResponse) result).getResult();
                            requestExercises(planWorkout.allExerciseIds());
                            notifyDelegateDataUpdated("planWorkout");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            setFailed(REQUEST_PLAN_WORKOUT);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            // Runs after either done or fail, so the delegate always gets a
                            // resolved event. Clearing loading a second time after done has no
                            // further effect.
                            clearLoading(REQUEST_PLAN_WORKOUT);
                            notifyDelegateRequestResolved("planWorkout");
                        }
                    });
        }

        /**
         * Makes one Exercise.show request per id. If an id is repeated, each copy is requested and
         * the map ends up with one entry for that id.
         */
        private void requestExercises(List<Long> exerciseIds) {
            setLoading(REQUEST_EXERCISES);
            clearFailed(REQUEST_EXERCISES);
            notifyDelegateRequestStarted("exercises");

            List<Promise> requests = new ArrayList<Promise>();
            for (Long id : exerciseIds) {
                requests.add(Exercise.show(id, null, Api.HTTPCachePolicy.PriorityCache));
            }
            // With no ids, the result is settled at once: an empty map is built, so canShowData
            // can still become true.
            if (requests.isEmpty()) {
                clearLoading(REQUEST_EXERCISES);
                processExercises(new ArrayList<OneResult>());
                notifyDelegateRequestResolved("exercises");
                return;
            }

            // The deferred manager settles once all requests settle. If the group fails,
            // processExercises is not called and exercises keeps its earlier value, which is null
            // on a first load.
            new DefaultDeferredManager()
                    .when(requests.toArray(new Promise[requests.size()]))
                    .done(new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults results) {
                            List<OneResult> list = new ArrayList<OneResult>();
                            // The order of the results does not matter, because processExercises
                            // keys each exercise by its own id.
                            for (OneResult r : results) list.add(r);
                            clearLoading(REQUEST_EXERCISES);
                            processExercises(list);
                            notifyDelegateDataUpdated("exercises");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            setFailed(REQUEST_EXERCISES);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            clearLoading(REQUEST_EXERCISES);
                            notifyDelegateRequestResolved("exercises");
                        }
                    });
        }

        private void processExercises(List<OneResult> results) {
            // The map is replaced, not merged, so exercises from an earlier load are dropped.
            exercises = new HashMap<Long, Exercise>();
            for (OneResult r : results) {
                Exercise exercise = (Exercise) ((Api.ApiResponse) r.getResult()).getResult();
                exercises.put(exercise.getExerciseId(), exercise);
            }
            setLoaded(REQUEST_EXERCISES);
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Sections are rebuilt from scratch on each call, and only when the plan workout, the
            // exercises and an idle state are all present.
            if (!canShowData()) return;
            sections = new ArrayList<>();

            // Instructions get their own headerless section, and only when the text is non-empty.
            if (StringUtils.stringNotNullOrEmpty(planWorkout.getInstructions())) {
                final List<Object> rows = new ArrayList<>();
                rows.add(new HashMap<String, Object>() {{
                    put("type", PlanWorkoutInstructionsCellView.class);
                    put("instructions", planWorkout.getInstructions());
                }});
                sections.add(new HashMap<String, Object>() {{
                    put("rows", rows);
                }});
            }

            if (PlanWorkoutScoringCellView.shouldShow(planWorkout)) {
                final List<Object> rows = new ArrayList<>();
                rows.add(new HashMap<String, Object>() {{
                    put("type", PlanWorkoutScoringCellView.class);
                    put("planWorkout", planWorkout);
                }});
                sections.add(new HashMap<String, Object>() {{
                    put("rows", rows);
                }});
            }

            // Each block gets one section with a header row. A block with no exercises still
            // produces a header over an empty row list.
            for (final PlanWorkoutBlock block : planWorkout.getBlocks()) {
                final List<Object> rows = new ArrayList<>();
                for (final PlanWorkoutBlockExercise blockExercise : block.getExercises()) {
                    rows.add(new HashMap<String, Object>() {{
                        put("type", PlanWorkoutBlockExerciseCellView.class);
                        put("planWorkoutBlock", block);
                        put("planWorkoutBlockExercise", blockExercise);
                        // Null when that exercise was not among the loaded results; the cell
                        // receives the null value as it is.
                        put("exercise", exercises.get(blockExercise.getExerciseId()));
                        // The tap target carries the id as a string; for example, exercise id 42
                        // gives value "42".
                        put("tap", new HashMap<String, Object>() {{
                            put("action", "view");
                            put("type", "exercise");
                            put("value", "" + blockExercise.getExerciseId());
                        }});
                    }});
                }
                sections.add(new HashMap<String, Object>() {{
                    put("header", new HashMap<String, Object>() {{
                        put("type", PlanWorkoutBlockHeaderView.class);
                        put("planWorkoutBlock", block);
                    }});
                    put("rows", rows);
                }});
            }

            notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            return planWorkout != null && exercises != null && !isLoading();
        }
    }
}
