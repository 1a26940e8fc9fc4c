/*
 * Draws the header above a workout block. setData stores the block from the map's
 * "planWorkoutBlock" entry, then colors the header by block type and shows or hides the summary
 * and instructions labels. The block must be in the map before setData runs, because both update
 * steps read it.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.PlanWorkoutBlock;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PlanWorkoutBlockHeaderView extends ItemView {
    private static final String TAG = "PlanWorkoutBlockHeaderView";

    // MARK: - Properties

    private PlanWorkoutBlock planWorkoutBlock;

    @PIView
    private View fatTopSeparatorView;

    @PIView
    private TextView blockTitleLabelView;
    @PIView
    private TextView blockInstructionsLabelView;

    // MARK: - Initialization

    public PlanWorkoutBlockHeaderView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - ItemView

		@Override
		protected void setupUI(Context context) {
			PowerInflater.inflate(this, context, R.layout.view_plan_workout_block_header);
		}

		// MARK: - Data

		@Override
		public void setData(Map data) {
			super.setData(data);
			planWorkoutBlock = (PlanWorkoutBlock) data.get("planWorkoutBlock");
			updateBlockTypeUi();
			updateBlockLabelUi();
		}

		// MARK: - UI

		private void updateBlockTypeUi() {
			String backgroundColor;
			String fatSeparatorColor;
			// The block type picks a pair: a background for the whole header, and a stronger color
			// shared by the top separator and the title label so the title sits in the same band.
			// Any other type, including one with different case, takes the last pair.
			if (planWorkoutBlock.getBlockType().equals("superset")) {
				backgroundColor = "#E9FAFD";
				fatSeparatorColor = "#6ED0E4";
			} else if (planWorkoutBlock.getBlockType().equals("circuit")) {
				backgroundColor = "#F8FDE9";
				fatSeparatorColor = "#95B537";
			} else {
				backgroundColor = "#FFFFFF";
				fatSeparatorColor = "#BBBBBB";
			}
			int color = Color.parseColor(backgroundColor);
			setBackgroundColor(color);
			fatTopSeparatorView.setBackgroundColor(Color.parseColor(fatSeparatorColor));
			blockTitleLabelView.setBackgroundColor(Color.parseColor(fatSeparatorColor));
		}

		private void updateBlockLabelUi() {
			// Commons-lang isNotEmpty is false for null and for "", so a block with no summary
			// hides the title label with GONE, which frees its space instead of leaving a blank
			// gap.
			Boolean showTitle = StringUtils.isNotEmpty(planWorkoutBlock.blockSummary());
			Boolean showInstructions = StringUtils.isNotEmpty(planWorkoutBlock.getInstructions());
			blockTitleLabelView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			blockInstructionsLabelView.setVisibility(showInstructions ? View.VISIBLE : View.GONE);
			// Text is set whether or not the label is shown, so a hidden label still holds the
			// current value.
			blockTitleLabelView.setText(planWorkoutBlock.blockSummary());
			blockInstructionsLabelView.setText(planWorkoutBlock.getInstructions());
		}
}
