/*
 * Feeds month pages to a vertical endless pager and keeps their dates, the selection and the
 * pooled CalendarViews in a MONTH-mode CalendarState. Each page index becomes a month offset
 * around the middle of an Integer.MAX_VALUE-long range, and the matching pooled view is rebound to
 * that month when the page is instantiated.
 */
package com.jallafen.android.common.calendar;

import android.view.View;
import android.view.ViewGroup;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.lorretor.android.endlessviews.EndlessAdapter;
import com.lorretor.android.endlessviews.EndlessVerticalViewPager;
import com.lorretor.android.endlessviews.VerticalPagerAdapter;

import org.joda.time.DateTime;

public class EndlessCalendarViewAdapter extends VerticalPagerAdapter implements EndlessAdapter, ISelectAdapter {
	private CalendarState<CalendarView> mState;
	private CalendarView.OnDifferentMonthChangeListener mOnDifferentMonthChangeListener;

	public EndlessCalendarViewAdapter(EndlessVerticalViewPager endlessViewPager, DateTime startDay,
			CalendarAdapter.OnCellClickListener cellListener) {
		mState = new CalendarState<CalendarView>(Application.getInstance(), CalendarState.Mode.MONTH,
				CalendarView.class, startDay);
		mState.setEndlessComponent(endlessViewPager);
		mState.setOnCellClickListener(cellListener);
		// At construction each pooled view shows the month for its offset, with the start day
		// standing as the selection.
		mState.initialize(new CalendarState.Initializer<CalendarView>(){
			
			@Override
			public void initializeComponent(int position, CalendarView calendar) {
				calendar.setMonth(mState.getItem(position), mState.getStart());
			}
		});
	}
	
	public void setViewPager(EndlessVerticalViewPager viewPager) {
		mState.setEndlessComponent(viewPager);
	}

	public void setOnDifferentMonthChangeListener(CalendarView.OnDifferentMonthChangeListener 
			changeListener){
		mOnDifferentMonthChangeListener = changeListener;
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

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The middle page maps to the start month: getCount()/2 is 1073741823, so position
		// 1073741823 gives the start's month number, say 3, which getItem turns into March, and
		// the next page gives 4, April.
		int adjusted = position - (getCount()/2) + getStartingIndex();
		
		CalendarView calendar = mState.getView(adjusted);
		calendar.setMonth(mState.getItem(adjusted), mState.getSelectDay());
		calendar.setCellClickListener(mState);
		calendar.setOnDifferentMonthChangeListener(mOnDifferentMonthChangeListener);
		// A pooled view may still be attached from an earlier page, so it is added only when it
		// has no parent.
		if(calendar.getParent() == null){
			container.addView(calendar);
		}
		return calendar;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public DateTime getStart(){
		return mState.getStart();
	}
	
	public DateTime getSelectDay(){
		return mState.getSelectDay();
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
	public int handleNewPage(int realPage) {
		return realPage;
	}

}
