/*
 * Fills two text views with fixed HTML-styled messages: a coloured warning that other workouts are
 * scheduled, and a prompt to pick the plans to keep.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.models.Plan;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanStartWarningView extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = PlanStartWarningView.class
            .getSimpleName();

    protected Plan mPlan;

    public PlanStartWarningView(Context context, Plan plan) {
        super(context);

        this.mPlan = plan;
        setupUI(context);
    }

    public PlanStartWarningView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    public PlanStartWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_start_warning);
    }

    @PIMethod
    private void setupWarningTextView(TextView view) {
        // Html.fromHtml turns the tags into styling spans. BufferType.SPANNABLE stores the text as
        // a Spannable, so those spans can be changed in place later.
        view.setText(Html
                .fromHtml("<font color='#EF3333'><strong>WARNING:</strong></font> <span color='#333333'>Other Workouts Scheduled</span>"),
                TextView.BufferType.SPANNABLE);
    }

    @PIMethod
    private void setupSelectTextView(TextView view) {
        // Only the word KEEP is bold; the rest takes the font tag's colour.
        view.setText(
                Html.fromHtml("<font color='#333333'>Select the workout plan(s) you want to <strong>KEEP</strong> following:</span>"),
                TextView.BufferType.SPANNABLE);
    }

}
