/*
 * Shows a labeled option row whose text comes from the map's "text" entry. Its caret is tinted
 * with the accessory color, and pressing its button reports a selection to the delegate. Unlike
 * the plan and exercise cells, the tap carries fixed values, so every instance of this cell
 * reports the same selection no matter what data it shows.
 */
package com.jallafen.android.common.views.plans;

import android.content.Context;
import android.view.View;
import android.widget.Button;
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

public class PlansOptionCellView extends ItemView {

    private static final String TAG = "PlansOptionCellView";

    @PIView
    private TextView textView;

    // MARK: - Initialization

    public PlansOptionCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    // MARK: - ItemView

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_plans_option_cell);
    }

    // MARK: - Custom Powerinflater Methods

    @PIMethod
    private void setupCaretImageView(ImageView caretView) {
        caretView.setColorFilter(getResources().getColor(R.color.accessory_color));
    }

    @PIMethod
    private void setupItemButtonView(Button itemButtonView) {
        itemButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action "pressed", the type "button" and the destination "other" are
                // literals, so the delegate cannot tell two option rows apart from this call
                // alone.
                String selectionType = "pressed";
                String itemType = "button";
                String destination = "other";
                notifySelectionDelegate(selectionType, itemType, destination);
            }
        });
    }

    // MARK: - Data

    @Override
    public void setData(Map data) {
        super.setData(data);
        updateUi();
    }

    private void updateUi() {
        // Read from the inherited data map on each setData call.
        textView.setText((String) data.get("text"));
    }
}
