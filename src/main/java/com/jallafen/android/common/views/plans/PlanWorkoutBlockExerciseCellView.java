/*
 * Renders one exercise row inside a workout block. setData pulls the block, the block's exercise
 * entry and the exercise out of the map, then updateMainUi fills the name, description and
 * thumbnail, and updateBlockTypeUi tints the row by block type. A tap on the row's button forwards
 * the action, type and value from the map's "tap" entry to the selection delegate. All three model
 * objects must be in the map before setData runs, and the "tap" map must be there before the
 * button is pressed.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.models.PlanWorkoutBlockExercise;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

public class PlanWorkoutBlockExerciseCellView extends ItemView {

    private static final String TAG = "PlanWorkoutBlockExerciseCellView";

    // MARK: - Properties

    private PlanWorkoutBlock planWorkoutBlock;
    /**
     * Supplies the name and the description text; the exercise below supplies only the thumbnail.
     */
    private PlanWorkoutBlockExercise planWorkoutBlockExercise;
    private Exercise exercise;

    /**
     * Neither this nor the other view fields are assigned in this class; updateMainUi expects them
     * to be set before setData is called.
     */
    @PIView
    private TextView nameTextView;
    @PIView
    private AsyncImageView mainImageView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView caretView;

    // MARK: - Initialization

    public PlanWorkoutBlockExerciseCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - ItemView

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_exercise_cell);
    }

    // MARK: - Custom Powerinflater Methods

    @PIMethod
    private void setupCaretView(ImageView caretView) {
        // Tints the caret with the accessory color while keeping its shape.
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button itemButtonView) {
        itemButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the inherited data map at tap time, so the values come from the last
                // setData call rather than from when the listener was attached.
                Map tapModel = (Map) data.get("tap");
                String selectionType = (String) tapModel.get("action");
                String itemType = (String) tapModel.get("type");
                String destination = (String) tapModel.get("value");
                notifySelectionDelegate(selectionType, itemType, destination);
            }
        });
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        planWorkoutBlock = (PlanWorkoutBlock) data.get("planWorkoutBlock");
        planWorkoutBlockExercise = (PlanWorkoutBlockExercise) data.get("planWorkoutBlockExercise");
        exercise = (Exercise) data.get("exercise");
        updateMainUi();
    }

    // MARK: - UI

    private void updateMainUi() {
        nameTextView.setText(planWorkoutBlockExercise.getName());
        // The summary wins over the instructions; when both are null or empty the description is
        // set to "" so no older text stays on screen.
        String description = "";
        if (StringUtils.stringNotNullOrEmpty(planWorkoutBlockExercise.exerciseSummary())) {
            description = planWorkoutBlockExercise.exerciseSummary();
        } else if (StringUtils.stringNotNullOrEmpty(planWorkoutBlockExercise.getInstructions())) {
            description = planWorkoutBlockExercise.getInstructions();
        }
        descriptionTextView.setText(description);
        // An empty or missing thumbnail falls back to the bundled small default image.
        if (StringUtils.stringNotNullOrEmpty(exercise.getThumbnail() )) {
            mainImageView.setImage(exercise.getThumbnail()).load();
        } else {
            mainImageView.setImage(R.drawable.default_image_sm).load();
        }
        updateBlockTypeUi();
    }

    private void updateBlockTypeUi() {
        String hexColor;
        // These three colors match the backgrounds PlanWorkoutBlockHeaderView uses for the same
        // block types, so a header and its exercise rows share one tint; any type other than
        // superset or circuit, including one with different case, gets the third.
        if (planWorkoutBlock.getBlockType().equals("superset")) {
            hexColor = "#E9FAFD";
        } else if (planWorkoutBlock.getBlockType().equals("circuit")) {
            hexColor = "#F8FDE9";
        } else {
            hexColor = "#FFFFFF";
        }
        int color = Color.parseColor(hexColor);
        setBackgroundColor(color);
    }
}
