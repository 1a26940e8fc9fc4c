/*
 * Inflates the header layout and listens for taps on its first child. setData keeps the block
 * form, and updateMainUi recolours the header and fills the title and instructions from it. Every
 * call sets each colour, text and visibility again, so nothing of an earlier block stays on the
 * header.
 */
package com.jallafen.android.common.views.workouts;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutBlockForm;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Header of a block in the workout logger, as PlanWorkoutBlockHeaderView but read from the block's
 * form under "workoutBlockForm"; a tap sends its "tap" entry, which folds the block.
 */
public class LogWorkoutBlockHeaderView extends ItemView {

    /**
     * Replaced on each setData and read only by updateMainUi.
     */
    private UserWorkoutBlockForm blockForm;

    @PIView
    private View fatTopSeparatorView;
    @PIView
    private TextView blockTitleLabelView;
    @PIView
    private TextView blockInstructionsLabelView;

    public LogWorkoutBlockHeaderView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_log_workout_block_header);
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
        blockForm = (UserWorkoutBlockForm) data.get("workoutBlockForm");
        updateMainUi();
    }

    private void updateMainUi() {
        // Plain blocks get white with a grey separator. "superset" and "circuit" each have their
        // own pair of colours, and any other type keeps the plain pair.
        String backgroundColor = "#FFFFFF";
        String fatSeparatorColor = "#BBBBBB";
        // equals is called on the type itself, so a form whose block type is null throws here.
        if (blockForm.getBlockType().equals("superset")) {
            backgroundColor = "#E9FAFD";
            fatSeparatorColor = "#6ED0E4";
        } else if (blockForm.getBlockType().equals("circuit")) {
            backgroundColor = "#F8FDE9";
            fatSeparatorColor = "#95B537";
        }
        setBackgroundColor(Color.parseColor(backgroundColor));
        fatTopSeparatorView.setBackgroundColor(Color.parseColor(fatSeparatorColor));
        // The title label takes the separator colour, not the background colour.
        blockTitleLabelView.setBackgroundColor(Color.parseColor(fatSeparatorColor));

        String title = blockForm.blockSummary();
        // Null or empty text hides its label with GONE, which takes no space, so a block without
        // instructions leaves no blank gap.
        blockTitleLabelView.setVisibility(StringUtils.isNotEmpty(title) ? View.VISIBLE : View.GONE);
        blockInstructionsLabelView.setVisibility(StringUtils.isNotEmpty(blockForm.getInstructions()) ? View.VISIBLE : View.GONE);
        blockTitleLabelView.setText(title);
        blockInstructionsLabelView.setText(blockForm.getInstructions());
    }
}
