/*
 * Loads one logged workout through UserWorkoutDataSource and shows it in a sticky-header list.
 * Once it has loaded, the title becomes the workout's name, and the owner's header is shown only
 * when the workout belongs to someone other than the current user. The Notes item edits the notes
 * in a dialog and saves the workout through the data source. The Edit item, added only when the
 * settings allow editing workouts, opens LogWorkoutFragment with this workout's id. When the view
 * is rebuilt, a data source that already has its data is reattached rather than loaded again.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import android.app.AlertDialog;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A logged workout's summary: stats, scoring, each exercise with its sets and totals, and notes.
 * An exercise header folds its sets. The notes can be changed and saved; the workout can be opened
 * in the logger to change its sets.
 */
public class UserWorkoutFragment extends ContentFragment {

    private static final String TAG = UserWorkoutFragment.class.getSimpleName();

    @PIArg(nonNull = true, required = true)
    private Long userId;
    @PIArg(nonNull = true, required = true)
    private Long userWorkoutId;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mTitle = getString(R.string.workout_summary);
        mLayout = R.layout.fragment_workouts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The text shown when the list has nothing to show.
        emptyTextView.setText(R.string.workout_not_found);

        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            // Rows come from the data source for userWorkoutId, and updateMainUi fills the title
            // and the header once the data source can show data.
            adapter = new UserWorkoutDataSource(listView.getContext(), this, this, userWorkoutId);
            listView.setAdapter(adapter);
        }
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (getMainActivity().isDrawerOpen()) return;

        menu.add(Menu.NONE, R.id.editNotes, Menu.NONE, getString(R.string.notes))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (Settings.getInstance().getAllowEditingWorkouts()) {
            menu.add(Menu.NONE, R.id.editWorkout, Menu.NONE, getString(R.string.edit))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // Runs only once the data has loaded and the view exists, because both the name and the
        // user come from the loaded workout.
        if (adapter != null && adapter.canShowData() && userMnemonicView != null) {
            mTitle = getAdapter().getUserWorkout().getName();
            getActionBar().setTitle(mTitle);
            // Compared as int values rather than as Long objects, so two equal ids held in
            // distinct boxes still match.
            boolean shouldHideUser = userId.intValue() == User.currentUser().getUserId().intValue();
            userMnemonicView.setVisibility(shouldHideUser ? View.GONE : View.VISIBLE);
            userMnemonicView.setUser(getAdapter().getUser());
        }
    }

    @Override
    public void selected(String action, String type, String value) {
        if (action.equals("toggle") && type.equals("section")) {
            // value is the section's numeric id.
            getAdapter().toggleSectionVisibility(Long.valueOf(value));
            return;
        }
        super.selected(action, type, value);
    }

    @PIMenuMethod
    private void onMenuItemClickEditNotes() {
        // The dialog needs the loaded workout, so before it has loaded the item does nothing.
        if (!getAdapter().canShowData()) return;
        final UserWorkout userWorkout = getAdapter().getUserWorkout();

        final EditText notesText = new EditText(getActivity());
        notesText.setText(userWorkout.getNotes());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notes)
                .setView(notesText)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loaded object changes only when Save is pressed; Cancel leaves its
                        // notes as they were.
                        userWorkout.setNotes(notesText.getText().toString());
                        saveWorkout();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the workout in the logger, without a date, so it is edited in place.
     */
    @PIMenuMethod
    private void onMenuItemClickEditWorkout() {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        // With only userWorkoutId set, LogWorkoutFragment's initDataSource builds a USER_WORKOUT
        // data source for this workout.
        args.putLong("userWorkoutId", userWorkoutId);
        replaceFragment(LogWorkoutFragment.class, args, true, getString(R.string.tag_log_workout));
    }

    private void saveWorkout() {
        setShowLoad(true);
        // Only failure is handled here. On success the screen stays as it is, with the notes
        // already set on the workout.
        getAdapter().saveWorkout().fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                if (getMainActivity() != null) {
                    getMainActivity().getDialogModule().makeDialog(getString(R.string.alert_save_workout_failed), null);
                }
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                setShowLoad(false);
            }
        });
    }

    private UserWorkoutDataSource getAdapter() {
        // onViewCreated sets adapter to a UserWorkoutDataSource, unless a data source from an
        // earlier view is kept.
        return (UserWorkoutDataSource) adapter;
    }
}
