/*
 * Inflates a header layout and fills its weekHolder row with seven labels of equal width. Each
 * label is 10 dp text, centred, and shows the DateUtils string for day numbers 1 through 7 in
 * order.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class WeekDayHeader extends LinearLayout {
	
	@PIView
	private LinearLayout weekHolder;
	
	public WeekDayHeader(Context context) {
		super(context);
			
		setupUI(context);
	}

	public WeekDayHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupUI(context);
	}

	public WeekDayHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupUI(context);
	}
	
	public void setupUI(Context context) {	
		
		
		PowerInflater.inflate(this, context, R.layout.view_week_header);		
		setupWeek();		
	}
	
	public void setupWeek() {
		// Adds to weekHolder without clearing it first, so each call to this public method adds
		// seven more labels.
		for(int i = 0; i < 7; i++) {
			
			// Zero width with a weight of 1 splits the row evenly among the seven labels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			layoutParams.gravity = Gravity.CENTER;
			TextView dayLabel = new TextView(weekHolder.getContext());
			dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			
			// DateUtils gets day numbers 1 through 7, not the loop index 0 through 6.
			int dayOfWeek = i + 1;
			
			dayLabel.setText(DateUtils.getDayString(dayOfWeek));
			dayLabel.setGravity(Gravity.CENTER);
			weekHolder.addView(dayLabel, layoutParams);
			
		}
	}

}
