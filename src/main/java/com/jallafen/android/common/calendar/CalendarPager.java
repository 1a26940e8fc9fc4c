package com.jallafen.android.common.calendar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.lorretor.android.endlessviews.EndlessVerticalViewPager;

import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;

/**
 * Vertical endless pager of month grids. Pages are reported to its page listener as month numbers
 * counted from January of the start's year (0 is the December before, 13 the January after), and
 * the events of a month are loaded into CalendarCache once its page settles.
 */
public class CalendarPager extends EndlessVerticalViewPager implements CalendarAdapter.OnCellClickListener {
	private static final String TAG = "CalendarPager";

	private EndlessCalendarViewAdapter mAdapter;
	private CalendarAdapter.OnCellClickListener mOnCellClickListener;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private Handler debouncer = new Handler();
	private int currentMonth;

	private final ViewPager.OnPageChangeListener mMonthListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrolled(toMonth(position), positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			onPageChanged(toMonth(position));
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(toMonth(position));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	public CalendarPager(Context context) {
		super(context);
		// Goes to ViewPager directly, since the override below only stores the outside listener;
		// mMonthListener turns positions into months for it.
		super.setOnPageChangeListener(mMonthListener);
	}

	public CalendarPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(mMonthListener);
	}

	/**
	 * Shows the month of start, with start as the selected day, on a new adapter.
	 */
	public void setStart(DateTime start) {
		currentMonth = start.getMonthOfYear();
		mAdapter = new EndlessCalendarViewAdapter(this, start, this);
		setAdapter(mAdapter);
	}

	public DateTime getStart() {
		return mAdapter.getStart();
	}

	@Override
	public EndlessCalendarViewAdapter getAdapter() {
		return mAdapter;
	}

	public boolean setSelectDay(DateTime day) {
		return mAdapter.setSelectDay(day);
	}

	/**
	 * Pages back to the month of day and selects it.
	 */
	public void setCurrentDay(DateTime day) {
		setStart(day);
		setSelectDay(day);
	}

	/**
	 * Marks the selected day again; the cells redraw their events as the days reload.
	 */
	public void refresh() {
		setSelectDay(mAdapter.getSelectDay());
	}

	public void setOnCellClickListener(CalendarAdapter.OnCellClickListener listener) {
		mOnCellClickListener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// This listener gets month numbers, not page positions.
		mOnPageChangeListener = listener;
	}

	@Override
	public void onCellClick(CalendarCellView cell, int position) {
		if (mOnCellClickListener != null) {
			mOnCellClickListener.onCellClick(cell, position);
		}
	}

	/**
	 * Month grids are as high as their content, not as the space left to the pager.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// UNSPECIFIED lets each child report its full height, and the tallest sets the pager's
			// height; with no children yet, height stays 0 and the given spec is kept.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (height > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int toMonth(int offset) {
		return offset + mAdapter.getStartingIndex();
	}

	private void onPageChanged(final int month) {
		if (debouncer == null) return;
		// Only the last page change within 200 ms loads, so a fast fling doesn't fetch every month
		// it passes.
		debouncer.removeCallbacksAndMessages(null);
		debouncer.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentMonth = month;
				loadDataForCurrenPage();
			}
		}, 200);
	}

	public void loadDataForCurrenPage() {
		if (User.currentUser() == null || mAdapter == null) return;

		// The grid shows the days before the 1st back to Sunday and up to six weeks from there
		DateTime firstOfMonth = DateUtils.getFirstDayOfMonth(getStart().getYear(), currentMonth);
		// For the 1st of March the range runs from 22 February to 12 April.
		DateTime start = firstOfMonth.minusWeeks(1);
		DateTime end = firstOfMonth.plusWeeks(6);
		// Both requests fill the same days, the Exclusive one first, then PriorityFresh; each
		// response replaces the days, so the one done last is what shows.
		fetchEventsBetween(start, end, Api.HTTPCachePolicy.Exclusive);
		fetchEventsBetween(start, end, Api.HTTPCachePolicy.PriorityFresh);
	}

	private void fetchEventsBetween(final DateTime start, final DateTime end, Api.HTTPCachePolicy cachePolicy) {
		Map<String, Object> params = DashboardDayStripView.apiParamsEventsForDates(start, end);
		Event.index(params, cachePolicy).done(new DoneCallback() {
			@Override
			public void onDone(Object result) {
				@SuppressWarnings("unchecked")
				List<Event> events = (List<Event>) ((Api.ApiResponse) result).getResult();
				// One day past end, so end itself is cleared too.
				final DateTime endDate = end.plusDays(1);
				for (DateTime date = start; date.isBefore(endDate); date = date.plusDays(1)) {
					// Days are cleared before adding, even when no events came back, so a second
					// response replaces the first instead of doubling it, and removed events
					// disappear.
					CalendarCache.getCalendarDayForDay(date).clearEvents();
				}
				for (Event event : events) {
					// An event dated outside the range is still added to its own day.
					CalendarCache.getCalendarDayForDay(event.getDate()).addEvent(event);
				}
			}
		}).fail(new FailCallback() {
			@Override
			public void onFail(Object result) {
				// The empty-string prefix turns a null message into the text null.
				Log.e(TAG, "" + ((Throwable) result).getMessage());
			}
		});
	}
}
