/*
 * Keeps a pool of VIEW_COUNT week or month views, plus the start day and the selected day that an
 * endless pager shares. Callers set the pager with setEndlessComponent and then call initialize,
 * which binds each pooled view once. getItem turns a page offset into a date relative to mStart,
 * and getView maps the same offset onto a pooled view, so a few views serve every page. Cell
 * clicks from any view come back here, go to the outer listener, and become the selection in all
 * views.
 */
package com.jallafen.android.common.calendar;

import android.content.Context;
import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.jallafen.android.common.utils.MathUtils;
import com.lorretor.android.endlessviews.IEndlessComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class CalendarState<VIEW extends ISelectView> implements ISelectAdapter, 
					CalendarAdapter.OnCellClickListener, ViewPager.OnPageChangeListener{
	public static int VIEW_COUNT = 5;
	
	private int mPreviousPosition;
	private ArrayList<VIEW> mCurrentViews;
	private DateTime mStart;
	private CalendarAdapter.OnCellClickListener mCellClick;
	private Mode mMode;
	private DateTime mSelected;
	private Initializer<VIEW> mInitializer;
	private WeakReference<CalendarCellView> mSelectedCell;
	private DataSetObserver mObservable;
	private IEndlessComponent mEndlessComponent;


	public interface Initializer<VIEW extends ISelectView>{
		public void initializeComponent(int position, VIEW view);
	}
	
	
	public enum Mode{
		WEEK,
		MONTH
	}
	public CalendarState(Context context, Mode mode, Class<VIEW> viewClass, DateTime startDateTime){
		mCurrentViews = new ArrayList<VIEW>();
		mPreviousPosition = MathUtils.getMiddleOfNumber(VIEW_COUNT);
		mStart = startDateTime;
		mMode = mode;
		for(int i = 0; i < VIEW_COUNT; i++){
			try {
				// Needs a public constructor that takes only a Context; if that fails, the stack
				// trace is printed and the pool ends up shorter.
				mCurrentViews.add(viewClass.getConstructor(Context.class).newInstance(context));
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Needs setEndlessComponent first. Jumps without animation to the middle page, which maps to
	 * the start, then selects the new start in each view.
	 */
	public void setCurrentDay(DateTime currentDay){
		mStart = currentDay;
		mEndlessComponent.setCurrentItem(mEndlessComponent.getEndlessAdapter().getCount()/2, false);
		setSelectDay(mStart);
	}
	
	public void setEndlessComponent(IEndlessComponent component){
		mEndlessComponent = component;
		
	}
	
	public void setObservable(DataSetObserver observer){
		mObservable = observer;
	}
	
	public void initialize(Initializer<VIEW> initializer){
		mInitializer = initializer;
		initializeInternal();
	}
	
	private void initializeInternal(){
		for(int i = 1; i < VIEW_COUNT + 1; i++){
			mInitializer.initializeComponent(i - MathUtils.getMiddleOfNumber(VIEW_COUNT), getView(i));
		}
	}
	
	@Override
	public boolean setSelectDay(DateTime selectDay){
		mSelected = selectDay;
		boolean newDay = false;
		// True when any non-null view reports the day; the loop never stops early, so every view
		// is updated.
		for(int i = 0; i < mCurrentViews.size(); i++){
			VIEW v = mCurrentViews.get(i);
			if(v != null){
				if(v.setSelectDay(selectDay)){
					newDay = true;
				}
			}
		}
		return newDay;
	}
	
	public void setOnCellClickListener(CalendarAdapter.OnCellClickListener click){
		mCellClick = click;
	}
	
	public int getStartingIndex() {
		return getComponentValue(mStart);
	}

	private int getComponentValue(DateTime time){
		if(mMode.equals(Mode.WEEK)){
			return time.getWeekOfWeekyear();
		}
		return time.getMonthOfYear();
		
	}
	
	public DateTime getItem(int position){
		if(mMode.equals(Mode.WEEK)){
			int week = position + mStart.getWeekOfWeekyear();
			// Joda numbers Sunday 7, the last day of an ISO week, so a Sunday start moves one week
			// on: a Sunday in week 10 at position 0 gives the Sunday of week 11.
			if(mStart.getDayOfWeek() == DateTimeConstants.SUNDAY){
				week = week + 1;
			}
			return mStart.withWeekOfWeekyear(week);
		}else{
			// Here the position is the month number itself, so 3 gives the start day moved to
			// March of the same year.
			return mStart.withMonthOfYear(position);
		}
	}

	@Override
	public void onCellClick(CalendarCellView cell, int position) {
		if(mCellClick != null){
			mCellClick.onCellClick(cell, position);
		}
		mSelected = cell.getDay();
		setSelectDay(mSelected);
		// The earlier cell is deselected only when a live reference to it is held and it differs
		// from the clicked one.
		if(mSelectedCell != null){
			CalendarCellView view = mSelectedCell.get();
			if(view != null){
				if(!view.equals(cell)){
					view.setIsDeselected();
					mSelectedCell = new WeakReference<CalendarCellView>(cell);
				}
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int newPosition) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	public DateTime getSelectDay(){
		return mSelected;
	}
	
	/**
	 * Offsets may be negative page offsets; MathUtils.getMod turns them into an index into the
	 * pool.
	 */
	public VIEW getView(int offset){
		return mCurrentViews.get(MathUtils.getMod(offset, VIEW_COUNT));
	}
	
	public IEndlessComponent getEndlessComponent(){
		return mEndlessComponent;
	}
	
	
	public DateTime getStart(){
		return mStart;
	}
	
	public void notifyDataSetChanged() {
		if(mObservable != null){
			mObservable.onChanged();
		}
	}
}
