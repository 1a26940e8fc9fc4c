/*
 * Presents an apparently endless sticky-header list of days, with one WorkoutDayAdapter per day
 * held in a LinkedList that starts as a two-week window around a chosen day. The list view may ask
 * for any position up to Integer.MAX_VALUE. getItem turns each position into a list index through
 * mListView.getIndexFromStart plus getStartingIndex, and handleNewPage adds one day at either end
 * when that index falls outside the list. Building a header also tracks the visible day, updating
 * mSelectedDay and telling the OnDayChangeListener when it changes.
 */
package com.jallafen.android.common.adapters.dashboard;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.WorkoutDayView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.endlessviews.EndlessAdapter;
import com.lorretor.android.endlessviews.EndlessStickyListView;
import com.lorretor.android.poweradapter.PowerObjectAdapter;
import com.lorretor.android.util.StringUtils;
import com.lorretor.android.widgets.TypefacedTextView;

import java.util.LinkedList;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Infinite scrolling list adapter of workout days
 */
public class EndlessListAdapter extends PowerObjectAdapter<LinkedList<WorkoutDayAdapter>, WorkoutDayAdapter> implements EndlessAdapter, StickyListHeadersAdapter {

    /**
     * Anchor day that list positions are measured from; it stays fixed while days are added at
     * either end.
     */
    private DateTime mStartDay;
    private DateTime mSelectedDay;

    private EndlessStickyListView mListView;
    private MessageDelegate mResponder;
    private OnDayChangeListener mListener;

    public interface OnDayChangeListener {
        void onDayChanged(DateTime day);
    }

    public EndlessListAdapter(EndlessStickyListView listView, DateTime day, MessageDelegate responder) {
        super();
        mListView = listView;
        mObjects = new LinkedList<WorkoutDayAdapter>();
        mResponder = responder;
        setCurrentDay(day);
    }

    /**
     * Set the new selected day, and initialize the adapter array with it
     *
     * @param newSelectedDay
     */
    public void setCurrentDay(DateTime newSelectedDay) {
        if (newSelectedDay == null) {
            // A null day falls back to DateUtils.getLenientDay(), so the window always has an
            // anchor.
            newSelectedDay = DateUtils.getLenientDay();
        }
        mStartDay = newSelectedDay;
        mSelectedDay = mStartDay;
        mObjects.clear();
        int startDayOfYear = mStartDay.getDayOfYear();
        // Offsets run from -7 to +6, giving 14 days with the start day at index 7; only the
        // difference from startDayOfYear is used, so a window crossing New Year stays continuous.
        for (int i = startDayOfYear - 7; i < startDayOfYear + 7; i++) {
            DateTime tempDay = mStartDay.plusDays(i - startDayOfYear);
            WorkoutDayAdapter workoutDayAdapter = new WorkoutDayAdapter(tempDay, null, mResponder);
            mObjects.add(workoutDayAdapter);
        }
    }

    public void setOnDayChangeListener(OnDayChangeListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkoutDayView workoutDayView;
        if (convertView == null) {
            workoutDayView = new WorkoutDayView(parent.getContext());
        } else {
            workoutDayView = (WorkoutDayView) convertView;
            // A recycled row is emptied of its child views before the new day adapter is attached.
            workoutDayView.removeAllViews();
        }
        workoutDayView.setWorkoutDayAdapter(getItem(position));
        workoutDayView.setWorkoutResponder(mResponder);
        return workoutDayView;
    }

    @Override
    public int getRealCount() {
        return mObjects.size();
    }

    @Override
    public WorkoutDayAdapter getItem(int position) {
        // If getIndexFromStart returns 3 while the start day sits at index 7, the item comes from
        // index 10; a result of -8 gives -1, so handleNewPage prepends the previous day and
        // returns 0.
        return super.getItem(handleNewPage(mListView.getIndexFromStart(position) + getStartingIndex()));
    }

    @Override
    public int handleNewPage(int position) {
        // One day is added per call, next to the current last or first entry, so an index several
        // past the end still yields just the new edge day.
        if (position >= mObjects.size()) {
            DateTime tomorrow = mObjects.get(mObjects.size() - 1).getDay().plusDays(1);
            mObjects.add(mObjects.size(), new WorkoutDayAdapter(tomorrow, null, mResponder));
            position = mObjects.size() - 1;
        } else if (position < 0) {
            DateTime yesterday = mObjects.get(0).getDay().minusDays(1);
            // Prepending shifts every existing index up by one; getStartingIndex finds the start
            // day by date on each call, so later lookups follow the shift.
            mObjects.add(0, new WorkoutDayAdapter(yesterday, null, mResponder));
            position = 0;
        }
        return position;
    }

    /**
     * Finds the start day by its date, year included. Returns 0 when nothing matches.
     */
    @Override
    public int getStartingIndex() {
        // Search in the second half of the objects list
        for (int i = mObjects.size() / 2; i < mObjects.size(); i++) {
            // With 14 days the start day is at index 7, which is size/2, and is found on the first
            // check; after one prepend it is at index 8 of 15 and is found on the second.
            if (DateUtils.isSameDay(mObjects.get(i).getDay(), mStartDay)) {
                return i;
            }
        }
        // Search in the first half of the objects list
        for (int i = (mObjects.size() / 2) - 1; i > 0; i--) {
            // This loop stops before index 0, leaving that slot to the fallback return.
            if (DateUtils.isSameDay(mObjects.get(i).getDay(), mStartDay)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // Reports an effectively unbounded size so the list keeps scrolling; the real entries are
        // created lazily through getItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TypefacedTextView headerTextView;

        if (convertView == null) {
            headerTextView = new TypefacedTextView(parent.getContext());
            headerTextView.setTextSize(14f);
            headerTextView.setFontName(parent.getContext().getString(R.string.font_roboto_light));
            int headerTextPadding = DeviceInfo.dip(5, parent.getContext());
            headerTextView.setPadding(headerTextPadding * 2, headerTextPadding, headerTextPadding, headerTextPadding);
            headerTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerTextView.setGravity(Gravity.LEFT);
        } else {
            headerTextView = (TypefacedTextView) convertView;
        }

        DateTime selectedDay = getItem(position).getDay();
        // The days are compared by reference, so the listener fires whenever the header comes from
        // a different DateTime object, not only when the date differs.
        if (selectedDay != mSelectedDay) {
            mSelectedDay = selectedDay;

            // Update listener
            if(mListener != null) {
                mListener.onDayChanged(selectedDay);
            }
        }

        // Customize header for today
        String title;
        if (DateUtils.isCurrentDay(mSelectedDay)) {
            headerTextView.setBackgroundColor(parent.getResources().getColor(R.color.section_header_dark_color));
            headerTextView.setTextColor(parent.getResources().getColor(android.R.color.white));
            title = "Today";
        } else {
            headerTextView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.section_header_light_color));
            headerTextView.setTextColor(parent.getContext().getResources().getColor(R.color.workout_day_header_color));
            if(DateUtils.isYesterday(mSelectedDay)) {
                title = "Yesterday ";
            } else {
                title = StringUtils.capitalizeFirstLetter(DateUtils.getFullDayString(mSelectedDay.getDayOfWeek()));
            }
        }

        headerTextView.setText(title + " - " + DateUtils.getMonthDayYear(mSelectedDay));

        return headerTextView;
    }

    @Override
    public long getHeaderId(int position) {
        return getItem(position).getDay().getDayOfYear();
    }

    public DateTime getSelectedDay() {
        return mSelectedDay;
    }
}
