/*
 * Draws one month as a single-column grid: a title row followed by six rows of seven day cells, 42
 * cells in all, each built and later rebound by a CalendarAdapter. setMonth moves the adapter to a
 * month, reads back its start day as the shown month, and re-marks the selection, with cells
 * outside that month marked separately. Cell clicks arrive through onCellClick and go to the outer
 * listener, and a click on a day of another month is also reported by its month number. Divider
 * lines are painted over the children after they draw.
 */
package com.jallafen.android.common.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.util.FZLog;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CalendarView extends GridLayout implements 
			CalendarAdapter.OnCellClickListener, ISelectView{
	/**
	 * The static setup below reads colors and sizes through Application, so the application
	 * instance must exist before this class is first loaded.
	 */
	private static Paint sDividerPaint;
	static{
		sDividerPaint = new Paint();
		sDividerPaint.setColor(Application.getColorForResource(R.color.calendar_divider_color));
		sDividerPaint.setStrokeWidth(DeviceInfo.dip(2, Application.getInstance()));
	}
	private static int sMonthPadding = DeviceInfo.dip(10, Application.getInstance());
	/**
	 * Cell height is the screen width over seven with integer division, so a 1080 pixel wide
	 * screen gives 154.
	 */
	public static int sCellHeight = Application.getInstance().getResources().getDisplayMetrics().widthPixels / 7;

	private CalendarAdapter mAdapter;
	private DateTime mMonth;
	private TextView mMonthText;
	private ArrayList<CalendarCellView> mCells;
    private CalendarAdapter.OnCellClickListener mCellClick;
    private OnDifferentMonthChangeListener mDifferentMonthChangeListener;
	

	public interface OnDifferentMonthChangeListener{
		public void onDifferentMonth(int month);
	}
	
	public CalendarView(Context context) {
	    super(context);
	    mCells = new ArrayList<CalendarCellView>();
	    setupUI();
	}

	public CalendarView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mCells = new ArrayList<CalendarCellView>();
	    setupUI();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mCells = new ArrayList<CalendarCellView>();
	    setupUI();
	}
	
	protected void setupUI(){
		mAdapter = new CalendarAdapter(null, DateUtils.getLenientDay());

		setColumnCount(1);
		mMonthText = new TextView(getContext());
		mMonthText.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
		mMonthText.setPadding(sMonthPadding, sMonthPadding, sMonthPadding, sMonthPadding);
		mMonthText.setBackgroundColor(Application.getColorForResource(R.color.month_color));
		mMonthText.setGravity(Gravity.CENTER);
		mMonthText.setTextColor(Application.getColorForResource(R.color.black));
		mMonthText.setTextSize(20f);
		addView(mMonthText);
		// six rows of seven day cells
		for(int i = 0; i < 42; i += 7) {
			LinearLayout row = new LinearLayout(getContext());
			row.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
			// base equals i because i steps by seven, and j runs from base to base+6, so i=14
			// gives adapter positions 14 to 20, the third row.
			int base = (i / 7) * 7;
			for(int j = base ; j < (base/7 + 1)*7; j++) {
				CalendarCellView cell = mAdapter.getView(j, null, row);
				if(cell != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, sCellHeight);
					params.weight = 1;
					params.gravity = Gravity.CENTER;
					row.addView(cell, params);
					mCells.add(cell);
				}
			}

			addView(row);
		}
		
        // On a data change each cell is rebound in place by passing it back to the adapter as the
        // view to reuse, with its own row as parent, and the list keeps whatever view comes back.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                        super.onChanged();
                        for(int i = 0; i < mCells.size(); i++) {
                                CalendarCellView cell = mCells.get(i);
                                mCells.set(i, mAdapter.getView(i, cell, (ViewGroup) cell.getParent()));
                        }
                }
        });
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	FZLog.d("CalendarView", "Dispatch called");
    	canvas.save();
    	canvas.drawLine(0f, 0f, canvas.getWidth(), 0f, sDividerPaint);
    	// Child 0 is the month title, so child 1 is the first day row; its cell edges place the
    	// vertical lines, which are drawn from that row's top downward.
    	LinearLayout first = (LinearLayout) getChildAt(1); 		
    	for(int i = 0; i < first.getChildCount(); i++){
    		View cell = first.getChildAt(i);
    		if(i == 0){
        		float x = cell.getLeft();
        		canvas.drawLine(x, first.getTop(), x, getBottom(), sDividerPaint);
    		}

    		float x = cell.getRight();
    		canvas.drawLine(x, first.getTop(), x, canvas.getHeight(), sDividerPaint);
    	}
    	// One horizontal line goes under each day row, in addition to the line along the very top
    	// of the view.
    	for(int i = 1; i < getChildCount(); i++){
    		View row = getChildAt(i);
    		float y = row.getBottom();
    		canvas.drawLine(0, y, canvas.getWidth(), y, sDividerPaint);
    	}
    	
    	canvas.restore();
    }

	public void setCellClickListener(CalendarAdapter.OnCellClickListener clickListener) {
		mCellClick = clickListener;
	}

	public void setOnDifferentMonthChangeListener(OnDifferentMonthChangeListener listener){
		mDifferentMonthChangeListener = listener;
	}
	
	public void setMonth(DateTime month, DateTime select){
		mAdapter.setCurrentDay(month);
		// The title uses the adapter's start day, not the month argument as passed.
		mMonth = mAdapter.getStartDay();
		mMonthText.setText(DateUtils.getMonthYearString(mMonth.getMonthOfYear(), mMonth.getYear
				()));
		mAdapter.setOnCellClickListener(this);
		setSelectDay(select);
	}
	
	@Override
	public boolean setSelectDay(DateTime selectDay){
		boolean result = false;
		// Before any setMonth call nothing is marked and the result is false.
		if(mMonth != null){
			for(CalendarCellView c : mCells){
				if(c != null){
					// Only the month number is compared, not the year; matching cells are
					// initialized with the selection and the result turns true when any of them
					// reports it, while the rest are marked as another month.
					boolean sameMonth = ((c.getDay() != null) && (mMonth != null)) && 
							(c.getDay().getMonthOfYear() == mMonth.getMonthOfYear());

					if(((sameMonth) && (c.initialize(selectDay)))){
						result = true;
					} else if (!sameMonth){
						c.setIsDifferentMonth();
					} 
				}
			}
		}
		return result;
	}
	
	
	@Override
	public void onCellClick(CalendarCellView cell, int position) {
		if(mCellClick != null){
			mCellClick.onCellClick(cell, position);
		}
		// Needs setMonth to have run so that mMonth is set; the outer listener has already seen
		// the click.
		if(cell.getDay().getMonthOfYear() != mMonth.getMonthOfYear()){
			if(mDifferentMonthChangeListener != null){
				mDifferentMonthChangeListener.onDifferentMonth(cell.getDay().
						getMonthOfYear());
			}
		}
	
	}
	
	public DateTime getMonth(){
		return mMonth;
	}

	@Override
	public int getSelectValue() {
		return mMonth.getMonthOfYear();
	}


	
}
