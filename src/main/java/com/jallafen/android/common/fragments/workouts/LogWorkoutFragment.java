/*
 * Builds a LogWorkoutDataSource from one of three sets of arguments, shows its form in a
 * sticky-header list, and edits that same form object in place. Exercises are added from a picker,
 * deleted from the list, and their sets are entered in a dialog, while the score fields report
 * their changes as messages. Each edit sets changed. Saving sends the form as JSON to create or
 * update a workout; on success it sets saved and removes the stored in-progress form. A pause
 * after an unsaved change stores the form as in progress. In the set dialog, distances are kept in
 * feet and weights in stored units, and both are converted to and from the user's display units.
 */
package com.jallafen.android.common.fragments.workouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jallafen.android.common.R;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.formstrategies.UserWorkoutExerciseDescriptionStrategy;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.DSEditText;
import com.jallafen.android.common.views.log.LogWorkoutScoreView;
import com.jallafen.android.common.views.log.TableTimerHeaderView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

import androidx.fragment.app.FragmentManager;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The workout logger: the exercises of a plan workout, a copy of a logged workout, a logged
 * workout being edited, or a resumed or empty form; with the total and rest timers and the score.
 * Saving creates or updates the workout; leaving with unsaved entries keeps the form for later.
 */
public class LogWorkoutFragment extends ContentFragment implements MessageDelegate {

    private static final String TAG = LogWorkoutFragment.class.getSimpleName();

    /**
     * All five arguments are optional. initDataSource uses workoutForm first, then planWorkoutId,
     * and otherwise loads the logged workout by userWorkoutId.
     */
    @PIArg
    private Long userId;
    @PIArg
    private DateTime date;
    @PIArg
    private Long planWorkoutId;
    @PIArg
    private Long userWorkoutId;
    @PIArg
    private UserWorkoutFormObject workoutForm;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private TableTimerHeaderView timerHeaderView;
    @PIView
    private LogWorkoutScoreView scoreView;

    /**
     * The form the timer header and score view were last bound to. It is compared by identity, so
     * they are rebound only when the data source produces a different form object.
     */
    private UserWorkoutFormObject shownForm;
    /**
     * Set by every edit and by a resumed form. While saved is still false, it makes onPause store
     * the form.
     */
    private boolean changed = false;
    /**
     * Set only once a save succeeds, so the pause that follows leaving the screen does not store
     * the saved form again.
     */
    private boolean saved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // A form handed in with entries is a resumed one; a new custom form is empty.
        changed = workoutForm != null && !workoutForm.getBlocks().isEmpty();

        mTitle = getString(R.string.log_workout);
        mLayout = R.layout.fragment_log_workout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(R.string.no_exercises_in_workout);
        timerHeaderView.setMessageDelegate(this);
        scoreView.setMessageDelegate(this);
        // A newly built view's timer and score views are not bound yet. Clearing this lets
        // updateMainUi bind them to the current form.
        shownForm = null;

        // A data source that survived with its data is reattached rather than rebuilt, so the
        // edits held in its form stay.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();
        getMainActivity().hideBottomBar();

        // Reports a screenView event named after this class to Tag Manager on every resume.
        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsaved entries are kept; the dashboard offers to resume them.
        UserWorkoutFormObject form = getWorkoutForm();
        // Before the data source exists the form is null, and nothing is stored.
        if (form != null && changed && !saved) {
            LogWorkoutDataSource.saveUserWorkoutForm(form);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the timer header is cleaned up while the view still
        // exists.
        timerHeaderView.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // No items are added while the navigation drawer is open.
        if (getMainActivity().isDrawerOpen()) return;

        menu.add(Menu.NONE, R.id.addExercise, Menu.NONE, getString(R.string.add_exercise))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(Menu.NONE, R.id.saveWorkout, Menu.NONE, getString(R.string.save))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Routes clicks on these items to the @PIMenuMethod methods of this fragment.
        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // The timers and the score fields are set up once for each form the data source builds.
        UserWorkoutFormObject form = getWorkoutForm();
        // timerHeaderView is null when this runs without a view, and binding is skipped then.
        if (form != null && form != shownForm && timerHeaderView != null) {
            shownForm = form;
            timerHeaderView.setWorkoutForm(form);
            scoreView.setWorkoutForm(form);
        }
    }

