/*
 * Renders one exercise row of a logged workout. setData takes the block form, exercise form and
 * exercise from the row map. It then fills the name, a details line, a thumbnail, a completion
 * badge and a background tint chosen by block type. A tap on the row button and the delete action
 * each read an action, type and value triple from the row map ("tap" or "swipe") and pass it to
 * notifySelectionDelegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseForm;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

public class LogWorkoutExerciseCellView extends ItemView {
    private static final String TAG = "LogWorkoutExerciseCellView";

    @PIView
    private SwipeLayout swipeLayoutView;

    @PIView
    private AsyncImageView mainImageView;
    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView caretView;

    @PIView
    private View statusWrapperView;
    @PIView
    private ImageView statusImageView;

    /**
     * Set by each setData call together with exerciseForm and exercise. updateMainUi reads all
     * three without null checks, so every row map must carry them.
     */
    private UserWorkoutBlockForm blockForm;

    private UserWorkoutBlockExerciseForm exerciseForm;
    private Exercise exercise;

    public LogWorkoutExerciseCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // swipeLayoutView is read just below and is not assigned anywhere else here, so this call
        // must run first.
        PowerInflater.inflate(this, context, R.layout.view_log_workout_exercise_cell);

        // Swiping is disabled when workouts may not be edited
        if (!Settings.getInstance().getAllowEditingWorkouts()) {
            swipeLayoutView.setSwipeEnabled(false);
        }
    }

    @PIMethod
    private void setupCaretView(ImageView caretView) {
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button itemButtonView) {
        itemButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row map must hold a "tap" map with String entries action, type and value.
                // They are read at click time, so the latest setData decides what a tap sends.
                Map item = (Map) data.get("tap");
                String action = (String) item.get("action");
                String type = (String) item.get("type");
                String value = (String) item.get("value");

                notifySelectionDelegate(action, type, value);
            }
        });
    }

    @PIMethod
    private void onClickDeleteButtonView() {
        // Sends the same kind of triple as a tap, taken from the "swipe" entry instead, so a
        // delete can route differently from a plain tap.
        Map item = (Map) data.get("swipe");
        String action = (String) item.get("action");
        String type = (String) item.get("type");
        String value = (String) item.get("value");

        notifySelectionDelegate(action, type, value);
    }

    @Override
    public void setData(Map data) {
        // The base call runs before the casts below; the click handlers read the inherited data
        // map, not these fields.
        super.setData(data);
        blockForm = (UserWorkoutBlockForm)data.get("blockForm");

        exerciseForm = (UserWorkoutBlockExerciseForm)data.get("exerciseForm");
        exercise = (Exercise)data.get("exercise");

        updateMainUi();
    }

    private void updateMainUi() {
        nameTextView.setText(exercise.getName());

        // Details are chosen in order: the summary once any set exists, else the instructions if
        // they are not null or empty, else empty text. An exercise with no sets and instructions
        // "Hold 30s" shows "Hold 30s".
        String details = "";

        if (exerciseForm.getSetForms().size() > 0) {
            details = exerciseForm.exerciseSummary();
        } else if (StringUtils.stringNotNullOrEmpty(exerciseForm.getInstructions())) {
            details = exerciseForm.getInstructions();
        }

        descriptionTextView.setText(details);

        // Without a thumbnail the bundled default image is loaded, so the image is set on every
        // update.
        if (StringUtils.stringNotNullOrEmpty(exercise.getThumbnail())) {
            mainImageView.setImage(exercise.getThumbnail()).load();
        } else {
            mainImageView.setImage(R.drawable.default_image_sm).load();
        }

        // Only NOT_STARTED and COMPLETED show a badge. Any other status hides the wrapper, so a
        // row whose status changes keeps no stale icon.
        if (exerciseForm.formStatus() == UserWorkoutBlockExerciseForm.WorkoutExerciseFormCompletionStatus.NOT_STARTED) {
            statusWrapperView.setVisibility(VISIBLE);
            statusImageView.setImageDrawable(getExclamationDrawable());
        } else if (exerciseForm.formStatus() ==  UserWorkoutBlockExerciseForm.WorkoutExerciseFormCompletionStatus.COMPLETED) {
            statusWrapperView.setVisibility(VISIBLE);
            statusImageView.setImageDrawable(getCheckmarkDrawable());
        } else {
            statusWrapperView.setVisibility(GONE);
        }

        updateBlockTypeUi();
    }

    private void updateBlockTypeUi() {
        int color;
        // White stays for any block type other than superset and circuit; getBlockType must not be
        // null, since equals is called on it.
        String colorStr = "#FFFFFF";

        if (blockForm.getBlockType().equals("superset")) {
            colorStr = "#E9FAFD"; // 233 250 253
        } else if (blockForm.getBlockType().equals("circuit")) {
            colorStr = "#F8FDE9"; // 248 253 233
        }

        color = Color.parseColor(colorStr);

        setBackgroundColor(color);
    }

    private Drawable getExclamationDrawable() {
        // SRC_ATOP paints the color only where the mask is opaque, which turns the mask's shape
        // into a colored icon.
        Drawable drawable = getResources().getDrawable(R.drawable.completion_exclamation_mask);
        drawable.setColorFilter(getResources().getColor(R.color.exclamation_color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    private Drawable getCheckmarkDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.completion_checkmark_mask);
        drawable.setColorFilter(getResources().getColor(R.color.checkmark_color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

}
