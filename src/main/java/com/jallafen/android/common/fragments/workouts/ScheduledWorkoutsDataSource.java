/*
 * Loads a user and that user's workout events near a given day, and turns the events into list
 * sections, one per calendar day, each under a date header. The constructor posts requestData,
 * which starts the user request and the event request independently. Each response is stored and
 * triggers a rebuild, and generateViewModelDebounced produces sections only once both are present.
 * The static helpers build an event query covering the date's month widened by two days on each
 * side. They then keep only the events within two days of the date.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Handler;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.SectionHeaderView;
import com.jallafen.android.common.views.workouts.ScheduledWorkoutsWorkoutCellView;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.joda.time.Days;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Separate flags under REQUEST_USER and REQUEST_EVENTS keep each request from being started twice
 * while in flight, and record whether it loaded or failed.
 */
public class ScheduledWorkoutsDataSource extends ScreenDataSourceAdapter
        implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

    private static final int REQUEST_USER = 1;
    private static final int REQUEST_EVENTS = 2;

    private User user;
    private List<Event> events;

    private Long userId;
    private DateTime date;

    public ScheduledWorkoutsDataSource(Context context,
            ScreenDataSourceDelegate delegate,
            SelectionDelegate selectionDelegate, Long userId, DateTime date) {
        super(context, delegate, selectionDelegate);
        this.userId = userId;
        this.date = date;

        // Start the first request shortly after construction.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        };
        // The post goes to the constructing thread's looper, so loading starts only after the
        // constructor returns and the caller has attached the adapter.
        new Handler().postDelayed(task, 10);
    }

    /**
     * Null until the user request succeeds. The fragment reads it for the user badge.
     */
    public User getUser() {
        return user;
    }

    @Override
    public void requestData() {
        requestUser();
        requestEvents();
    }

    private void requestUser() {
        // Skips a duplicate while a user request is in flight, and resets the loaded and failed
        // flags for the new attempt.
        if (isLoading(REQUEST_USER)) return;
        setLoading(REQUEST_USER);
        clearLoaded(REQUEST_USER);
        clearFailed(REQUEST_USER);

        notifyDelegateRequestStarted("user");

        User.show(userId, null, Api.HTTPCachePolicy.XOR)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object userResult) {
                        setLoaded(REQUEST_USER);
                        Api.ApiResponse response = (Api.ApiResponse) userResult;
                        processUserResponse((User) response.getResult());
                        notifyDelegateDataUpdated("user");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        setFailed(REQUEST_USER);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        // Runs on success and on failure alike, so the loading flag is always
                        // cleared and "user" is reported resolved.
                        clearLoading(REQUEST_USER);
                        notifyDelegateRequestResolved("user");
                    }
                });
    }


    private void requestEvents() {
        if (isLoading(REQUEST_EVENTS)) return;
        setLoading(REQUEST_EVENTS);
        clearLoaded(REQUEST_EVENTS);
        clearFailed(REQUEST_EVENTS);

        notifyDelegateRequestStarted("events");

        // The events arrive already filtered to the two-day window around date by
        // loadEventsWithUserId.
        loadEventsWithUserId(userId, date)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object eventsResult) {
                        setLoaded(REQUEST_EVENTS);
                        Api.ApiResponse response = (Api.ApiResponse) eventsResult;
                        processEventsResponse((List<Event>) response.getResult());
                        notifyDelegateDataUpdated("events");
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        setFailed(REQUEST_EVENTS);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        clearLoading(REQUEST_EVENTS);
                        notifyDelegateRequestResolved("events");
                    }
                });
    }

    private void processUserResponse(User user) {
        this.user = user;
        generateViewModel();
    }

    private void processEventsResponse(List<Event> events) {
        this.events = events;
        generateViewModel();
    }

    @Override
    protected void generateViewModelDebounced() {
        // Sections are rebuilt from scratch once the user and the events both exist. An empty
        // event list yields no sections.
        if (!canShowData()) return;
        this.sections = new ArrayList<>();

        // Events are bucketed by their formatted day text, so events on the same calendar day
        // share a bucket whatever their time.
        Map<String, List<Event>> eventsByDate = new HashMap<>();
        for (Event event : this.events) {
            String dateKey = event.formatEventDate("EEEE, MMMM d, yyyy");
            List<Event> dateBucket = eventsByDate.get(dateKey);
            if (dateBucket == null) {
                dateBucket = new ArrayList<>();
                eventsByDate.put(dateKey, dateBucket);
            }
            dateBucket.add(event);
        }

        // HashMap order is arbitrary, so buckets are sorted by the date of their first event. No
        // bucket is ever empty, so get(0) always finds an event.
        List<List<Event>> eventsByDateList = new ArrayList<>(eventsByDate.values());
        Collections.sort(eventsByDateList, new Comparator<List<Event>>() {
            @Override
            public int compare(List<Event> entity1, List<Event> entity2) {
                return entity1.get(0).getDate().compareTo(entity2.get(0).getDate());
            }
        });

        // Each bucket becomes a section with a SectionHeaderView showing the day text. Below it
        // comes one ScheduledWorkoutsWorkoutCellView row per event, in the order the response
        // listed them.
        for (List<Event> eventsForDate : eventsByDateList) {
            final List<Object> rows = new ArrayList<>();

            final Event firstEvent = eventsForDate.get(0);
            sections.add(new HashMap<String, Object>() {{
                put("header", new HashMap<String, Object>() {{
                    put("type", SectionHeaderView.class);
                    put("text", firstEvent.formatEventDate("EEEE, MMMM d, yyyy"));
                }});
                // The section holds a reference to rows, so the rows added after this point still
                // end up in the section.
                put("rows", rows);
            }});

            for (final Event event : eventsForDate) {
                rows.add(new HashMap<String, Object>() {{
                    put("type", ScheduledWorkoutsWorkoutCellView.class);
                    put("event", event);
                }});
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public Boolean canShowData() {
        // An empty event list still counts as showable here, as long as both responses have been
        // stored.
        return user != null && events != null;
    }

    public static Map<String, Object> apiParamsEventsForUser(final Long userId,
            final DateTime date) {
        // The range runs from the first day of the date's month to the first day of the next
        // month. Widening it by two days on each side keeps the ±2 day filter window inside the
        // fetched range even when the date is the 1st or the month's last day.
        DateTime startDate = DateUtils.getFirstDayOfMonth(date
                .getYear(), date.getMonthOfYear());
        DateTime endDate = startDate.plusMonths(1);

        // Widen the month range by two days on each side.
        startDate = startDate.minusDays(2);
        endDate = endDate.plusDays(2);

        final DateTime finalStartDate = startDate;
        final DateTime finalEndDate = endDate;

        return new HashMap<String, Object>() {{
            // Joda milliseconds divided by 1000 give Unix seconds, dropping any sub-second part.
            put("start", finalStartDate.getMillis() / 1000L);
            put("end", finalEndDate.getMillis() / 1000L);
            put("object_type", "workout");
            put("user_ids", userId);
        }};
    }

    /**
     * Returns a promise that resolves with the same ApiResponse, its result replaced by the
     * filtered list. A failed index request fails the returned promise through the then chain.
     */
    public static Promise loadEventsWithUserId(Long userId, DateTime date) {
        return Event.index(apiParamsEventsForUser(userId, date),
                Api.HTTPCachePolicy.PriorityCache).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                Api.ApiResponse response = (Api.ApiResponse) result;
                List events = (List) response.getResult();
                response.setResult(new ArrayList<>(Collections2.filter(events, new Predicate<Event>() {
                    @Override
                    public boolean apply(Event event) {
                        // Keeps events at most two whole days from date in either direction. For a
                        // date on the 15th, events on the 13th through the 17th pass and one on
                        // the 12th does not.
                        return Math.abs(Days.daysBetween(date.toLocalDate(), event.getDate()).getDays()) <= 2;
                    }
                })));
                // The modified response is wrapped in an already resolved promise so the chain
                // continues with it.
                return new DeferredObject<>().resolve(response).promise();
            }
        });
    }
}
