/*
 * Inflates a layout with two text views into this LinearLayout through PowerInflater. Callers can
 * set both texts in one call or get either view for direct styling.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

public class HorizontalTwoTextView extends LinearLayout
{
	@PIView
	private TextView textOne;

	@PIView
	private TextView textTwo;

	public HorizontalTwoTextView(Context context)
	{
		super(context);
		setupUI(context);
	}

	public HorizontalTwoTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupUI(context);
	}

	public HorizontalTwoTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupUI(context);
	}

	/**
	 * Every constructor runs this after super, so both labels are bound before any setter or
	 * getter is used.
	 */
	protected void setupUI(Context context)
	{
		PowerInflater.inflate(this, context, R.layout.view_horizontal_two_text);
	}

	public void setTexts(String textOneString, String textTwoString)
	{
		// Both labels are always overwritten; a null string shows as empty text.
		textOne.setText(textOneString);
		textTwo.setText(textTwoString);
	}

	public TextView getTextOne()
	{
		return textOne;
	}

	//checkstyle:off nolinebreak
	public TextView getTextTwo()
	{
		return textTwo;
	}
	//checkstyle:on nolinebreak
}
