/*
 * Wraps a single reminder checkbox and records whether it is ticked, so callers can read the state
 * through getSelection.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedCheckBox;

public class PlanStartReminderView extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartReminderView.class
            .getSimpleName();

    /**
     * Starts false and changes only through onCheckedChanged, so it mirrors the box only once the
     * listener is attached.
     */
    protected Boolean selection = false;

    public PlanStartReminderView(Context context, Plan plan) {
        super(context);

        setupUI(context);
    }

    public PlanStartReminderView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater
                .inflate(this, context, R.layout.view_plan_start_reminder);
    }

    @PIMethod
    private void setupCheckboxView(TypefacedCheckBox view) {
        // Without this listener, selection would never leave its initial false.
        view.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.selection = isChecked;
    }

    /**
     * Returns the boxed flag. It cannot be null, because it starts as false and is only ever
     * assigned primitive booleans.
     */
    public Boolean getSelection() {
        return this.selection;
    }
}
