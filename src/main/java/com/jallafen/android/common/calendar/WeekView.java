/*
 * Shows one week as a row of seven equal-width day cells and paints a divider after each cell.
 * setStartDay rebinds the seven cells to the days of the given week and marks the selection, while
 * setSelectDay only re-marks it. A tap on a cell is passed on with the cell's index, 0 to 6, as
 * its position.
 */
package com.jallafen.android.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.device.DeviceInfo;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class WeekView extends LinearLayout implements View.OnClickListener, ISelectView{
	private ArrayList<CalendarCellView> mCells;
	private CalendarAdapter.OnCellClickListener mOnCellClickListener;
	private static Paint sDividerPaint;
	static{
		sDividerPaint = new Paint();
		sDividerPaint.setColor(Application.getColorForResource(R.color.separator_color));
		sDividerPaint.setStrokeWidth(DeviceInfo.dip(1, Application.getInstance()));
	}
	private DateTime mStartDay;

	public WeekView(Context context) {
		super(context);
		mCells = new ArrayList<CalendarCellView>();
		setupUI(context);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCells = new ArrayList<CalendarCellView>();
		setupUI(context);
	}

	public WeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCells = new ArrayList<CalendarCellView>();
		setupUI(context);
	}

	protected void setupUI(Context context){
		mStartDay = DateUtils.getLenientDay();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// With the row at full width, each cell is as tall as the screen width over seven, so
		// cells come out roughly square.
		int cellHeight = context.getResources().getDisplayMetrics().widthPixels / 7;
		for(int i = 0; i < 7; i++){
			CalendarCellView cell = new CalendarCellView(getContext());
			// On the lenient chronology of the start day, day of week 0 is the Sunday before
			// Monday, so the cells run Sunday to Saturday.
			cell.setDay(mStartDay.withDayOfWeek(i));
			cell.setOnClickListener(this);
			// The id is the column index, and onClick sends it on as the cell's position.
			cell.setId(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 
					cellHeight);
			params.weight = 1;
			params.gravity = Gravity.CENTER;
			addView(cell, params);
			mCells.add(cell);
			
		}
	}
	
	
	

	public void setOnCellClickListener(CalendarAdapter.OnCellClickListener listener){
		mOnCellClickListener = listener;
	}
	
	public void setStartDay(DateTime day, DateTime select){
		mStartDay = day;
		for(int i = 0; i < mCells.size(); i++){
			CalendarCellView v = mCells.get(i);
			// Cell i gets the given day moved to day of week i, using the same numbering as in
			// setupUI.
			v.setDay(mStartDay.withDayOfWeek(i));
			// A null selection clears every cell instead of initializing it.
			if (select != null) {
				v.initialize(select);
			} else {
				v.setIsDeselected();
			}
			mCells.set(i, v);
		}
	}

	@Override
	public void onClick(View v) {
		if(mOnCellClickListener != null){
			mOnCellClickListener.onCellClick((CalendarCellView) v, v.getId());
		}
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	canvas.save();
    	for(int i = 0; i < getChildCount(); i++){
    		CalendarCellView cell = (CalendarCellView) getChildAt(i);
    		if(cell != null){
    			float x = cell.getRight();
    			// A vertical line is drawn at each cell's right edge.
    			canvas.drawLine(x, 0, x, getBottom(), sDividerPaint);
    		}
    	}
   
    	canvas.restore();
   } 

	@Override
	public boolean setSelectDay(DateTime selectDay) {
		boolean same = false;
		for(int i = 0; i < mCells.size(); i++){
			CalendarCellView cell = mCells.get(i);
			// True when any cell reports the day; every cell is still visited.
			if(cell != null && cell.initialize(selectDay)){
				same = true;
			}
		}
		return same;
	}

	@Override
	public int getSelectValue() {
		// The ISO week number of the shown start day.
		return mStartDay.getWeekOfWeekyear();
	}

	
	

}
