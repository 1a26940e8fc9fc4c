/*
 * A menu list cell: setData stores the map through ItemView, then shows the map's "name" entry in
 * the inflated text label.
 */
package com.jallafen.android.common.views.menu;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class MenuItemCellView extends ItemView
{
    private static final String TAG =  "MenuItemCellView";

    @PIView
    private TextView textLabelView;

    public MenuItemCellView(Context context,
                            ScreenDataSourceAdapter.SelectionDelegate delegate,
                            MessageDelegate messageDelegate) {
        super(context, delegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_menu_item_cell);
    }

    @Override
    public void setData(Map data) {
        super.setData(data);
        // This must follow super.setData, because updateMainUi reads the map that call stores in
        // this.data.
        this.updateMainUi();
    }

    private void updateMainUi()
    {
        // The cast to String throws ClassCastException if the value under "name" is of another
        // type.
        this.textLabelView.setText((String) this.data.get("name"));
    }
}
