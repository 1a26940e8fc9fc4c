/*
 * Lists a day's workout cells vertically from a WorkoutDayAdapter. setWorkoutDayAdapter fills the
 * view, then watches the adapter through a DataSetObserver that refills it, and the CalendarCache
 * day through a listener that posts refreshData. Each added cell's clicks come back to onClick,
 * which sends "showEvent" with the cell's event, or "showLoggerOptions" with its date, to the
 * MessageDelegate. On detach, the day listener is dropped again.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarDay;
import com.jallafen.android.common.interfaces.MessageDelegate;

import org.joda.time.DateTime;

public class WorkoutDayView extends LinearLayout implements View.OnClickListener {
	
	private DateTime mDate;
	private MessageDelegate mResponder;
	private CalendarDay.OnDayUpdatedListener mDayUpdatedListener;
	private WorkoutDayAdapter mAdapter;
	private DataSetObserver mAdapterObserver;
	
	public WorkoutDayView(Context context) {
		super(context);
			
		setupUI(context);
	}

	public WorkoutDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupUI(context);
	}

	public WorkoutDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setupUI(context);
	}
	
	protected void setupUI(Context context) {
		setOrientation(VERTICAL);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mDate is the key for looking up the same CalendarDay the listener was registered on.
		if (mDate != null && mDayUpdatedListener != null) {
			CalendarDay cd = CalendarCache.getCalendarDayForDay(mDate);
			cd.unregisterDayListener(mDayUpdatedListener);
		}
		// Clearing the field means a later detach or adapter switch will not unregister the
		// listener twice.
		mDayUpdatedListener = null;
	}
	
	public void setWorkoutDayAdapter(final WorkoutDayAdapter workoutDayAdapter) {
		// Drops the listener of the previous day and the observer of the previous adapter before
		// switching to a new adapter, so only one day and one adapter notify this view.
		if (mDate != null && mDayUpdatedListener != null) {
			CalendarDay cd = CalendarCache.getCalendarDayForDay(mDate);
			cd.unregisterDayListener(mDayUpdatedListener);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mAdapterObserver);
		}
		mAdapter = workoutDayAdapter;
		
		// Kept so the listener can later be unregistered from this same cached day.
		mDate = workoutDayAdapter.getDay();
		final WorkoutDayView self = this;
		mDayUpdatedListener = new CalendarDay.OnDayUpdatedListener() {
			
			@Override
			public void onDayUpdated(CalendarDay day) {
				// The refresh is posted to this view's message queue instead of running inside the
				// calendar callback.
				self.post(new Runnable() {
					
					@Override
					public void run() {
						workoutDayAdapter.refreshData();
					}
				});
			}
		};
		CalendarDay cd = CalendarCache.getCalendarDayForDay(mDate);
		cd.registerDayListener(mDayUpdatedListener);
		
		// The first fill happens before the observer is registered, so it does not wait for a
		// change.
		fillView(workoutDayAdapter);
		
		mAdapterObserver = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				fillView(workoutDayAdapter);
			}
		};
		workoutDayAdapter.registerDataSetObserver(mAdapterObserver);
		
	}
	
	private void fillView(WorkoutDayAdapter workoutDayAdapter) {
		// Clearing first keeps repeated fills from adding duplicate cells.
		removeAllViews();

		for(int i = 0; i < workoutDayAdapter.getCount(); i++) {
			
			// Passing null for convertView makes the adapter build a new view each time; the cast
			// requires DashboardEventCellView.
			DashboardEventCellView cell = (DashboardEventCellView) workoutDayAdapter.getView(i, null, this);
			// Cells without an event are skipped unless the adapter has at most one item. With
			// three items and one empty cell, two cells show; with one empty item, it still shows
			// as a placeholder.
			if (cell != null && (cell.getEvent() != null || workoutDayAdapter.getCount() <= 1)) {
				// The id is the adapter position of the cell.
				cell.setId(i);
				cell.setOnClickListener(this);
				cell.setDate(mDate);
				addView(cell);
			}
		}
	}
	
	public void setWorkoutResponder(MessageDelegate responder) {
		mResponder = responder;
	}

	@Override
	public void onClick(View view) {
		if (mResponder != null && view instanceof DashboardEventCellView) {
			DashboardEventCellView cellView = (DashboardEventCellView)view;
			// A cell with an event opens it, and an empty cell asks for logger options for its
			// date.
			if (cellView.getEvent() != null) {
				mResponder.handleMessage("showEvent", cellView.getEvent());
			} else {
				mResponder.handleMessage("showLoggerOptions", cellView.getDate());
			}
		}
	}

}
