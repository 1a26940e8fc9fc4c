/*
 * Row view bound to the Event under the data map's "event" entry. setData fills the name and image
 * and picks a checkmark or exclamation icon by completion. The event field carries the bound event
 * to the click handler, which reports its plan workout id.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.StringUtils;

import java.util.Map;

/**
 * A scheduled workout (an "event") in the list of workouts to log; a tap sends
 * ("view", "workout", planWorkoutId).
 */
public class ScheduledWorkoutsWorkoutCellView extends ItemView {

    @PIView
    private AsyncImageView mainImageView;
    @PIView
    private TextView nameTextView;
    @PIView
    private ImageView statusImageView;

    /**
     * Null until setData runs; a tap before then throws in onClickItemButtonView.
     */
    private Event event;

    public ScheduledWorkoutsWorkoutCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_scheduled_workouts_workout_cell);
    }

    @PIMethod
    private void setupCaretView(ImageView caretView) {
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void onClickItemButtonView(Button itemButtonView) {
        // The id goes as a string, so a planWorkoutId of 42 sends ("view", "workout", "42").
        notifySelectionDelegate("view", "workout", "" + event.planWorkoutId());
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        event = (Event) data.get("event");

        nameTextView.setText(event.getText());
        // A null or empty URL loads the small default, so the row never keeps the previous event's
        // picture.
        if (StringUtils.stringNotNullOrEmpty(event.getImageUrl())) {
            mainImageView.setImage(event.getImageUrl()).load();
        } else {
            mainImageView.setImage(R.drawable.default_image_sm).load();
        }

        // Completed events get the checkmark mask in the checkmark colour; all others get the
        // exclamation mask in the exclamation colour.
        int mask = event.getCompleted() ? R.drawable.completion_checkmark_mask : R.drawable.completion_exclamation_mask;
        int color = event.getCompleted() ? R.color.checkmark_color : R.color.exclamation_color;
        Drawable drawable = getResources().getDrawable(mask);
        // SRC_ATOP paints the colour only over the mask's opaque pixels, so the icon keeps its
        // shape and takes the chosen colour.
        drawable.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        statusImageView.setImageDrawable(drawable);
    }
}
