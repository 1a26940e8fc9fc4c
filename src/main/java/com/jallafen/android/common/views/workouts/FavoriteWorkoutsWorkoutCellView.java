/*
 * Row view filled from a data map: setData reads the UserWorkout under "userWorkout" for the name,
 * summary and image. The item button forwards the action, type and value of the map's "tap" entry
 * to the selection delegate. PowerInflater ties the annotated fields and methods to the layout.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

/**
 * A logged workout to log again: its name and summary; a tap sends the row's "tap" entry.
 */
public class FavoriteWorkoutsWorkoutCellView extends ItemView {

    @PIView
    private AsyncImageView mainImageView;
    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;

    public FavoriteWorkoutsWorkoutCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_favorite_workouts_workout_cell);
    }

    @PIMethod
    private void setupCaretView(ImageView caretView) {
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void onClickItemButtonView(Button itemButtonView) {
        // A map without a "tap" entry leaves tap null and this line throws. Each of the three
        // entries must be a String or null, or the casts fail.
        Map tap = (Map) data.get("tap");
        notifySelectionDelegate((String) tap.get("action"), (String) tap.get("type"), (String) tap.get("value"));
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // The "userWorkout" entry is required; without it the next line throws.
        UserWorkout userWorkout = (UserWorkout) data.get("userWorkout");

        nameTextView.setText(userWorkout.getName());
        descriptionTextView.setText(userWorkout.workoutSummary());
        // A null or empty URL loads the bundled small default instead. An image is set on every
        // call, so the row never keeps the picture of the workout it showed before.
        if (StringUtils.stringNotNullOrEmpty(userWorkout.getImageUrl())) {
            mainImageView.setImage(userWorkout.getImageUrl()).load();
        } else {
            mainImageView.setImage(R.drawable.default_image_sm).load();
        }
    }
}