    @Override
    public void selected(String action, String type, String value) {
        // value holds two indexes joined by a colon, block first. For example, "2:0" means block
        // 2, exercise 0, and both index the form's lists in showSetsDialog.
        if (type.equals("exercise") && (action.equals("log") || action.equals("delete"))) {
            String[] indexes = value.split(":");
            int block = Integer.parseInt(indexes[0]);
            int exercise = Integer.parseInt(indexes[1]);
            if (action.equals("log")) {
                showSetsDialog(block, exercise);
            } else {
                // A deletion counts as an edit that onPause must keep.
                changed = true;
                getAdapter().removeExercise(block, exercise);
            }
        } else if (action.equals("toggle") && type.equals("section")) {
            // For a section toggle, value is the section's numeric id.
            getAdapter().toggleSectionVisibility(Long.valueOf(value));
        } else {
            super.selected(action, type, value);
        }
    }

    @Override
    public void handleMessage(String message, Object data) {
        // The score fields report {propName, newValue}; propName names the form's field.
        if (message.equals("updatedNumberValue") || message.equals("updatedToggleValue")) {
            Map values = (Map) data;
            getWorkoutForm().set((String) values.get("propName"), values.get("newValue"));
            changed = true;
        }
    }

    @PIMenuMethod
    private void onMenuItemClickSaveWorkout() {
        final UserWorkoutFormObject form = getWorkoutForm();
        // There is nothing to save until the data source has built a form.
        if (form == null) return;

        // Stopping the clocks writes the elapsed time into the form.
        timerHeaderView.pause();

        JSONObject params = new JSONObject();
        params.put("workout", form.toJson());
        // An id above zero updates that logged workout; otherwise a new one is created. For
        // example, id 57 sends an update for workout 57, while id 0 creates a workout.
        Promise promise = form.getUserWorkoutId() > 0 ? UserWorkout.update(form.getUserWorkoutId(), params) : UserWorkout.create(params);

        setShowLoad(true);
        promise.done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // Set before leaving, so the onPause that runs as the screen is popped does not
                // store the form again.
                saved = true;
                LogWorkoutDataSource.removeSavedInProgressUserWorkoutForm();
                // Back to the dashboard, which loads the day's workouts again.
                if (getActivity() != null) {
                    // A null name with the inclusive flag pops every entry on the back stack,
                    // including the chooser screens before this one.
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                // The activity can be gone by the time the request fails, and then no dialog is
                // shown.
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

    @PIMenuMethod
    private void onMenuItemClickAddExercise() {
        if (getWorkoutForm() == null) return;

        setShowLoad(true);
        // PriorityCache accepts a cached exercise list ahead of a fresh one.
        Exercise.index(null, Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // Skipped if the fragment has left its activity while the list was loading.
                if (getActivity() != null) {
                    showExercisePicker((List<Exercise>) ((Api.ApiResponse) result).getResult());
                }
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                setShowLoad(false);
            }
        });
    }

