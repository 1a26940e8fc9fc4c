/*
 * Shows the dashboard as a month calendar pager above a list of workouts for the chosen day, with
 * both tied to the day held by the parent DashboardParentFragment. When the pager is bound,
 * setupCalendar seeds it with the parent's current day and stores its adapter in the inherited
 * mSelectAdapter. It also reports the visible month and year back to the parent, both at setup and
 * on each page change. A tapped cell writes its day to the parent and rebuilds the day list
 * through setWorkoutDay.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.os.Bundle;
import android.widget.AbsListView;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.R;
import com.jallafen.android.common.calendar.CalendarAdapter;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.CalendarPager;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.FZLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.LenientChronology;

public class CalendarDashboardFragment extends DashSwipeListBaseFragment implements CalendarAdapter.OnCellClickListener {

    private static final String TAG = "CalendarDashboardFragment";

    @PIView(id = R.id.calendarPager)
    private CalendarPager mCalendarPager;

    public CalendarDashboardFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_calendar;
    }

    @Override
    public void onResume() {
        super.onResume();
        TagManager.getInstance(this.getContext()).getDataLayer()
                .pushEvent("screenView", DataLayer.mapOf("screenName", TAG));
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @PIMethod(id = R.id.calendarPager)
    private void setupCalendar(final CalendarPager calendarPager){
        calendarPager.setStart(getDashboard().getCurrentDay());

        calendarPager.setSelectDay(getDashboard().getCurrentDay());

        mSelectAdapter = calendarPager.getAdapter();

        calendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index is used directly as the month of the start year, so position 1
                // gives January. The lenient chronology lets out-of-range values roll over, so
                // position 0 gives December of the previous year and 13 gives January of the next.
                // The remaining fields come from the current time.
                DateTime date = new DateTime(LenientChronology.getInstance(GregorianChronology.getInstance())).withYear(calendarPager.getStart().getYear()).withMonthOfYear(position);
                FZLog.d(TAG, "Current Position: " + position + " mm/year: " + date.monthOfYear() + " " + date.getYear());
                ((DashboardParentFragment) getParentFragment()).setCurrentMonthYear(date.getMonthOfYear(), date.getYear());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        calendarPager.setOnCellClickListener(this);

        ((DashboardParentFragment)getParentFragment()).setCurrentMonthYear(calendarPager.getStart().getMonthOfYear(), calendarPager.getStart().getYear());
    }

    @Override
    public void onCellClick(CalendarCellView item, int indexOfList) {
        // The parent keeps the chosen day so that the other dashboard children read the same one.
        // The list below is then rebuilt for that day.
        DateTime date = item.getDay();
        getDashboard().setCurrentDay(date);
        setWorkoutDay(date);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newScrollState) {
        super.onScrollStateChanged(view, newScrollState);
    }

    @Override
    public void actionBarForFragment(boolean isOpening) {
    }

    public void refresh(){
        // The pager field is bound only after the layout is inflated, so a call made before that
        // does nothing.
        if (mCalendarPager == null) return;
        mCalendarPager.refresh();
        mCalendarPager.loadDataForCurrenPage();
    }

    public void setCurrentDay(DateTime day) {
        // Only the pager and the workout list move to the given day; the parent's current day is
        // left unchanged.
        mCalendarPager.setCurrentDay(day);
        setWorkoutDay(day);
    }
}
