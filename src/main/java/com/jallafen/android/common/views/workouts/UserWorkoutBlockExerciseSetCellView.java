/*
 * Fills one row for a logged set from a data map. It finds the set's 1-based position by scanning
 * the block's exercises, then writes the set's summary and points. It shows a PR or SR mark and
 * shows or hides the separator. The background is tinted by block type through blockColor, which
 * the exercise summary row also calls so both rows of a block match.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.models.UserWorkoutBlockExerciseSet;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

/**
 * One logged set: "Set 2", its values ("10 x 95 lbs"), its points and a PR/SR mark.
 */
public class UserWorkoutBlockExerciseSetCellView extends ItemView {

    @PIView
    private TextView setLabelView;
    @PIView
    private TextView summaryLabelView;
    @PIView
    private TextView pointsLabelView;
    @PIView
    private TextView recordLabelView;
    @PIView
    private View separatorView;

    public UserWorkoutBlockExerciseSetCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_block_exercise_set_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // Both keys must be in the map; a missing block or set throws a NullPointerException in
        // the steps below.
        UserWorkoutBlock block = (UserWorkoutBlock) data.get("userWorkoutBlock");
        UserWorkoutBlockExerciseSet set = (UserWorkoutBlockExerciseSet) data.get("userWorkoutBlockExerciseSet");
        // This key may be absent; the separator step treats null the same as false.
        Boolean shouldShowSeparator = (Boolean) data.get("shouldShowSeparator");

        // The set's number is its place in its exercise's list.
        int number = 0;
        // Every exercise is checked, so if the set appears in more than one, the last match wins;
        // if none holds it the label reads "Set 0". For example, a set at index 1 of the second
        // exercise gives "Set 2".
        for (UserWorkoutBlockExercise exercise : block.getExercises()) {
            if (exercise.getSets().contains(set)) number = exercise.getSets().indexOf(set) + 1;
        }
        setLabelView.setText("Set " + number);
        summaryLabelView.setText(set.setSummary());
        pointsLabelView.setText(set.pointsSummary());
        // PR takes precedence when both flags are true; with neither flag the text is empty and
        // the next line hides the label.
        recordLabelView.setText(set.getPr() ? "PR" : set.getSr() ? "SR" : "");
        recordLabelView.setVisibility(set.getPr() || set.getSr() ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the separator's space in the layout whether or not it
        // is drawn.
        separatorView.setVisibility(shouldShowSeparator != null && shouldShowSeparator ? VISIBLE : INVISIBLE);
        setBackgroundColor(Color.parseColor(blockColor(block)));
    }

    /**
     * Background of the rows of a block: superset, circuit or plain.
     */
    static String blockColor(UserWorkoutBlock block) {
        // Matching is exact and case-sensitive; any other type, such as "standard", falls back to
        // white, and a null block type throws.
        if (block.getBlockType().equals("superset")) return "#E9FAFD";
        if (block.getBlockType().equals("circuit")) return "#F8FDE9";
        return "#FFFFFF";
    }
}
