/*
 * Two-button yes/no control for one boolean form property. updateMainUi checks the button that
 * matches the data value. Any change in which button is checked goes to the message delegate as
 * updatedToggleValue, with the property name and whether the true button is checked.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class LogWorkoutScoreToggleView extends LogWorkoutScoreValueView implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = LogWorkoutScoreToggleView.class.getSimpleName();

    @PIView
    private SegmentedGroup segmentedGroupView;
    @PIView
    private RadioButton trueButtonView;
    @PIView
    private RadioButton falseButtonView;

    private String propName = "";

    public LogWorkoutScoreToggleView(Context context) {
        super(context);
    }

    public LogWorkoutScoreToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogWorkoutScoreToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_score_toggle);

        // - Note: The listener is attached here, without a PIMethod associated
        this.segmentedGroupView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void updateMainUi() {
        // Assigned before the buttons change, since checking a button here can fire
        // onCheckedChanged, which reads propName.
        this.propName = (String) data.get("propName");

        Boolean newValue = (Boolean) data.get("value");
        // A null value leaves both buttons as they are.
        if (newValue != null) {
            trueButtonView.setChecked(newValue);
            falseButtonView.setChecked(!newValue);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup aSegmentedGroup, int checkedId) {
        // Reads the true button rather than checkedId, so selecting the false button reports
        // false.
        final Boolean newValue = trueButtonView.isChecked();

        notifyMessageDelegate("updatedToggleValue", new HashMap<String, Object>() {{
            put("propName", propName);
            put("newValue", newValue);
        }});
    }

}
