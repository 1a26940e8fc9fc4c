/*
 * List row wrapping a checkbox whose state and label are set from outside through setChecked,
 * setText and isChecked. The checkbox is made non-focusable and non-clickable, so taps go to the
 * containing row rather than toggling the box directly. It gets 10dp padding on every side,
 * widened to 30dp on the left below API 17.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class PlansFilterCellView extends LinearLayout {

    @PIView
    private CheckBox checkboxView;

    public PlansFilterCellView(Context context) {

        super(context);

        // Setup UI
        setupUI(context);
    }

    public PlansFilterCellView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Setup UI
        setupUI(context);
    }

    public PlansFilterCellView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Setup UI
        setupUI(context);
    }

    protected void setupUI(Context context) {

        // Inflate layout
        PowerInflater.inflate(this, context, R.layout.view_plans_filter_cell);

        // With focus and clicks off, the row receives touch events and the owner decides when to
        // call setChecked.
        checkboxView.setFocusable(false);
        checkboxView.setClickable(false);

        // Converts 10dp to pixels for this context's display density.
        int padding = DeviceInfo.dip(10, checkboxView.getContext());
        int leftPadding = padding;

        // Only adjust the left padding for API < 17
        if (!DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // Below API 17 the left padding grows to 30dp, converted with the application context.
            leftPadding = DeviceInfo.dip(30, Application.getInstance());
        }

        checkboxView.setPadding(leftPadding, padding, padding, padding);
    }

    public void setChecked(boolean checked) {
        checkboxView.setChecked(checked);
    }

    public void setText(String text) {
        checkboxView.setText(text);
    }

    public boolean isChecked() {
        return checkboxView.isChecked();
    }
}
