/*
 * Renders one existing user plan as a checkbox labelled with the plan name and its abbreviated
 * workout days, and forwards each tick to a selection delegate. The delegate is held through a
 * WeakReference, so this view never keeps it alive and skips the notification once it is gone. The
 * checked state is kept in selection, while the delegate only learns that the plan with this id
 * was toggled.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.UserPlan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedCheckBox;
import com.google.common.base.Joiner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanStartPlanView extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartPlanView.class.getSimpleName();

    // Selection delegate for view
    private WeakReference<ScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;

    protected Boolean selection = false;

    private UserPlan userPlan;
    private Plan workoutPlan;

    public PlanStartPlanView(Context context, UserPlan userPlan,
                             Plan workoutPlan, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate) {
        super(context);

        selectionDelegateRef = new WeakReference<ScreenDataSourceAdapter.SelectionDelegate>(selectionDelegate);

        this.userPlan = userPlan;
        this.workoutPlan = workoutPlan;

        setupUI(context);
    }

    public PlanStartPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_plan);
    }

    @PIMethod
    private void setupCheckboxView(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);

        String workoutDaysString = workoutDaysForUserPlan(userPlan);

        // Gives a label of the plan name followed by something like " - M, W, F"; with no
        // recognised days it ends in " - ".
        view.setText(workoutPlan.getName() + " - " + workoutDaysString);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.selection = isChecked;

        if (getSelectionDelegate() != null) {
            // The call carries no checked state, so the delegate has to track the toggle itself.
            // The id becomes a string by appending an empty string.
            getSelectionDelegate().selected("toggle", "plan",
                    this.userPlan.getUserPlanId() + "");
        }
    }

    protected ScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    private String workoutDaysForUserPlan(final UserPlan userPlan) {
        // Lookup is exact and case-sensitive: only lowercase full day names map, and anything else
        // is dropped.
        final Map daysMap = new HashMap<String, String>() {
            {
                put("monday", "M");
                put("tuesday", "T");
                put("wednesday", "W");
                put("thursday", "Th");
                put("friday", "F");
                put("saturday", "Sa");
                put("sunday", "Su");
            }
        };

        final List workoutDaysList = new ArrayList();

        // Output keeps the order of getWorkoutDays; for example "friday", "Monday", "monday" gives
        // "F, M" because "Monday" has no key.
        for (String day : userPlan.getWorkoutDays()) {
            if (daysMap.get(day) != null)
                workoutDaysList.add(daysMap.get(day));
        }

        return Joiner.on(", ").join(workoutDaysList);
    }
}
