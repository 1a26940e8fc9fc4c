/*
 * Section heading row inside a data-driven list. setData stores the item through the parent class,
 * then shows the map's "text" value in the label.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class SectionHeaderView extends ItemView {

    private static final String TAG = "SectionHeaderView";

    @PIView
    private TextView textLabelView;

    public SectionHeaderView(Context context,
            ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
            MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        // Inflate view
        PowerInflater.inflate(this, context, R.layout.view_section_header);
    }

    @Override
    public void setData(Map itemData) {
        // Runs before updateUi, which reads the inherited data field.
        super.setData(itemData);
        updateUi();
    }

    private void updateUi() {
        // The "text" value must be a String or null, because any other type throws
        // ClassCastException.
        textLabelView.setText((String) data.get("text"));
    }

    @PIMethod
    private void setupTextLabelView(TextView textView) {

    }
}
