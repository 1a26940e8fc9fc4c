package com.jallafen.android.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarDay;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The sectioned list of one day's events. It follows the day in CalendarCache, so the list fills in
 * when the day's events arrive, with a spinner until then.
 */
public class LoadingDayView extends FrameLayout {

	/**
	 * A day that stays empty gets no row change, so the spinner goes after this long at most.
	 */
	private static final int LOADING_TIMEOUT = 3000;

	private StickyListHeadersListView mListView;
	private ProgressBar mProgressBar;
	private DateTime mDay;
	private CalendarDay.OnDayUpdatedListener mDayUpdatedListener;

	private final Runnable mHideProgress = new Runnable() {
		@Override
		public void run() {
			mProgressBar.setVisibility(View.GONE);
		}
	};

	public LoadingDayView(Context context) {
		super(context);
		setupUI(context);
	}

	public LoadingDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public LoadingDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(Context context) {
		mListView = new StickyListHeadersListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setAdapter(final WorkoutDayAdapter adapter) {
		// Unregisters the earlier day's listener so the old adapter stops refreshing.
		stopFollowingDay();
		mListView.setAdapter(adapter);

		removeCallbacks(mHideProgress);
		mProgressBar.setVisibility(View.VISIBLE);
		// The spinner shows until the rows first change or the time-out passes.
		postDelayed(mHideProgress, LOADING_TIMEOUT);
		adapter.setDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				removeCallbacks(mHideProgress);
				// Any row change hides the spinner; the pending time-out goes first.
				post(mHideProgress);
			}
		});

		mDay = adapter.getDay();
		// The rows follow each change at once: the adapter tells a row's kind from the day's
		// current events, so its rows must never lag behind them.
		mDayUpdatedListener = new CalendarDay.OnDayUpdatedListener() {
			@Override
			public void onDayUpdated(CalendarDay day) {
				adapter.refreshData();
			}
		};
		// Stays registered until setAdapter runs again or the view leaves the window.
		CalendarCache.getCalendarDayForDay(mDay).registerDayListener(mDayUpdatedListener);
	}

	/**
	 * The list hands on each row wrapped with its section header; the listener gets the row itself.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view instanceof WrapperView ? ((WrapperView) view).getItem() : view, position, id);
			}
		});
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mListView.setOnScrollListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopFollowingDay();
		// The pending time-out is dropped with the day listener.
		removeCallbacks(mHideProgress);
	}

	private void stopFollowingDay() {
		// Both are set only in setAdapter; before that there is nothing to unregister.
		if (mDay != null && mDayUpdatedListener != null) {
			CalendarCache.getCalendarDayForDay(mDay).unregisterDayListener(mDayUpdatedListener);
		}
		mDayUpdatedListener = null;
	}
}
