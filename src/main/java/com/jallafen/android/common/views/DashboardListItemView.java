/*
 * Row view used in two looks, as an action-bar title with a month-and-year line or as a drop-down
 * entry without it. setAsActionBar and setAsDropDown each set colour, visibility and padding, so
 * the last one called decides how the row looks.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class DashboardListItemView extends LinearLayout
{
	/**
	 * Computed once, when the class is loaded, as 10 dp in pixels for the application's display,
	 * and shared by every instance.
	 */
	private static int padding = DeviceInfo.dip(10, Application.getInstance());
	
	private @PIView TextView title;	
	private @PIView TextView monthYear;
	private @PIView ViewGroup monthYearWrapperView;
	
	public DashboardListItemView(Context context) {
        super(context);
        setupUI(context);
    }

    public DashboardListItemView(Context context, AttributeSet attr) {
        super(context, attr);
        setupUI(context);
    }

    public DashboardListItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupUI(context);
    }

    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_dashboard_item_view);
        
        this.setOrientation(LinearLayout.VERTICAL);
        // AbsListView.LayoutParams lets the row be returned directly as an item in a list or
        // spinner adapter.
        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    public void setTitle(String title) {
    	this.title.setText(title);
    }
    
    public void setMonthYear(String monthYear) {
    	// Makes only the month label visible; its wrapper is shown or hidden by setAsActionBar and
    	// setAsDropDown.
    	this.monthYear.setVisibility(View.VISIBLE);
    	this.monthYear.setText(monthYear);
    }
    
    public void setAsActionBar() {
    	// White title text, with padding on the left only.
    	this.title.setTextColor(Application.getColorForResource(android.R.color.white));
    	this.monthYearWrapperView.setVisibility(View.VISIBLE);
    	this.setPadding(padding, 0, 0, 0);
    }
    
    public void setAsDropDown() {
    	// Black title text on a selectable background, with 10 dp padding on every side and no
    	// month line.
    	this.setBackgroundResource(R.drawable.selectable_background);
    	this.title.setTextColor(Application.getColorForResource(R.color.black));
    	this.monthYearWrapperView.setVisibility(View.GONE);
    	this.setPadding(padding, padding, padding, padding);
    }
}
