/*
 * A menu section header cell that works like the menu item cell. It inflates its own layout and
 * shows the "text" entry of the data map in its label each time setData is called.
 */
package com.jallafen.android.common.views.menu;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class MenuSectionHeaderView extends ItemView
{
    private static final String TAG =  "MenuSectionHeaderView";

    @PIView
    private TextView textLabelView;

    public MenuSectionHeaderView(Context context,
                                ScreenDataSourceAdapter.SelectionDelegate delegate,
                                MessageDelegate messageDelegate)
    {
        super(context, delegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context)
    {
        PowerInflater.inflate(this, context, R.layout.view_menu_section_header);
    }

    @Override
    public void setData(Map data) {
        // super.setData must run first, because updateUi reads this.data.
        super.setData(data);
        this.updateUi();
    }

    private void updateUi() {
        // Any non-String value stored under "text" makes this cast throw ClassCastException.
        this.textLabelView.setText((String) this.data.get("text"));
    }

    @PIMethod
    private void setupTextLabelView(TextView textLabelView) {

    }
}