    private void showExercisePicker(final List<Exercise> exercises) {
        String[] names = new String[exercises.size()];
        // checked shares indexes with names and exercises, and the listener keeps it in step with
        // the ticks in the dialog.
        final boolean[] checked = new boolean[exercises.size()];
        for (int i = 0; i < exercises.size(); i++) {
            names[i] = exercises.get(i).getName();
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_exercise)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> ids = new ArrayList<String>();
                        for (int i = 0; i < exercises.size(); i++) {
                            // The ticked exercises' ids go to the data source as strings, in the
                            // picker's order.
                            if (checked[i]) ids.add("" + exercises.get(i).getExerciseId());
                        }
                        changed = true;
                        getAdapter().addExercises(ids);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * One row of inputs per set, for the exercise's fields, in the user's units; Done writes them
     * into the exercise's form.
     */
    private void showSetsDialog(int block, int exercise) {
        // block and exercise come from selected. The dialog reads and writes this exercise form
        // directly, not a copy.
        final UserWorkoutBlockExerciseForm exerciseForm = getWorkoutForm().getBlocks().get(block).getExercises().get(exercise);
        final Context context = getActivity();
        // Holds one input array per set row, in row order. Done reads them back in the same order,
        // and the suggestion button rebuilds them.
        final List<DSEditText[]> rows = new ArrayList<DSEditText[]>();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout rowsView = new LinearLayout(context);
        rowsView.setOrientation(LinearLayout.VERTICAL);

        // The suggestion button appears only when the form has a suggested "sets" value.
        if (exerciseForm.getSuggestedValues().get("sets") != null) {
            Button suggestButton = new Button(context);
            suggestButton.setText(UserWorkoutExerciseDescriptionStrategy.suggestionSummary(exerciseForm));
            suggestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the sets in the form with the suggested ones, then rebuilds every
                    // row so the inputs show the new values.
                    exerciseForm.useSuggestedValues();
                    rows.clear();
                    rowsView.removeAllViews();
                    for (UserWorkoutBlockExerciseSetForm setForm : exerciseForm.getSetForms()) {
                        addSetRow(rowsView, rows, exerciseForm, setForm);
                    }
                }
            });
            content.addView(suggestButton);
        }

        content.addView(rowsView);
        for (UserWorkoutBlockExerciseSetForm setForm : exerciseForm.getSetForms()) {
            addSetRow(rowsView, rows, exerciseForm, setForm);
        }
        // An exercise with no sets still opens with one empty row to fill in.
        if (rows.isEmpty()) {
            addSetRow(rowsView, rows, exerciseForm, exerciseForm.newSetForm());
        }

        Button addSetButton = new Button(context);
        addSetButton.setText(R.string.add_set);
        addSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSetRow(rowsView, rows, exerciseForm, exerciseForm.newSetForm());
            }
        });
        content.addView(addSetButton);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);

        new AlertDialog.Builder(context)
                .setTitle(exerciseForm.getName())
                .setView(scrollView)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All rows are read into new set forms first, and then they replace the
                        // exercise's earlier sets in one step.
                        List<UserWorkoutBlockExerciseSetForm> setForms = new ArrayList<UserWorkoutBlockExerciseSetForm>();
                        for (DSEditText[] inputs : rows) {
                            setForms.add(readSetRow(exerciseForm, inputs));
                        }
                        exerciseForm.getSetForms().clear();
                        exerciseForm.getSetForms().addAll(setForms);
                        changed = true;
                        // Rebuilds the list's rows so the exercise shows its new sets.
                        getAdapter().generateViewModel();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addSetRow(LinearLayout rowsView, List<DSEditText[]> rows, UserWorkoutBlockExerciseForm exerciseForm,
                           UserWorkoutBlockExerciseSetForm setForm) {
        Context context = rowsView.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView setLabel = new TextView(context);
        // Numbered from the rows already added, so the third row added reads as set 3.
        setLabel.setText(getString(R.string.set_number, rows.size() + 1));
        row.addView(setLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        List<String> fields = exerciseForm.getFields();
        // The inputs follow the order of getFields, and readSetRow relies on that order to match
        // each input to its field.
        DSEditText[] inputs = new DSEditText[fields.size()];
        String unit = setForm.getDistanceMeasurement();
        for (int i = 0; i < fields.size(); i++) {
            DSEditText input = new DSEditText(context);
            String field = fields.get(i);
            if (field.equals("reps")) {
                input.setLabel("reps");
                // A value of zero or less shows as an empty input rather than 0. The same holds
                // for weight, time and distance.
                input.setInputText(setForm.getRepNumber() > 0 ? "" + setForm.getRepNumber() : "");
            } else if (field.equals("weight")) {
                input.setAsDecimal();
                input.setLabel(MetricConversionStrategy.displayWeightUnit(2.0));
                input.setInputText(setForm.getWeight() > 0 ? MetricConversionStrategy.displayWeightValue(setForm.getWeight()) : "");
            } else if (field.equals("time")) {
                input.setLabel("sec");
                // Seconds are rounded to whole numbers for display, so 45.6 shows as 46.
                input.setInputText(setForm.getExerciseSetTime() > 0 ? "" + Math.round(setForm.getExerciseSetTime()) : "");
            } else if (field.equals("distance")) {
                input.setAsDecimal();
                input.setLabel(MetricConversionStrategy.displayDistanceUnit(unit));
                // Feet are turned into display units and shown with at most two decimals. At 0.5
                // units per foot, 3 feet shows as 1.5.
                input.setInputText(setForm.getDistance() > 0 ? new DecimalFormat("#.##").format(setForm.getDistance() * feetToDisplay(unit)) : "");
            }
            // Each input gets weight 1 and zero width, so the inputs share the row's remaining
            // width equally.
            row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            inputs[i] = input;
        }

        rowsView.addView(row);
        rows.add(inputs);
    }

    private UserWorkoutBlockExerciseSetForm readSetRow(UserWorkoutBlockExerciseForm exerciseForm, DSEditText[] inputs) {
        UserWorkoutBlockExerciseSetForm setForm = exerciseForm.newSetForm();
        for (int i = 0; i < inputs.length; i++) {
            String field = exerciseForm.getFields().get(i);
            // Commas are dropped before parsing, so "1,250" reads as 1250. An empty field, or text
            // that does not parse, reads as 0.
            double value = NumberUtils.toDouble(inputs[i].getInputText().replace(",", ""), 0);
            if (field.equals("reps")) {
                // Reps are truncated, so 8.7 becomes 8.
                setForm.setRepNumber((int) value);
            } else if (field.equals("weight")) {
                setForm.setWeight(MetricConversionStrategy.convertDisplayWeightNumber(value));
            } else if (field.equals("time")) {
                setForm.setExerciseSetTime(value);
            } else if (field.equals("distance")) {
                // Converts display units back to feet, the inverse of the conversion in addSetRow.
                // At 0.5 units per foot, an entry of 3 stores 6 feet.
                setForm.setDistance(value / feetToDisplay(setForm.getDistanceMeasurement()));
            }
        }
        return setForm;
    }

    /**
     * Display units per foot, as MetricConversionStrategy shows distances (feet for an unknown unit).
     */
    private static double feetToDisplay(String unit) {
        // The metric conversion is used only for a current user set to metric; with no current
        // user the imperial one is used.
        User user = User.currentUser();
        double perFoot = (user != null && user.getUsesMetric())
                ? MetricConversionStrategy.displayDistanceValueMetric(1.0, unit)
                : MetricConversionStrategy.displayDistanceValueImperial(1.0, unit);
        // A factor of zero or less falls back to 1, so readSetRow never divides by zero and the
        // value passes through unchanged.
        return perFoot > 0 ? perFoot : 1.0;
    }

    private LogWorkoutDataSource getAdapter() {
        // The cast holds as long as adapter was set by initDataSource or kept from an earlier view
        // of this fragment.
        return (LogWorkoutDataSource) adapter;
    }

    private UserWorkoutFormObject getWorkoutForm() {
        // Null until initDataSource has created the data source.
        return adapter == null ? null : getAdapter().workoutForm;
    }

    protected void initDataSource() {
        Context context = listView.getContext();
        // A form that was handed in is shown as it is. Otherwise the data source loads a plan
        // workout by planWorkoutId or, failing that, a logged workout by userWorkoutId, each for
        // userId and date.
        if (workoutForm != null) {
            adapter = new LogWorkoutDataSource(context, this, this, workoutForm);
        } else if (planWorkoutId != null) {
            adapter = new LogWorkoutDataSource(context, this, this, userId, date, planWorkoutId, LogWorkoutDataSource.ObjectType.PLAN_WORKOUT);
        } else {
            adapter = new LogWorkoutDataSource(context, this, this, userId, date, userWorkoutId, LogWorkoutDataSource.ObjectType.USER_WORKOUT);
        }
        // This runs only when no usable data source exists, so any earlier one is replaced.
        listView.setAdapter(adapter);
    }
}
