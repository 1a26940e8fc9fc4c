/*
 * Inflates a title and subtitle cell with a white button background, vertical layout and side
 * padding twice the top and bottom padding. The two setters only replace the text of these labels.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widget.PressStateLinearLayout;

public class WorkoutCell extends PressStateLinearLayout {
	
	@PIView
	private TextView title;
	
	@PIView
	private TextView subtitle;
	
	
	public WorkoutCell(Context context) {
		super(context);
			
		setupUI(context);
	}

	public WorkoutCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupUI(context);
	}

	public WorkoutCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupUI(context);
	}
	
	protected void setupUI(Context context) {		
		PowerInflater.inflate(this, context, R.layout.view_workout_cell);
		setBackgroundResource(R.drawable.btn_white);
		setIgnoresPadding(true);
		int paddingSides = DeviceInfo.dip(10, context);
		// Integer division halves the side padding, so 21 px at the sides gives 10 px at the top
		// and bottom.
		int paddingTopBottom = paddingSides/2;
		setPadding(paddingSides, paddingTopBottom, paddingSides, paddingTopBottom);
		setOrientation(VERTICAL);
	}
	
	public void setTitle(String newTitle) {
		title.setText(newTitle);
	}
	
	public void setSubtitle(String newSubtitle) {
		subtitle.setText(newSubtitle);
	}

}
