/*
 * Inflates a static header layout for the reps section and keeps the given plan in mPlan; it binds
 * no views and handles no input.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanStartRepsHeaderView extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartRepsHeaderView.class
            .getSimpleName();

    /**
     * Set only by the plan constructor; the XML constructors leave it null.
     */
    protected Plan mPlan;

    public PlanStartRepsHeaderView(Context context, Plan plan) {
        super(context);

        this.mPlan = plan;
        setupUI(context);
    }

    public PlanStartRepsHeaderView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartRepsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context,
                R.layout.view_plan_start_reps_header);
    }

}
