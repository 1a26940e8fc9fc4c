/*
 * Header row bound from three map entries: the block, the block exercise and an optional Exercise.
 * setData takes the name from the block exercise and falls back to the Exercise for the name and
 * thumbnail. It then sets the caret by the "expanded" flag and tints the background with
 * UserWorkoutBlockExerciseSetCellView.blockColor(block).
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.models.UserWorkoutBlock;
import com.jallafen.android.common.models.UserWorkoutBlockExercise;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

/**
 * Header of one exercise in a logged workout's summary: image, name and totals, tinted by its
 * block; a tap sends its "tap" entry, which folds the exercise's sets.
 */
public class UserWorkoutBlockExerciseHeaderView extends ItemView {

    @PIView
    private AsyncImageView mainImageView;
    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView caretView;

    public UserWorkoutBlockExerciseHeaderView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_user_workout_block_exercise_header);
        // The tint is set once here; setData only swaps the caret's image resource, and an
        // ImageView keeps its colour filter across setImageResource.
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
        // On the content: the sticky list sets its own click listener on each header view.
        getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A data map without a "tap" entry leaves tap null and this throws.
                Map tap = (Map) data.get("tap");
                notifySelectionDelegate((String) tap.get("action"), (String) tap.get("type"), (String) tap.get("value"));
            }
        });
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        UserWorkoutBlock block = (UserWorkoutBlock) data.get("userWorkoutBlock");
        UserWorkoutBlockExercise blockExercise = (UserWorkoutBlockExercise) data.get("userWorkoutBlockExercise");
        Exercise exercise = (Exercise) data.get("exercise");

        // The block exercise is required and is used without a null check, while the Exercise may
        // be absent.
        String name = blockExercise.getName();
        // A null or empty name falls back to the exercise's name; with no exercise the empty name
        // is shown as it is.
        if (StringUtils.stringNullOrEmpty(name) && exercise != null) name = exercise.getName();
        nameTextView.setText(name);
        descriptionTextView.setText(blockExercise.exerciseTotalsSummary());

        // Without an exercise, or with one that has no thumbnail, the small default image is
        // loaded.
        if (exercise != null && StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())) {
            mainImageView.setImage(exercise.getThumbnail()).load();
        } else {
            mainImageView.setImage(R.drawable.default_image_sm).load();
        }

        Boolean expanded = (Boolean) data.get("expanded");
        // A missing "expanded" flag counts as expanded: null or true shows the up caret, and only
        // false shows the down caret.
        caretView.setImageResource(expanded == null || expanded ? R.drawable.caret_up_mask : R.drawable.caret_down_mask);
        // The string from blockColor must be a colour Color.parseColor accepts, such as "#RRGGBB";
        // otherwise parseColor throws IllegalArgumentException.
        setBackgroundColor(Color.parseColor(UserWorkoutBlockExerciseSetCellView.blockColor(block)));
    }
}
