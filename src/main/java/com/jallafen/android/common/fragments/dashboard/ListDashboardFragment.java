/*
 * Shows dashboard events in an endless sticky list, starting at the parent dashboard's current
 * day. When the adapter reports that the visible day changed, the parent's day is updated at once,
 * and a reload of events around that day runs after a 200 ms debounce. A reload fetches a 100-day
 * window twice, first with the cache-priority policy and then with the fresh policy. Each response
 * clears those days in CalendarCache and refills them with the returned events.
 */
package com.jallafen.android.common.fragments.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.dashboard.EndlessListAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.lorretor.android.endlessviews.EndlessStickyListView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;

public class ListDashboardFragment extends AppFragment implements EndlessListAdapter.OnDayChangeListener {

    private static final String TAG = "ListDashboardFragment";

    /**
     * Created in setupEndlessListView; this fragment is registered as its day-change listener.
     */
    private EndlessListAdapter mAdapter;

    private Handler debouncer = new Handler();
    /**
     * Day from which the fetch window is computed; it changes only when a debounced change runs.
     */
    private DateTime currentDayAnchor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayout = R.layout.fragment_endless_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        final TagManager tagManager = TagManager.getInstance(getContext());
        final DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", "ListDashboardFragment"));
        FirebaseCrashlytics.getInstance().log("ListDashboardFragment");
    }

    @PIMethod
    private void setupEndlessListView(EndlessStickyListView listView) {
        // Starts from the parent's current day, which getCurrentDay defaults to now; the adapter
        // also gets the parent fragment itself.
        currentDayAnchor = getDashboard().getCurrentDay();
        mAdapter = new EndlessListAdapter(listView, currentDayAnchor, getDashboard());
        listView.setAdapter(mAdapter);
        mAdapter.setOnDayChangeListener(this);
    }

    private DashboardParentFragment getDashboard() {
        return (DashboardParentFragment) getParentFragment();
    }

    @Override
    public void actionBarForFragment(boolean isOpening) {
    }

    @Override
    public void onDayChanged(DateTime date) {
        // The parent is updated at once, so its navigation month follows the scroll, while the
        // data load waits for the debounce.
        getDashboard().setCurrentDay(date);
        onPageChanged(date);
    }

    public void onPageChanged(final DateTime dayAnchor) {
        if(debouncer == null) {
            return;
        }
        // Dropping everything pending means only the last change in a burst loads. Three changes
        // 100 ms apart give a single load 200 ms after the third one.
        debouncer.removeCallbacksAndMessages(null);
        debouncer.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentDayAnchor = dayAnchor;
                loadDataForCurrenDayAnchor();
            }
        }, 200);
    }

    public void loadDataForCurrenDayAnchor() {
        // Before the first debounced change the anchor is the day the list opened on.
        loadDataForDayAnchor(currentDayAnchor);
    }

    public void loadDataForDayAnchor(DateTime dayAnchor) {
        // Without a signed-in user nothing is fetched.
        if(User.currentUser() == null) return;

        final DateTime endDateTime;
        final DateTime startDateTime;

        // The window starts on the first day of the month before the anchor and ends 100 days
        // later. An anchor in May gives 1 April through 10 July.
        final DateTime lastMonth = dayAnchor.minusMonths(1);
        final DateTime firstDayOfLastMonth = DateUtils.getFirstDayOfMonth(lastMonth.getYear(), lastMonth.getMonthOfYear());
        endDateTime = firstDayOfLastMonth.plusDays(100);
        startDateTime = firstDayOfLastMonth;

        // Both requests cover the same days and each response rewrites them, so whichever response
        // arrives last sets what the cache holds.
        fetchEventsBetween(startDateTime, endDateTime, Api.HTTPCachePolicy.PriorityCache);
        fetchEventsBetween(startDateTime, endDateTime, Api.HTTPCachePolicy.PriorityFresh);
    }

    private void fetchEventsBetween(final DateTime startDateTime, final DateTime endDateTime, Api.HTTPCachePolicy cachePolicy) {
        Event.index(DashboardDayStripView.apiParamsEventsForDates(startDateTime, endDateTime), cachePolicy).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                List<Event> eventList = (List<Event>) ((Api.ApiResponse) result).getResult();
                // The loop bound is end plus one day, so both ends are cleared: 101 days in all.
                // Events are then added by their own date, and a day with no returned events ends
                // up empty.
                final DateTime endDate = endDateTime.plusDays(1);
                for (DateTime date = startDateTime; date.isBefore(endDate); date = date.plusDays(1)) {
                    CalendarCache.getCalendarDayForDay(date).clearEvents();
                }
                for (Event event : eventList) {
                    CalendarCache.getCalendarDayForDay(event.getDate()).addEvent(event);
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                // A failure only logs the message and stack trace; the cached days stay as they
                // were.
                Throwable throwable = (Throwable) result;
                Log.e(TAG, "" + throwable.getMessage());
                Log.e(TAG, "" + Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * Reloads around the last anchor; the parent calls this after a move or delete succeeds.
     */
    public void refresh() {
        loadDataForCurrenDayAnchor();
    }
}
