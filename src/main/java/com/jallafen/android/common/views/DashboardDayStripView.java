/*
 * Shows a week strip calendar above a user-stats panel and keeps the shared CalendarCache filled
 * with events for the week being viewed. setupNumberPager wires an EndlessWeekAdapter to the
 * pager, and page changes flow through a 200 ms debounce into loadDataForPage. That method turns
 * the page into a week and asks for events twice, once per cache policy. Each response clears the
 * requested days in CalendarCache and re-adds the events it got, so whichever response arrives
 * later decides what the days hold.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.R;
import com.jallafen.android.common.calendar.CalendarAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.EndlessWeekAdapter;
import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.endlessviews.EndlessViewPager;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;

public class DashboardDayStripView extends RelativeLayout implements 
	CalendarAdapter.OnCellClickListener, 
	ViewPager.OnPageChangeListener,
	ISelectAdapter
{
	private CalendarAdapter.OnCellClickListener mOnCellClickListener;
	private EndlessWeekAdapter   		mAdapter;
	private @PIView EndlessViewPager 	numberPager;
	private @PIView UserWorkoutStatsView userStatsView;
	/**
	 * Posts the delayed page load; clearing it on every page change means only the last page
	 * settled on within 200 ms gets loaded.
	 */
	private Handler 					debouncer = new Handler();
	/**
	 * Written only by the debounced runnable, so it lags the pager until the delay has passed.
	 */
	private int 						currentPage;

	public DashboardDayStripView(Context context) {
        super(context);
        setupUI(context);
    }

    public DashboardDayStripView(Context context, AttributeSet attr) {
        super(context, attr);
        setupUI(context);
    }

    public DashboardDayStripView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupUI(context);
    }

    /**
     * The stats panel is hidden in trainer mode for a trainer user, and hidden whenever stats are
     * turned off in Settings; otherwise it is shown.
     */
    protected void setupUI(Context context) {
    	PowerInflater.inflate(this, context, R.layout.view_dashboard_day_strip_view);
    	this.setBackgroundColor(context.getResources().getColor(android.R.color.white));
    	
    	boolean user_is_trainer = (User.currentUser() != null && User.currentUser().getIsTrainer());
    	if (Settings.getInstance().getTrainerMode() && user_is_trainer) {
    		userStatsView.setVisibility(View.GONE);
    		
    	} else if (Settings.getInstance().hideAllStats()) {
    		userStatsView.setVisibility(View.GONE);
    		
    	} else {
    		userStatsView.setVisibility(View.VISIBLE);
    	}
    	
    }

    @PIMethod
    private void setupNumberPager(EndlessViewPager view) {

        view.setOnPageChangeListener(this);
        // The adapter starts from DateUtils.getLenientDay() and reports cell clicks back to this
        // view, which forwards them to mOnCellClickListener.
        mAdapter = new EndlessWeekAdapter(view, DateUtils.getLenientDay(), this);
        view.setAdapter( mAdapter );
        
        // a weird way of making square cells, but it works fine
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        // The pager height is set to one seventh of the screen width, so on a 1080 px wide screen
        // each of seven cells is 154 px square (integer division drops the remainder).
        int width_of_single_cell = screenWidth / 7;
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width_of_single_cell ));
    }
    
    /**
     * Needs setupNumberPager to have run during inflation, or mAdapter is still null.
     */
    public void refresh() {
    	mAdapter.refresh();
    }

    public void setOnCellClickListener(CalendarAdapter.OnCellClickListener listener) {
        mOnCellClickListener = listener;
    }
    
    public UserWorkoutStatsView getUserStats() {
    	return this.userStatsView;
    }

    @Override
    public void onCellClick(CalendarCellView cell, int position) {
        if (mOnCellClickListener != null) {
            mOnCellClickListener.onCellClick(cell, position);
        }
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int pos, float arg1, int arg2) {}

	@Override
	public boolean setSelectDay(DateTime day) {
		return this.mAdapter.setSelectDay(day);
	}
	
	public void setCurrentDay(DateTime dt) {
		this.mAdapter.setCurrentDay(dt);
	}

	@Override
	public void onPageSelected(int newPage) 
	{
		onPageChanged(newPage);
	}
	
	private void onPageChanged(final int newPage)
	{
		if (debouncer == null) return;
		
		// Passing null removes every pending callback, so a quick swipe across three pages
		// schedules only one load, for the last page.
		debouncer.removeCallbacksAndMessages(null);
		debouncer.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				currentPage = newPage;
				loadDataForCurrenPage();
			}
		}  
		, 200);
	}
	
	public void loadDataForCurrenPage() 
	{
		loadDataForPage(this.currentPage);
	}
	
	public void loadDataForPage(int day_offset) 
	{	
		// With no signed-in user nothing is fetched, and currentPage is left as set.
		if (User.currentUser() == null) return;
		
		// The page offset plus the adapter's starting index gives the week to load, counted in the
		// week-based year of the start day.
		int week_number = day_offset + this.mAdapter.getStartingIndex();
		
		DateTime d = this.mAdapter.getStart().withWeekOfWeekyear(week_number);
		this.fetchEventsWithDate(d);
	}
	
	private void fetchEventsWithDate(DateTime date) 
	{
		if (User.currentUser() == null) return;

		// Both requests cover the same date range, and each one clears and refills the same days
		// in CalendarCache.
		this.fetchEventsWithDate(date, Api.HTTPCachePolicy.Exclusive);
		this.fetchEventsWithDate(date, Api.HTTPCachePolicy.PriorityFresh);
	}
	
	private void fetchEventsWithDate(final DateTime date, final Api.HTTPCachePolicy cache_policy) 
	{	
		// The params map is also read back in onDone to rebuild the range that gets cleared, so
		// clearing matches exactly what was requested.
		final Map<String, Object> params = DashboardDayStripView.apiParamsEventsForDate(date);
		
		Event.index(params, cache_policy)
		.done(new DoneCallback<Api.ApiResponse>() 
		{
			@Override
			public void onDone(Api.ApiResponse response) 
			{	
				@SuppressWarnings("unchecked")
				List<Event> events = (List<Event>) response.getResult();
				// An empty cache-only result returns before clearing, so a cache miss never wipes
				// days that already hold events; an empty fresh result clears them.
				if (events.size() < 1 && cache_policy == Api.HTTPCachePolicy.Exclusive) return;
			
				// The params hold seconds, so they are multiplied by 1000 to get back to
				// milliseconds; any sub-second part was dropped when the params were built.
				DateTime current_date = new DateTime(1000 * new Long((Long)params.get("start")));
				// The extra day makes the loop include the end day: a start of D minus 7 days and
				// an end of D plus 14 days clear 22 days.
				DateTime end_date = new DateTime(1000 * new Long((Long)params.get("end"))).plusDays(1);
				while (current_date.isBefore(end_date)) 
				{
					CalendarCache.getCalendarDayForDay(current_date).clearEvents();
					
					current_date = current_date.plusDays(1);
				}
				
				// Events are added only after all days are cleared, so an event is not wiped by a
				// later clear in the same response.
				for (Event event : events) 
				{
					CalendarCache.getCalendarDayForDay(event.getDate()).addEvent(event);
				}
			}
		})
		.fail(new FailCallback<Object>() 
		{
			@Override
			public void onFail(Object rejection) 
			{
				// Assumes the rejection is a Throwable; the error is only logged and the cache is
				// left as it was.
				Throwable e = (Throwable) rejection;
				Log.e("DashboardDayStripView", ""+e.getMessage());
				Log.e("DashboardDayStripView", ""+Log.getStackTraceString(e));
			}
		});
	}
	
	public static Map<String, Object> apiParamsEventsForDate(DateTime date)
	{
		int year = date.getYear();
		int week = date.getWeekOfWeekyear();
		// Uses the calendar year with the week-based week number to find the DateTime D that the
		// range is built around.
		DateTime first_day_of_week = DateUtils.getFirstDayOfWeek(year, week);
		
		// Go back 1 week, forward 2 weeks
		DateTime start_day = first_day_of_week.minusWeeks(1);
		// For example, if D is a Monday, the range runs from the Monday before it to the Monday
		// two weeks after it.
		DateTime end_day = first_day_of_week.plusWeeks(2);
		
		return DashboardDayStripView.apiParamsEventsForDates(start_day, end_day);
	}
	
	public static Map<String, Object> apiParamsEventsForDates(final DateTime startDate, final DateTime endDate)
	{
		Map<String, Object> params = new HashMap<String, Object>() {
			{
				// Start and end are sent as whole seconds since the epoch, using integer division
				// of the millisecond value.
				put("start", startDate.getMillis() / 1000);
				put("end", endDate.getMillis() / 1000);            
				put("affinity", "summary,logger,webview");
			}
		};
		
		// The platform filter is added only when trainer mode is on and the current user is a
		// trainer.
		if (Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer()) {
			params.put("q[platform]", "true");
		}
		
		return params;
	}
	
}
