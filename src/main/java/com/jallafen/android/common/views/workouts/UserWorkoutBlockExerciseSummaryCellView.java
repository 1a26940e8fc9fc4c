/*
 * Fills the totals row shown under an exercise's sets. It builds one line from totals, points and
 * calories joined by bullets. The notes line is shown only when there are notes. The background
 * uses the same block colour as that block's set rows.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

/**
 * The totals line under an exercise's sets: totals, points and calories, then its notes.
 */
public class UserWorkoutBlockExerciseSummaryCellView extends ItemView {

    @PIView
    private TextView totalsLabelView;
    @PIView
    private TextView notesLabelView;

    public UserWorkoutBlockExerciseSummaryCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_block_exercise_summary_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // Both keys must be present; a null exercise throws in the calls below.
        UserWorkoutBlock block = (UserWorkoutBlock) data.get("userWorkoutBlock");
        UserWorkoutBlockExercise exercise = (UserWorkoutBlockExercise) data.get("userWorkoutBlockExercise");

        // Totals must be non-null; empty totals drop the "Total:" prefix and its bullet. For
        // example, totals "30 reps", points "12 pts" and calories "80 cal" give "Total: 30 reps •
        // 12 pts • 80 cal", while empty totals give "12 pts • 80 cal".
        String totals = exercise.exerciseTotalsSummary();
        totalsLabelView.setText((totals.length() > 0 ? "Total: " + totals + " \u2022 " : "")
                + exercise.pointsSummary() + " \u2022 " + exercise.caloriesSummary());
        notesLabelView.setText(exercise.getNotes());
        // Null or empty notes give GONE, so the row loses the notes line's space instead of
        // leaving a blank gap.
        notesLabelView.setVisibility(StringUtils.stringNotNullOrEmpty(exercise.getNotes()) ? VISIBLE : GONE);
        // Calls the set cell's static helper so summary and set rows in one block share a
        // background.
        setBackgroundColor(Color.parseColor(UserWorkoutBlockExerciseSetCellView.blockColor(block)));
    }
}
