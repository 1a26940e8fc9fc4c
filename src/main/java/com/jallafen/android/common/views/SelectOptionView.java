package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.CompoundButton;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widgets.TypefacedCheckBox;

import java.util.Map;

/**
 * Row showing one selectable option as a checkbox.
 */
public class SelectOptionView extends ItemView {

    private static final String TAG = "SelectOptionView";

    @PIView
    private TypefacedCheckBox checkboxView;

    public SelectOptionView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
            MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // Inflate view
        PowerInflater.inflate(this, context, R.layout.view_select_option);
    }

    @Override
    public void setData(Map itemData) {
        super.setData(itemData);

        final String label = (String) itemData.get("label");
        final String value = (String) itemData.get("value");
        // A missing "selected" entry is null and unboxing it in setChecked throws.
        Boolean selected = (Boolean) itemData.get("selected");

        // Pass label to  checkbox view and also set it to
        // the checked state as per data object
        checkboxView.setText(label);
        // The earlier binding's listener is dropped and the checked state is set before the new
        // listener is attached, so loading data fires no selection notice.
        checkboxView.setOnCheckedChangeListener(null);
        checkboxView.setChecked(selected);

        // Every toggle, on or off, reports the same "selected" message with this option's value;
        // the checked state is not sent.
        checkboxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Notify select button changed
                notifySelectionDelegate("selected", "option", value);
            }
        });
    }
}
