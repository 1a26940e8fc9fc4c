/*
 * Debug list row with two buttons, inflated from its own layout. A press sends a "pressed" notice
 * through the ItemView selection delegate, with "email" or "reset" saying which button was
 * pressed. Setting data stores it in the base class and shows nothing from it.
 */
package com.jallafen.android.common.views;

import android.content.Context;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class DebugActionsCellView extends ItemView
{
	private static final String TAG = "DebugActionsCellView";

	public DebugActionsCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate)
	{
		super(context, selectionDelegate, messageDelegate);
	}
	
	@Override
	protected void setupUI(Context context) 
	{
		PowerInflater.inflate(this, context, R.layout.view_debug_actions_cell);
    }
	
	@Override
	public void setData(Map data) 
	{
		// The base class keeps the map; the local updateMainUi has nothing to draw.
		super.setData(data);
		this.updateMainUi();
	}
	
	private void updateMainUi() 
	{
	}
	

	// my click methods

	@PIMethod
	private void onClickEmailButtonView() 
	{
		// The three strings go to the selection delegate, which decides what email and reset do.
		notifySelectionDelegate("pressed", "button", "email");
	}

	@PIMethod
	private void onClickResetButtonView() 
	{
		notifySelectionDelegate("pressed", "button", "reset");
	}
	
}
