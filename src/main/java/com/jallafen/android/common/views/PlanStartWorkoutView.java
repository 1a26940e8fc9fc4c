/*
 * Shows a spinner that lists each workout of a plan and remembers which one is chosen, so callers
 * can read its id. The inner adapter groups workouts by group id and sorts each group by sort
 * order. It then orders the groups by the sort order of each group's first workout, and flattens
 * everything into maps that hold an "id" and a "text" label. The spinner setup builds that adapter
 * from mPlan and starts the selection at the first entry. Each later spinner selection replaces
 * that choice, and getSelectedWorkoutId reads its "id".
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.PlanWorkout;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanStartWorkoutView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "PlanStartWorkoutsView";

    protected Plan mPlan;
    @PIView
    private Spinner spinnerView;

    /**
     * Map for the entry currently chosen in the spinner, holding "id" and "text" keys. It starts
     * as the first entry and is replaced on every selection.
     */
    protected Map selectedWorkout;

    public PlanStartWorkoutView(Context context, Plan plan) {
        super(context);
        // Assigned before setupUI so the plan is in place when the annotated spinner setup builds
        // its adapter from it.
        mPlan = plan;
        setupUI(context);
    }

    public PlanStartWorkoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartWorkoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_workout);
    }

    @PIMethod
    private void setupSpinnerView(Spinner spinner) {
        PlanStartWorkoutsAdapter planStartWorkoutsAdapter =
                new PlanStartWorkoutsAdapter(mPlan, getContext());
        spinner.setAdapter(planStartWorkoutsAdapter);
        spinner.setOnItemSelectedListener(this);
        // The plan needs at least one workout here, because getItem(0) on an empty list throws
        // IndexOutOfBoundsException.
        selectedWorkout = (Map) planStartWorkoutsAdapter.getItem(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The spinner position indexes straight into the adapter's flattened list, so position 3
        // is the fourth label shown.
        selectedWorkout = (Map) spinnerView.getAdapter().getItem(position);
    }

    public Long getSelectedWorkoutId() {
        // Returns 0L before any entry is held. Otherwise it returns whatever was stored under "id"
        // for the chosen workout.
        if (selectedWorkout == null) return 0L;
        return (Long) selectedWorkout.get("id");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Holds one map per workout, in display order. Both view methods read the "text" key, and the
     * enclosing view reads "id".
     */
    private class PlanStartWorkoutsAdapter extends BaseAdapter {

        protected List weeks;

        public PlanStartWorkoutsAdapter(Plan plan, Context context) {
            // Keys are the group id's int value. Each workout needs a non-null group id, since
            // intValue() is called on it.
            Map workoutsByWeek = new HashMap();
            for (PlanWorkout planWorkout : plan.getWorkouts()) {
                Long group = planWorkout.getGroupId();
                if (workoutsByWeek.get(group.intValue()) == null) {
                    workoutsByWeek.put(group.intValue(), new ArrayList<PlanWorkout>());
                }
                ((List) workoutsByWeek.get(group.intValue())).add(planWorkout);
            }

            // Sorts each group's workouts in place by ascending sort order, which sets their "Day"
            // numbers.
            for (Integer week : (Set<Integer>) workoutsByWeek.keySet()) {
                Collections.sort(((List) workoutsByWeek.get(week)),
                    new Comparator<PlanWorkout>() {
                        @Override
                        public int compare(PlanWorkout planWorkout1, PlanWorkout planWorkout2) {
                            return planWorkout1.getSortOrder().compareTo(
                                    planWorkout2.getSortOrder());
                        }
                    });
            }

            List weeksList = new ArrayList(workoutsByWeek.values());
            // Orders groups by the sort order of their first workout, so that becomes the "Week"
            // order. For example, a group whose workouts have orders [5, 6] comes after one with
            // [1, 2]. Groups are never empty, because each list is created only when a workout is
            // added to it.
            Collections.sort(weeksList, new Comparator<List>() {
                @Override
                public int compare(List week1, List week2) {
                    PlanWorkout w1 = (PlanWorkout) week1.get(0);
                    PlanWorkout w2 = (PlanWorkout) week2.get(0);
                    if (w1 == null || w2 == null)
                        return 0;
                    return (w1.getSortOrder().compareTo(w2.getSortOrder()));
                }
            });

            List workoutMapList = new ArrayList();

            // i is the group's place in week order and day is the workout's place inside its
            // group. The third workout named "Legs" in the second group is labelled "Week 2, Day
            // 3: Legs".
            for (int i = 0; i < weeksList.size(); i++) {
                List week = (List) weeksList.get(i);
                for (int day = 0; day < week.size(); day++) {
                    PlanWorkout planWorkout = (PlanWorkout) week.get(day);
                    final String text = "Week "
                            + (i + 1)
                            + ", Day "
                            + (day + 1)
                            + ": "
                            + planWorkout.getName();

                    final PlanWorkout workout = planWorkout;
                    // Anonymous HashMap subclass filled in its initializer. It captures the final
                    // copies of the workout and label made above.
                    workoutMapList.add(new HashMap<String, Object>() {{
                        put("id", workout.getPlanWorkoutId());
                        put("text", text);
                    }});
                }
            }
            weeks = workoutMapList;
        }

        @Override
        public int getCount() {
            return weeks.size();
        }

        @Override
        public Object getItem(int position) {
            return weeks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so selection handling relies on position and never on this
            // id.
            return 0;
        }

        /**
         * Reuses a recycled row when one is given. The layout's root is cast to TextView to set
         * the label.
         */
        public View getDropDownView(int position, View oldView, ViewGroup parent) {
            View view;
            if (oldView != null) {
                view = oldView;
            } else {
                Context context = parent.getContext();
                view = LayoutInflater.from(context).inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            String text = (String) ((Map) getItem(position)).get("text");
            ((TextView) view).setText(text);
            return view;
        }

        public View getView(int position, View oldView, ViewGroup parent) {

            View view;

            // Inflates a fresh row on every call and ignores oldView. The root of the platform
            // item layout is cast to TextView.
            view = inflate(parent.getContext(),
                    android.R.layout.simple_spinner_item, null);

            String text = (String) ((Map) getItem(position)).get("text");
            ((TextView) view).setText(text);

            return view;

        }
    }
}
