/*
 * Shows the dashboard as a strip of days plus the user's points, above the base class's workout
 * list for the chosen day. The strip becomes the inherited mSelectAdapter and reports cell taps
 * here, which store the day in the parent and rebuild the list. The points view is refreshed on
 * resume and when the drawer closes, and tapping it opens the profile for a logged-in user. Stats
 * events are reduced to a list of workout ids that the strip's stats view keeps.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.os.Bundle;

import com.jallafen.android.common.R;
import com.jallafen.android.common.calendar.CalendarAdapter;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.fragments.userprof.ProfileFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.jallafen.android.common.views.user.UserPointsView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DashDayFragment extends DashSwipeListBaseFragment implements UserWorkoutStatsView.UserStatsChangedListener, CalendarAdapter.OnCellClickListener{

    private final static String TAG = "DashDayFragment";

    @PIView
    private UserPointsView userPointsView;

    @PIView
    private DashboardDayStripView dashboardDayStripView;

    public DashDayFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_dashboard;

        // The inherited runnable refreshes the strip only while the fragment is visible and the
        // strip is bound, so running it after the view is gone does nothing.
        mUserInfoRunnable = new Runnable(){
            public void run() {
                if(isVisible()) {
                    if (null != dashboardDayStripView)
                        dashboardDayStripView.refresh();
                }
            }
        };
    }

    @PIMethod
    private void setupUserPointsView(UserPointsView userPointsView){
        userPointsView.setBackgroundColor(getResources().getColor(android.R.color.white));

        userPointsView.getPointsForUser().setTextColor(getResources().getColor(R.color.exercise_detail_grey));
        userPointsView.getUserName().setTextColor(getResources().getColor(android.R.color.black));

        userPointsView.refresh();
    }

    @PIMethod
    private void setupDashboardDayStripView(DashboardDayStripView dashboardDayStripView){

        dashboardDayStripView.setOnCellClickListener(this);

        // Both the shown day and the selection start from the parent's current day, so the strip
        // opens on the day the parent already holds.
        dashboardDayStripView.setCurrentDay(getDashboard().getCurrentDay());

        dashboardDayStripView.setSelectDay(getDashboard().getCurrentDay());

        // The strip itself acts as the selection adapter kept in the inherited field.
        mSelectAdapter = dashboardDayStripView;
    }

    @Override
    public void actionBarForFragment(boolean isOpening) {
        // Points are refreshed only while the drawer is closed, and only once the view is
        // bound.
        if (!isOpening && null != userPointsView) {
            userPointsView.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        userPointsView.refresh();
        TagManager.getInstance(this.getContext()).getDataLayer()
                .pushEvent("screenView", DataLayer.mapOf("screenName", TAG));
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void userStatsChanged(List<Event> events) {
        // This override replaces the base forwarding, so a listener set with
        // setStatsChangedListener is not told of changes here. For events A and B, the strip
        // receives the ids of A and B in event order, with duplicates kept.
        if (dashboardDayStripView == null) return;
        List<Long> ids = new ArrayList<Long>();
        for(Event event : events)
            ids.add(event.getObjectId());
        dashboardDayStripView.getUserStats().setWorkoutIds(ids);
    }

    @Override
    public void onCellClick(CalendarCellView item, int indexOfList) {
        DateTime date = item.getDay();
        getDashboard().setCurrentDay(date);
        setWorkoutDay(date);
    }

    @PIMethod
    private void onClickUserPointsView(){
        // Nothing happens when canPerformActionWithLoggedIn returns false.
        if (canPerformActionWithLoggedIn())
            replaceFragment(ProfileFragment.class, null, true, getString(R.string.tag_profile));
    }

    public void setCurrentDay(DateTime day) {
        // The parent's current day is left unchanged; only the strip and the list move to the
        // given day.
        dashboardDayStripView.setCurrentDay(day);
        setWorkoutDay(day);
    }

    public void refresh(){
        // Skipped until the strip is bound.
        if (dashboardDayStripView == null) return;
        dashboardDayStripView.loadDataForCurrenPage();
    }
}
