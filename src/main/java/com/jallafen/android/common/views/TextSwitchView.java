/*
 * Row with a text label and a switch. Check changes from the switch go to the annotated
 * onCheckedChangedSwitcher, which forwards them to a listener set through
 * setOnCheckedChangeListener. Before forwarding, it tags the switch with this row under
 * R.id.checked_tag so a shared listener can tell which row fired.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class TextSwitchView extends LinearLayout {

    @PIView
    private TextView text;
    @PIView
    private Switch switcher;

    /**
     * Stays null until a listener is set, and changes that arrive while it is null are dropped.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public TextSwitchView(Context context) {

        super(context);

        // Setup UI
        setupUI(context);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Setup UI
        setupUI(context);
    }

    public TextSwitchView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Setup UI
        setupUI(context);
    }

    protected void setupUI(Context context) {

        // Inflate layout
        PowerInflater.inflate(this, context, R.layout.view_text_switch);
    }

    public void setText(String label) {
        text.setText(label);
    }

    /**
     * Sets the selected state of the switch only. This layout's own selected state is left
     * unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        switcher.setSelected(selected);
    }

    @PIMethod
    private void onCheckedChangedSwitcher(Switch buttonView, boolean isChecked){
        if(mCheckedChangeListener != null){
            // The tag is set just before the callback, so the listener can read the owning row
            // from the switch it receives.
            buttonView.setTag(R.id.checked_tag, this);
            mCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setChecked(boolean isChecked){
        // Sets the switch's checked state.
        switcher.setChecked(isChecked);
    }

    @PIMethod
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener){
        mCheckedChangeListener = checkedChangeListener;
    }
}
