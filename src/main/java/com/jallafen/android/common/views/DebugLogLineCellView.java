/*
 * Debug list row showing one log line from a data map of level, source and message. Each setData
 * call redraws the row, colouring the message by its level.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Debug;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.Map;

public class DebugLogLineCellView extends ItemView
{
	private static final String TAG = "DebugLogLineCellView";
	
	@PIView 	private TextView messageLabelView;
	@PIView 	private TextView sourceLabelView;

	public DebugLogLineCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate)
	{
		super(context, selectionDelegate, messageDelegate);
	}
	
	@Override
	protected void setupUI(Context context) 
	{
		PowerInflater.inflate(this, context, R.layout.view_debug_log_line_cell);
    }
	
	@Override
	public void setData(Map data) 
	{
		super.setData(data);
		this.updateMainUi();
	}
	
	private void updateMainUi() 
	{
		// The map must hold an Integer under "level", or the intValue() call below fails; missing
		// source or message values show as "null" text.
		Integer level = (Integer) data.get("level");
		String source = (String) data.get("source");
		String message = (String) data.get("message");
		
		// Error lines show in red, warnings in orange, and every other level in dark grey.
		if (level.intValue() == Debug.Level.error.getValue()) {
			messageLabelView.setTextColor(Color.parseColor("#AA2200"));
			
		} else if (level.intValue() == Debug.Level.warning.getValue()) {
			messageLabelView.setTextColor(Color.parseColor("#FF8800"));
			
		} else {
			messageLabelView.setTextColor(Color.parseColor("#222222"));
		}
		
		// The source is shown followed by a colon, as a prefix to the message.
		sourceLabelView.setText(source + ":");
		messageLabelView.setText(message);
	}
	
}
