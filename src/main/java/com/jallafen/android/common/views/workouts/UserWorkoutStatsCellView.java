/*
 * Fills four stat labels from one UserWorkout. Points and calories go through string resources.
 * Total time is turned from seconds into timer text. Weight is split into a value line and a unit
 * line by MetricConversionStrategy.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.formstrategies.MetricConversionStrategy;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

/**
 * A logged workout's totals: points, calories, time and weight, each a value over its caption.
 */
public class UserWorkoutStatsCellView extends ItemView {

    @PIView
    private TextView pointsTextView;
    @PIView
    private TextView caloriesTextView;
    @PIView
    private TextView timeTextView;
    @PIView
    private TextView weightTextView;

    public UserWorkoutStatsCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_stats_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // The map must hold "userWorkout"; otherwise every line below throws.
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");
        // The empty-string concatenation turns the number into a String before it is passed as the
        // format argument.
        pointsTextView.setText(getResources().getString(R.string.stats_points, "" + userWorkout.getTotalPoints()));
        caloriesTextView.setText(getResources().getString(R.string.stats_calories, "" + userWorkout.getTotalCalories()));
        // Total time is in seconds and getTimerTime takes milliseconds; the long literal keeps the
        // multiplication in long arithmetic, so large totals cannot overflow int.
        timeTextView.setText(getResources().getString(R.string.stats_time, DateUtils.getTimerTime(userWorkout.getTotalTime() * 1000L)));
        // The newline puts the unit under the value, matching the value-over-caption layout of the
        // other three stats.
        weightTextView.setText(MetricConversionStrategy.displayWeightValue(userWorkout.getTotalWeight()) + "\n"
                + MetricConversionStrategy.displayWeightUnit(userWorkout.getTotalWeight()));
    }
}
