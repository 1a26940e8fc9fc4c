/*
 * List row wrapping a styled checkbox, similar to a filter cell. The box is non-focusable and
 * non-clickable, so the owner drives it through setChecked, setText and isChecked. setupUI centers
 * the text vertically on the left, colors it black, sets a Roboto Light font and applies 10dp
 * padding, widened to 30dp on the left below API 17. setCheckboxVisible hides or restores the box
 * graphic by swapping its button drawable, and the label stays visible either way.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedCheckBox;

public class TagGymCellView extends LinearLayout {

    @PIView
    private TypefacedCheckBox checkboxView;

    public TagGymCellView(Context context) {

        super(context);

        // Setup UI
        setupUI(context);
    }

    public TagGymCellView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Setup UI
        setupUI(context);
    }

    public TagGymCellView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Setup UI
        setupUI(context);
    }

    protected void setupUI(Context context) {

        // Inflate layout
        PowerInflater.inflate(this, context, R.layout.view_tag_gym_cell);

        // Focus and clicks are turned off so taps reach the containing row instead of toggling the
        // box.
        checkboxView.setFocusable(false);
        checkboxView.setClickable(false);

        // Style gym checkbox
        checkboxView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        checkboxView.setTextColor(Application.getColorForResource(R.color.black));
        checkboxView.setFontName(Application.getResourceString(R.string.font_roboto_light));

        // 10dp converted to pixels for this context's density and used on every side.
        int padding = DeviceInfo.dip(10, checkboxView.getContext());
        int leftPadding = padding;

        // Only adjust the left padding for API < 17
        if (!DeviceInfo.isAboveOrEqualToApiLevel(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // Below API 17 the left padding becomes 30dp, converted with the application context.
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

    /**
     * true resolves the theme's multiple-choice indicator and uses it as the button. false puts a
     * transparent drawable in its place, so the box disappears but its label remains.
     */
    public void setCheckboxVisible(boolean value){
        if(value){
            TypedValue typedValue = new TypedValue();
            // Passing true resolves references, so resourceId holds the drawable resource behind
            // the theme attribute.
            checkboxView.getContext().getTheme().resolveAttribute(
                    android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
            checkboxView.setButtonDrawable(typedValue.resourceId);
        }
        else{
            checkboxView.setButtonDrawable(R.drawable.transparent_drawable);
        }

    }
}
