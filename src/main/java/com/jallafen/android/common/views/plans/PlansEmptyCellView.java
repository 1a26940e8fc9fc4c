/*
 * Shows a placeholder row with a caret tinted in the accessory color and a single line of text,
 * which is taken from the map's "text" entry each time setData runs.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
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

public class PlansEmptyCellView extends ItemView {

    public PlansEmptyCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - Properties

    private static final String TAG = "PlansEmptyCellView";

    @PIView
    private TextView textView;

    // MARK: - ItemView

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plans_empty_cell);
    }

    // MARK: - Custom Powerinflater Methods

    @PIMethod
    private void setupCaretImageView(ImageView caretView) {
        // The tint is applied here, when the caret is handed over during inflation, so setData
        // does not redo it on each update.
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        updateUi();
    }

    // MARK: - UI

    private void updateUi() {
        // The value must be a String or null, since it is cast before use.
        textView.setText((String) data.get("text"));
    }

}
