package com.jallafen.android.common.calendar;

import android.os.Handler;
import android.view.View;

import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarAdapter extends PowerObjectViewAdapter<List<DateTime>, DateTime, CalendarCellView> implements View.OnClickListener {
    private DateTime mStartDay;
    private int mMonth;
    private Handler mHandler = new Handler();

    private long mStartTime;
    private long mEndTime;

    private UserWorkoutStatsView.UserStatsChangedListener mListener;
    private OnCellClickListener mOnCellClickListener;

    public CalendarAdapter(UserWorkoutStatsView.UserStatsChangedListener listener, DateTime startDay) {
        super(CalendarCellView.class);

        mListener = listener;
        setCurrentDay(startDay);
    }

    public void setOnCellClickListener(OnCellClickListener l) {
        mOnCellClickListener = l;
    }

    /**
     * Builds the grid of days shown for the month holding day, starting before the first of the
     * month and running past its end.
     */
    public void setCurrentDay(DateTime day) {
        mStartDay = day;

        if (mObjects != null) {
            mObjects.clear();
        } else {
            mObjects = new ArrayList<DateTime>(42);
        }

        //get month
        mMonth = day.getMonthOfYear();

        //get first of month
        DateTime start = day.withDayOfMonth(1);

        //day of year of the first shown cell, before the first of month
        int firstShownDayOfYear = start.getDayOfYear() - start.getDayOfWeek();

        //get last of month
        DateTime finish = day.withDayOfMonth(day.dayOfMonth().getMaximumValue());

        //days left in the week of the last of month
        int daysLeftInLastWeek = 7 - finish.getDayOfWeek();

        //figure end day with month of year
        int endDayOfMonthWithYear = finish.getDayOfMonth() + firstShownDayOfYear + start.getDayOfWeek() - 1 + daysLeftInLastWeek + 14;

        DateTime calculatedDayToRepresent;

        //range from before the month to after it
        for (int i = firstShownDayOfYear; i < endDayOfMonthWithYear; i++) {
            // offset from the first day of the year so days outside the year still resolve
            calculatedDayToRepresent = day.withDayOfYear(1).plusDays(i - 1);

            // Start and end times are the millis of the first and last cells, not of the month.
            if (i == firstShownDayOfYear) {
                mStartTime = calculatedDayToRepresent.toDateTime().getMillis();
            } else if (i == endDayOfMonthWithYear -1) {
                mEndTime = calculatedDayToRepresent.toDateTime().getMillis();
            }

            //add the item at the next viewable position
            mObjects.add(calculatedDayToRepresent);
        }


        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (mOnCellClickListener != null && v instanceof CalendarCellView) {
            mOnCellClickListener.onCellClick((CalendarCellView) v, v.getId());
        }
    }

    public DateTime getStartDay() {
        return mStartDay;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public DateTime getDay(int index) {
        return mObjects.get(index);
    }

    @Override
    public void setViewData(CalendarCellView view, int i) {
        DateTime day = mObjects.get(i);
        if (view.getDay() != null) {
            CalendarCache.getCalendarDayForDay(view.getDay()).unregisterDayListener(view.getDayUpdatedListener());
        }
        view.setDay(day);

        //set the viewable position in the viewable cell as ID
        view.setId(i);
        view.setOnClickListener(this);

    }

    public interface OnCellClickListener {
        void onCellClick(CalendarCellView view, int pos);
    }
}
