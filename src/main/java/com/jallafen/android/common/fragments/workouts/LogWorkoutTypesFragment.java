/*
 * Shows a fixed single-section list of three choices and turns a tap on one into the next screen.
 * The scheduled and recent choices open their list screens with the user and date, while the
 * custom choice goes straight to the logger with a new empty form for them. The inner data source
 * builds its rows from string resources without loading anything, so it reports that it can always
 * show data.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.UserMnemonicView;
import com.jallafen.android.common.views.log.LogWorkoutTypesTypeCellView;
import com.jallafen.android.common.views.log.LogWorkoutTypesTypeCellView.WorkoutTypeChoice;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Chooses what to log for a user on a date: a scheduled workout, a recent one again, or a custom
 * (empty) workout.
 */
public class LogWorkoutTypesFragment extends ContentFragment {

    private static final String TAG = LogWorkoutTypesFragment.class.getSimpleName();

    @PIArg(nonNull = true, required = true)
    private DateTime selectedDate;
    @PIArg(nonNull = true, required = true)
    private Long userId;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // Falls back when the date argument is missing.
        if (selectedDate == null) {
            selectedDate = DateUtils.getLenientDay();
        }

        mTitle = getString(R.string.log_workout);
        mLayout = R.layout.fragment_workouts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This screen does not use the user header.
        userMnemonicView.setVisibility(View.GONE);
        adapter = new LogWorkoutTypesDataSource(listView.getContext(), this, this);
        listView.setAdapter(adapter);
        // Built at once, since the rows need nothing loaded.
        adapter.generateViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();
        getMainActivity().hideBottomBar();

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void selected(String action, String type, String value) {
        // Only "view" actions on "type" cells are handled here; all others go to the superclass.
        if (!action.equals("view") || !type.equals("type")) {
            super.selected(action, type, value);
            return;
        }

        Bundle args = new Bundle();
        // These keys match the userId and date arguments of LogWorkoutFragment.
        args.putLong("userId", userId);
        args.putSerializable("date", selectedDate);
        // value must be one of the constant names, such as "RecentWorkout"; any other name makes
        // valueOf throw.
        WorkoutTypeChoice choice = WorkoutTypeChoice.valueOf(value);
        if (choice == WorkoutTypeChoice.ScheduledWorkout) {
            replaceFragment(ScheduledWorkoutsFragment.class, args, true, getString(R.string.tag_select_workout));
        } else if (choice == WorkoutTypeChoice.RecentWorkout) {
            replaceFragment(RecentWorkoutsFragment.class, args, true, getString(R.string.tag_select_workout));
        } else if (choice == WorkoutTypeChoice.CustomWorkout) {
            Bundle formArgs = new Bundle();
            // The custom choice skips the list screens. The new form goes in as workoutForm, which
            // LogWorkoutFragment uses ahead of any ids, and because it is empty it starts out
            // unchanged.
            formArgs.putSerializable("workoutForm", new UserWorkoutFormObject(userId, selectedDate));
            replaceFragment(LogWorkoutFragment.class, formArgs, true, getString(R.string.tag_log_workout));
        }
    }

    /**
     * The fixed list of choices.
     */
    private class LogWorkoutTypesDataSource extends ScreenDataSourceAdapter
            implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

        public LogWorkoutTypesDataSource(Context context, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate) {
            super(context, delegate, selectionDelegate);
        }

        @Override
        protected void generateViewModelDebounced() {
            final List<Object> rows = new ArrayList<>();
            rows.add(row(WorkoutTypeChoice.ScheduledWorkout, R.string.scheduled_workout_choice, R.string.scheduled_workout_choice_subtitle));
            rows.add(row(WorkoutTypeChoice.RecentWorkout, R.string.recent_workout_choice, R.string.recent_workout_choice_subtitle));
            rows.add(row(WorkoutTypeChoice.CustomWorkout, R.string.custom_workout_choice, R.string.custom_workout_choice_subtitle));

            // A single section with no header data holds all three rows.
            sections = new ArrayList<>();
            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});
            notifyDataSetChanged();
        }

        /**
         * Each row map names its cell view class and carries the choice as its id. The title and
         * subtitle are resolved from string resources here.
         */
        private HashMap<String, Object> row(final WorkoutTypeChoice choice, final int title, final int subtitle) {
            return new HashMap<String, Object>() {{
                put("type", LogWorkoutTypesTypeCellView.class);
                put("id", choice);
                put("title", getString(title));
                put("subtitle", getString(subtitle));
                put("showArrow", true);
            }};
        }

        /**
         * Always true, since nothing has to load, so the rows can be shown at once.
         */
        @Override
        public Boolean canShowData() {
            return true;
        }
    }
}
