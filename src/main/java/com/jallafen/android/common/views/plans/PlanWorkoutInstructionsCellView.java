/*
 * Shows a block of plain instruction text: setData hands the map to the superclass, and updateUi
 * copies its "instructions" string into the single label.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class PlanWorkoutInstructionsCellView extends ItemView {

    private static final String TAG = "PlanWorkoutInstructionsCellView";

    @PIView
    private TextView textLabelView;

    // MARK: - Initialization

    public PlanWorkoutInstructionsCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - ItemView

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_instructions_cell);
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        updateUi();
    }

    private void updateUi() {
        // Reads the inherited data map; the cast needs a String, or null when the key is absent.
        String instructions = (String) data.get("instructions");
        textLabelView.setText(instructions);
    }
}
