/*
 * Lists one day's calendar entries as rows grouped under sticky headers, and rebuilds them from
 * CalendarCache for its fixed DateTime. refreshData orders the rows as planned workouts (or a
 * placeholder string when there are none), then extra workouts, then link events. getHeaderId and
 * getItemViewType classify each row by looking it up again in those three lists of the cached
 * CalendarDay. getView picks the cell class from the view type and setViewData fills the cell,
 * registering this adapter as click listener so onClick can forward the row position, stored as
 * the view id, to the OnItemClickListener.
 */
package com.jallafen.android.common.adapters.dashboard;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarDay;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.DashboardExtraCell;
import com.jallafen.android.common.views.DashboardWorkoutCell;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;
import com.lorretor.android.widgets.TypefacedTextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WorkoutDayAdapter extends PowerObjectViewAdapter<List<Object>, Object, DashboardEventCellView> implements StickyListHeadersAdapter, View.OnClickListener {

    /**
     * Passed into each cell that getView creates.
     */
    MessageDelegate messageDelegate;
    private UserWorkoutStatsView.UserStatsChangedListener mListener;

    private DateTime mDay;
    private DataSetObserver mObserver;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public WorkoutDayAdapter(DateTime day, UserWorkoutStatsView.UserStatsChangedListener listener, MessageDelegate messageDelegate) {
        super(DashboardEventCellView.class);
        mDay = day;
        mListener = listener;
        this.messageDelegate = messageDelegate;
        // refreshData runs from the constructor through init, so the row list exists as soon as
        // the adapter does.
        init();
    }

    private void init() {
        refreshData();
    }

    /**
     * Get the most current events data from the calendar cache
     */
    public void refreshData() {

        CalendarDay calendarDay = CalendarCache.getCalendarDayForDay(mDay);
        List<Object> objects = new ArrayList<Object>();

        // Add standard objects
        if(calendarDay.planWorkoutEvents().size() < 1) {
            // The placeholder string keeps the planned section non-empty, so the list always has
            // at least one row.
            objects.add(Application.getResourceString(R.string.no_scheduled_workout));
        } else {
            for (Event workout : calendarDay.planWorkoutEvents()) {
                objects.add(workout);
            }
        }
        objects.addAll(calendarDay.extraWorkoutEvents());
        objects.addAll(calendarDay.linkEvents());

        setObjects(objects);
        notifyDataSetChanged();
        if(mObserver != null) {
            // An observer held by setDataSetObserver is told of each rebuild, in addition to the
            // adapter's own observers.
            mObserver.onChanged();
        }
        if(mListener != null) {
            // Notify stats listener
            List<Event> workouts = calendarDay.loggedWorkoutEvents();
            mListener.userStatsChanged(workouts);
        }
    }

    public void setDataSetObserver(DataSetObserver observer) {
        // A day with only the placeholder or a single event has count 1, so the observer is kept
        // and notified on the next refreshData; with two or more rows it is notified at once and
        // any observer stored earlier is dropped.
        if (getCount() > 1) {
            mObserver = null;
            observer.onChanged();
        } else {
            mObserver = observer;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TypefacedTextView headerTextView = new TypefacedTextView(parent.getContext());

        long headerId = getHeaderId(position);
        // A new header view is built on every call; convertView is not reused.
        if(headerId == 0) {
            headerTextView.setText(parent.getContext().getString(R.string.scheduled_workout));
        } else if(headerId == 1) {
            headerTextView.setText(parent.getContext().getString(R.string.additional_workouts));
        } else if(headerId == 2) {
            headerTextView.setText("Reminders");
        }

        headerTextView.setTextSize(14f);
        headerTextView.setFontName(parent.getResources().getString(R.string.font_roboto_light));
        headerTextView.setTextColor(parent.getResources().getColor(R.color.workout_day_header_color));
        int textPaddingSize = DeviceInfo.dip(5, parent.getContext());
        headerTextView.setPadding(textPaddingSize * 2, textPaddingSize, textPaddingSize, textPaddingSize);
        headerTextView.setBackgroundColor(parent.getResources().getColor(R.color.section_header_light_color));
        headerTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerTextView.setGravity(Gravity.LEFT);

        return headerTextView;
    }

    @Override
    public long getHeaderId(int position) {
        CalendarDay calendarDay = CalendarCache.getCalendarDayForDay(mDay);
        Object object = mObjects.get(position);
        // Events are matched by reference against the cached lists, giving 0 for plan, 1 for extra
        // and 2 for link; the placeholder string and any event not found fall under header 0, the
        // scheduled section.
        if (object instanceof Event) {
            Event thisEvent = (Event) object;
            for (Event workout : calendarDay.planWorkoutEvents()) {
                if (thisEvent == workout) {
                    return 0;
                }
            }
            for (Event addedWorkout : calendarDay.extraWorkoutEvents()) {
                if (thisEvent == addedWorkout) {
                    return 1;
                }
            }
            for (Event reminder : calendarDay.linkEvents()) {
                if(thisEvent == reminder) {
                    return 2;
                }
            }
        }
        return 0;
    }

    @Override
    public DashboardEventCellView getView(int position, View convertView, ViewGroup parent) {
        DashboardEventCellView viewCell = (DashboardEventCellView) convertView;
        // A convertView of the needed class is reused as is; otherwise a new cell is built, so a
        // null convertView always gets a new cell.
        if (viewCell instanceof DashboardWorkoutCell == false && getItemViewType(position) == 0) {
            // We want a start new workout cell, create only if the convertView isn't a workout cell
            viewCell = new DashboardWorkoutCell(parent.getContext(), messageDelegate, R.layout.view_start_new_workout_plan);
        } else if (viewCell instanceof DashboardWorkoutCell == false && getItemViewType(position) == 1) {
            // We want a workout cell, create only if the convertView isn't a workout cell
            viewCell = new DashboardWorkoutCell(parent.getContext(), messageDelegate, R.layout.view_dashboard_workout_cell);
        } else if (viewCell instanceof DashboardExtraCell == false && getItemViewType(position) == 2) {
            // We want a reminder cell, create only if the convertView isn't a reminder cell
            viewCell = new DashboardExtraCell(parent.getContext(), messageDelegate);
        }
        setViewData(viewCell, position);
        return viewCell;
    }

    @Override
    public void setViewData(DashboardEventCellView view, int position) {
        Object object = mObjects.get(position);
        if (object instanceof String) {
            // The string row is view type 0, so getView has supplied a DashboardWorkoutCell and
            // the cast below holds.
            String startNewWorkoutText = (String) object;
            ((DashboardWorkoutCell) view).setText(startNewWorkoutText);
            view.setDate(mDay);
        }
        if(object instanceof Event) {
            Event event = (Event) mObjects.get(position);
            view.setDate(mDay);
            view.setEvent(event);
            // The position is stored as the view id so onClick can recover it.
            view.setId(position);
            view.setOnClickListener(this);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values that getItemViewType returns.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getHeaderId, events here are matched with equals; plan and extra workouts both
        // map to type 1, link events to 2, and the placeholder string to 0.
        CalendarDay calendarDay = CalendarCache.getCalendarDayForDay(mDay);
        Object object = mObjects.get(position);
        if (object instanceof Event) {
            Event event = (Event) object;

            for (Event workout : calendarDay.planWorkoutEvents()) {
                if (event.equals(workout)) {
                    return 1;
                }
            }

            for (Event addedWorkout : calendarDay.extraWorkoutEvents()) {
                if (event.equals(addedWorkout)) {
                    return 1;
                }
            }

            for (Event reminder : calendarDay.linkEvents()) {
                if (event.equals(reminder)) {
                    return 2;
                }
            }
        }

        // 0 default
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            int position = v.getId();
            // There is no AdapterView to pass, so null is sent as the parent and the position also
            // serves as the row id.
            mOnItemClickListener.onItemClick(null, v, position, position);
        }
    }

    @Override
    public int getCount() {
        // Guards against mObjects being unset by reporting 0 rows.
        return (mObjects == null) ? 0 : mObjects.size();
    }

    public DateTime getDay() {
        return mDay;
    }
}
