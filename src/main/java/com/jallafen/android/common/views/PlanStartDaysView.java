/*
 * Shows a plan's name, its recommended number of training days, and seven weekday checkboxes
 * pre-checked from the plan's day indices, and collects the checked day names. Every checkbox
 * reports to onCheckedChanged, which keeps mDays in step with the boxes. As a result, getDays
 * reflects the current ticks as weekday labels rather than indices. The plan is stored before
 * setupUI so it is in place for the setup methods, which read it.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedCheckBox;
import com.lorretor.android.widgets.TypefacedTextView;

import java.util.ArrayList;
import java.util.List;

public class PlanStartDaysView extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartDaysView.class.getSimpleName();

    protected Plan mPlan;
    /**
     * Labels of the checked boxes, such as "Monday", in the order they were ticked, with no
     * duplicates.
     */
    protected ArrayList<String> mDays = new ArrayList();

    public PlanStartDaysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanStartDaysView(Context context, Plan plan) {
        super(context);

        this.mPlan = plan;
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_days);
    }

    @PIMethod
    private void setupRecommendedDays(TypefacedTextView view) {
        // Counts the plan's day entries; a plan with days 1, 3 and 5 shows "Recommended: 3 days
        // per week".
        view.setText(String.format("Recommended: %s days per week", mPlan
                .getDays().size()));
    }

    @PIMethod
    private void setupPlanName(TypefacedTextView view) {
        view.setFontName(getContext().getResources().getString(R.string.font_roboto_regular), Typeface.BOLD);
        view.setText(mPlan.getName());
    }

    // Plan days are indexed from 0 (Sunday) to 6 (Saturday)
    @PIMethod
    private void setupSunday(TypefacedCheckBox view) {
        // The listener is attached before setChecked, so a box pre-checked from the plan fires
        // onCheckedChanged and its label lands in mDays at once. Reversing the two lines would
        // leave mDays empty until the user touches a box.
        view.setOnCheckedChangeListener(this);
        view.setText("Sunday");
        view.setChecked(mPlan.getDays().contains(0));
    }

    @PIMethod
    private void setupMonday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Monday");
        view.setChecked(mPlan.getDays().contains(1));
    }

    @PIMethod
    private void setupTuesday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Tuesday");
        view.setChecked(mPlan.getDays().contains(2));
    }

    @PIMethod
    private void setupWednesday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Wednesday");
        view.setChecked(mPlan.getDays().contains(3));
    }

    @PIMethod
    private void setupThursday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Thursday");
        view.setChecked(mPlan.getDays().contains(4));
    }

    @PIMethod
    private void setupFriday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Friday");
        view.setChecked(mPlan.getDays().contains(5));
    }

    @PIMethod
    private void setupSaturday(TypefacedCheckBox view) {
        view.setOnCheckedChangeListener(this);
        view.setText("Saturday");
        view.setChecked(mPlan.getDays().contains(6));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box label is the key, so changing a label's text changes what getDays returns.
        String day = buttonView.getText() + "";

        // The contains check stops a repeated checked event from adding a second copy; removing a
        // name that is absent does nothing.
        if (isChecked && !mDays.contains(day)) {
            mDays.add(day);
        } else if (!isChecked) {
            mDays.remove(day);
        }
    }

    /**
     * Returns the live list, not a copy, so later ticks show up in it.
     */
    public List<String> getDays() {
        return mDays;
    }
}
