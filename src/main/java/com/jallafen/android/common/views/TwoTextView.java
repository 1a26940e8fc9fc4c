/*
 * Builds, in code, two centred TypefacedTextViews stacked in a press-state layout: a main line at
 * size 17 in one resource colour, and a smaller sub line at size 11 under it in another. The
 * setters change the text, colour and size of each line, and the getters hand out the children
 * themselves. Gravity set on the view is passed on to both lines.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.NullUtils;
import com.lorretor.android.widget.PressStateRelativeLayout;
import com.lorretor.android.widgets.TypefacedTextView;

public class TwoTextView extends PressStateRelativeLayout {
	
	@PIView
	private TypefacedTextView mainText;
	
	@PIView
	private TypefacedTextView subText;
		
	public TwoTextView(Context context) {
		super(context);
		setupUI(context);
	}

	public TwoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public TwoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}
	
	protected void setupUI(Context context) {
		// Each child gets its own LayoutParams, so this object is replaced before the sub line is
		// added.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainText = new TypefacedTextView(context);
		mainText.setTextColor(context.getResources().getColor(R.color.user_profile_blue));
		mainText.setTextSize(17);
		// This id is what lets the sub line be placed BELOW the main line.
		mainText.setId(R.id.text);
		mainText.setGravity(Gravity.CENTER);
		addView(mainText, relParams);
		
		relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.BELOW, R.id.text);
		subText = new TypefacedTextView(context);
		subText.setTextColor(context.getResources().getColor(R.color.menu_player_stats_grey));
		subText.setTextSize(11);
		subText.setGravity(Gravity.CENTER);
		addView(subText, relParams);
	}	
	
	public void setMainText(String text) {
		mainText.setText(text);
	}
	
	public void setMainTextColor(int color) {
		mainText.setTextColor(color);
	}
	
	public void setSubText(String text) {
		subText.setText(text);
	}
	
	public void setSubTextColor(int color) {
		subText.setTextColor(color);
	}
	
	/**
	 * The plain int overload of setTextSize reads the sizes as scaled pixels.
	 */
	public void setTextSizes(int mainSize, int subSize) {
		subText.setTextSize(subSize);
		mainText.setTextSize(mainSize);
	}
	
	public TypefacedTextView getMainText() {
		return mainText;
	}
	
	public TypefacedTextView getSubText() {
		return subText;
	}
		
	@Override
	public void setGravity(int gravity) {
		// Gravity goes to both text lines rather than to the layout, and only once the NullUtils
		// check on both children passes, so a call made before setupUI has created them changes
		// nothing.
		if (NullUtils.objectNotNull(subText, mainText)) {
			subText.setGravity(gravity);
			mainText.setGravity(gravity);
		}
	}
}
