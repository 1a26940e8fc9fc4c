/*
 * Row view that inflates a layout with two text labels and a caret image. It tints the caret with
 * the accessory color and fills both labels through setText.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlanWorkoutCellView extends LinearLayout {

    @PIView
    private TextView firstTextView;
    @PIView
    private TextView secondTextView;

    public PlanWorkoutCellView(Context context) {
        super(context);
        setupUI(context);
    }

    public PlanWorkoutCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public PlanWorkoutCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plan_workout_cell);
    }

    @PIMethod
    private void setupCaretImageView(ImageView imageView) {
        // The caret is tinted with a color filter, so the drawable's own colors are replaced by
        // the accessory color.
        int color = getResources().getColor(R.color.accessory_color);
        imageView.setColorFilter(color);
    }

    /**
     * Both labels are replaced together on every call. A caller that changes only one must pass
     * the other's current text again.
     */
    public void setText(String firstText, String secondText) {
        firstTextView.setText(firstText);
        secondTextView.setText(secondText);
    }
}
