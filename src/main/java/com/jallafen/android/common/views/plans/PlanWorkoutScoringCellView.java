/*
 * Builds a short HTML summary of how a workout is scored. updateUi reads the "planWorkout" entry,
 * adds a bold "Scoring" line when a score type exists and a bold "Time Limit" line when the limit
 * is positive, joins them with <br/>, and renders the result through Html.fromHtml. shouldShow
 * lets a caller skip the cell when neither line would appear.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.MathUtils;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PlanWorkoutScoringCellView extends ItemView {
    private static final String TAG = "PlanWorkoutScoringCellView";

    // MARK: - Properties

    @PIView
    private TextView textLabelView;

    // MARK: - Initialization

    public PlanWorkoutScoringCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_scoring_cell);
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        updateUi();
    }

    private void updateUi() {
        PlanWorkout planWorkout = (PlanWorkout) data.get("planWorkout");
        List<String> lines = new ArrayList<>();
        if (planWorkout.getScoreType() != null) {
            // The score type is an underscore-joined list: "time_volume" splits to ["time",
            // "volume"], maps to ["Time", "Load"], and becomes "<b>Scoring</b>: Time, Load".
            List<String> items = Arrays.asList(planWorkout.getScoreType().split("_"));
            // The result is copied into an ArrayList because Collections2.transform returns a lazy
            // view that reruns the function on each access.
            items = new ArrayList<String>(Collections2.transform(items, new Function<String, String>() {
                @Override
                public String apply(String input) {
                    String name = input;
                    // "volume" is shown to the user as "load"
                    if(name.equals("volume")) {
                        name = "load";
                    }
                    // capitalize only upper-cases the first letter, so every other letter of the
                    // part keeps its case.
                    return StringUtils.capitalize(name);
                }
            }));
            String line = "<b>Scoring</b>: " + StringUtils.join(items, ", ");
            lines.add(line);
        }
        if (MathUtils.isPositiveNumber(planWorkout.getTimeLimit())) {
            // The limit is in seconds and the timer formatter takes milliseconds, so a limit of 90
            // becomes 90000.
            long milliseconds = planWorkout.getTimeLimit().longValue() * 1000L;
            String line = "<b>Time Limit</b>: " + DateUtils.getTimerTime(milliseconds);
            lines.add(line);
        }
        // With no lines the text is empty and the label shows nothing.
        String text = StringUtils.join(lines, "<br/>");
        textLabelView.setText(Html.fromHtml(text));
    }

    /**
     * Returns true as soon as a non-blank score type exists; otherwise the answer rests on the
     * time limit being positive.
     */
    public static Boolean shouldShow(PlanWorkout planWorkout) {
        if (StringUtils.isNotBlank(planWorkout.getScoreType())) { return true; }
        return MathUtils.isPositiveNumber(planWorkout.getTimeLimit());
    }
}
