/*
 * List cell for one workout-type choice. setData fills a title, a subtitle and the caret's
 * visibility from the row map. Tapping the row button sends action "view", type "type" and the
 * choice's enum name to the selection delegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class LogWorkoutTypesTypeCellView extends ItemView {
    private static final String TAG = "PlansPlanCellView";

    @PIView
    private TextView nameTextView;
    @PIView
    private TextView descriptionTextView;
    @PIView
    private ImageView caretView;

    /**
     * Tapped rows send these constant names, such as "FavoriteWorkout", so renaming a constant
     * changes the value that handlers receive.
     */
    public enum WorkoutTypeChoice {
        ScheduledWorkout,
        CustomWorkout,

        CurrentPlanWorkout,
        FavoriteWorkout,
        RecentWorkout,
    }

    public LogWorkoutTypesTypeCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_types_type_cell);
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
                WorkoutTypeChoice choice = (WorkoutTypeChoice)data.get("id");
                // String concatenation gives the constant's name, since the enum does not override
                // toString; a missing id gives "null".
                notifySelectionDelegate("view", "type", "" + choice);
            }
        });
    }

    @Override
    public void setData(Map data) {
        // The base call runs first; updateUi then reads the inherited data map.
        super.setData(data);
        updateUi();
    }

    private void updateUi() {
        String title = (String)data.get("title");
        String subtitle = (String)data.get("subtitle");
        // showArrow is unboxed below, so the row map must hold it; a missing entry throws
        // NullPointerException.
        Boolean showArrow = (Boolean)data.get("showArrow");

        nameTextView.setText(title);
        descriptionTextView.setText(subtitle);

        if (showArrow) {
            caretView.setVisibility(VISIBLE);
        } else{
            caretView.setVisibility(GONE);
        }
    }

}
