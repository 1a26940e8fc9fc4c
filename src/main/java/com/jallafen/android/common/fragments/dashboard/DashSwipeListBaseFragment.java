/*
 * Base for dashboard children that show a list of workouts for one day and must sit inside a
 * DashboardParentFragment, which they cast their parent to. When the list view is bound, it takes
 * the parent as its message responder and loads the parent's current day. Subclasses call
 * setWorkoutDay to switch days, and each call builds a new WorkoutDayAdapter. Taps on day cells
 * become named messages for the responder, and stats changes are passed on to an optional
 * listener.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.LoadingDayView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.FZLog;

import java.util.List;

import org.joda.time.DateTime;

public abstract class DashSwipeListBaseFragment extends AppFragment implements AdapterView.OnItemClickListener, UserWorkoutStatsView.UserStatsChangedListener, AbsListView.OnScrollListener{

    @PIView
    protected LoadingDayView workoutDayView;

    protected ISelectAdapter mSelectAdapter;
    private MessageDelegate mResponder;
    private UserWorkoutStatsView.UserStatsChangedListener mStatsListener;

    public DashSwipeListBaseFragment(){}

    /**
     * Throws ClassCastException if the parent is any other fragment type.
     */
    public DashboardParentFragment getDashboard(){
        return (DashboardParentFragment)getParentFragment();
    }

    public void setStatsChangedListener(UserWorkoutStatsView.UserStatsChangedListener listener){
        mStatsListener = listener;
    }

    @PIMethod
    private void setupWorkoutDayView(LoadingDayView workoutDayView){
        // The responder must be set before setWorkoutDay, because the adapter receives it when
        // built. In the other order, the first adapter would get null.
        mResponder = getDashboard();
        setWorkoutDay(getDashboard().getCurrentDay());
        workoutDayView.setOnScrollListener(this);
    }

    protected void setWorkoutDay(DateTime day){
        WorkoutDayAdapter adapter = new WorkoutDayAdapter(day, this, mResponder);
        adapter.setOnItemClickListener(this);
        // A fresh adapter replaces the old one on every call, so the list shows only the new day's
        // adapter.
        workoutDayView.setAdapter(adapter);
        workoutDayView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    /*
        If user clicks a blank cell, we will do option flow otherwise we show the event details.
     */

        if(view instanceof DashboardEventCellView && mResponder != null){

            DashboardEventCellView cellView = (DashboardEventCellView)view;
            if(cellView.getEvent() != null){
                mResponder.handleMessage("showEvent", cellView.getEvent());
            }
            else{
                mResponder.handleMessage("showLoggerOptions", cellView.getDate());
            }
        }
    }

    @Override
    public void userStatsChanged(List<Event> events) {
        // Without a listener, the change is dropped.
        if(mStatsListener != null)
            mStatsListener.userStatsChanged(events);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only logs the visible range; scrolling triggers nothing else here.
        FZLog.d("DashSwipeListBaseFragment", "Stats: " + firstVisibleItem + " " + visibleItemCount + " " +
                    totalItemCount);
    }
}
