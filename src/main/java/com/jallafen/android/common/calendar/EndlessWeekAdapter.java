/*
 * Feeds week pages to a horizontal endless pager through a WEEK-mode CalendarState that holds the
 * start day, the selection and the pooled WeekViews. Page indices become week offsets from the
 * start's week, and the chosen pooled view is rebound to that week whenever the pager instantiates
 * it.
 */
package com.jallafen.android.common.calendar;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.lorretor.android.endlessviews.EndlessAdapter;
import com.lorretor.android.endlessviews.EndlessViewPager;
import com.lorretor.android.util.FZLog;

import org.joda.time.DateTime;

public class EndlessWeekAdapter extends PagerAdapter implements EndlessAdapter, ISelectAdapter {

	private CalendarState<WeekView> mState;
	
	public EndlessWeekAdapter(EndlessViewPager endlessViewPager, DateTime startDay,
			CalendarAdapter.OnCellClickListener cellListener) {
		mState = new CalendarState<WeekView>(Application.getInstance(), CalendarState.Mode.WEEK, 
				WeekView.class, startDay);
		mState.setEndlessComponent(endlessViewPager);
		mState.setOnCellClickListener(cellListener);
		// Lets notifyDataSetChanged on the state reach this pager adapter.
		mState.setObservable(new DataSetObserver(){

			@Override
			public void onChanged() {
				super.onChanged();
				notifyDataSetChanged();
			}
			
			
		});
		mState.initialize(new CalendarState.Initializer<WeekView>(){

			@Override
			public void initializeComponent(int position, WeekView week) {
				 // At construction no day has been selected yet, so getSelectDay gives null here
				 // and each week view starts with all cells deselected.
				 week.setStartDay(mState.getItem(position), mState.getSelectDay());
			}
			
		});
	}
	
	public void setCurrentDay(DateTime currentDay){
		mState.setCurrentDay(currentDay);
	}
	
	@Override
	public boolean setSelectDay(DateTime selectDay){
		return mState.setSelectDay(selectDay);
	}
	
	@Override
	public int getStartingIndex() {
		return mState.getStartingIndex();
	}

	public DateTime getStart(){
		return mState.getStart();
	}

	public void refresh(){
		// Recenters the pager on the current start and applies it again as the selected day.
		mState.setCurrentDay(mState.getStart());
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// Unlike the month adapter, no starting index is added here, because getItem already adds
		// the start's week; the middle page, offset 0, is therefore the start week.
		int adjusted = position - (getCount()/2);
		WeekView v = mState.getView(adjusted);
		if (v.getParent() == null) {
			container.addView(v);
		}
		DateTime time = mState.getItem(adjusted);
		FZLog.d("EndlessWeekAdapter", "Created for week adapter: " + time.toString() + " position: " 
				+ adjusted);
		v.setStartDay(time, mState.getSelectDay());
		v.setOnCellClickListener(mState);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getRealCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int handleNewPage(int position) {
		return position;
	}

}
