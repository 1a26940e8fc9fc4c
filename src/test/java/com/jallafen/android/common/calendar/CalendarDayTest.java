/*
 * Checks CalendarDay, the holder of one day's events. Events added with addEvent are split by
 * their affinity field into plan, extra and link lists, and some of them count as logged workouts.
 * Registered listeners are called on each add and clear. Events are built from small JSON objects
 * that carry only an id, an affinity and a completed flag. A last test checks that the Joda zone
 * provider gives a zone whose offset differs between winter and summer.
 */
package com.jallafen.android.common.calendar;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.utils.FastDateTimeZoneProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CalendarDayTest {

    /**
     * The id and the flag are written bare into the JSON and the affinity is quoted, so a call
     * such as event(7, "webview", false) gives a valid object.
     */
    private static Event event(long objectId, String affinity, boolean completed) {
        return new Event(JSON.parseObject("{\"object_id\":" + objectId + ",\"affinity\":\"" + affinity + "\",\"completed\":" + completed + "}"));
    }

    private static List<Long> ids(List<Event> events) {
        List<Long> ids = new ArrayList<Long>();
        for (Event event : events) {
            ids.add(event.getObjectId());
        }
        return ids;
    }

    @Test
    public void eventsAreSortedByAffinityAndOnlyLoggedWorkoutsCountAsLogged() {
        CalendarDay day = new CalendarDay(new DateTime(2024, 3, 5, 0, 0, DateTimeZone.UTC));
        day.addEvent(event(101, "logger", true));
        day.addEvent(event(102, "logger", false));
        day.addEvent(event(1, "summary", true));
        day.addEvent(event(7, "webview", false));
        day.addEvent(event(9, "other", true));

        // Both logger events land in the plan list whatever their completed flag; summary goes to
        // extra, webview to links, and other to none of the lists checked here.
        assertEquals(List.of(101L, 102L), ids(day.planWorkoutEvents()));
        assertEquals(List.of(1L), ids(day.extraWorkoutEvents()));
        assertEquals(List.of(7L), ids(day.linkEvents()));
        // a done plan workout's id is a plan workout's, not a logged workout's: it adds no stats
        assertEquals(List.of(1L), ids(day.loggedWorkoutEvents()));
    }

    @Test
    public void listenersHearEachAddAndClearUntilTheyUnregister() {
        CalendarDay day = new CalendarDay(new DateTime(2024, 3, 5, 0, 0, DateTimeZone.UTC));
        final List<Integer> heard = new ArrayList<Integer>();
        CalendarDay.OnDayUpdatedListener listener = new CalendarDay.OnDayUpdatedListener() {
            @Override
            public void onDayUpdated(CalendarDay updated) {
                heard.add(updated.planWorkoutEvents().size());
            }
        };
        day.registerDayListener(listener);
        // Registering the same listener twice still yields one call per change, since heard ends
        // with two entries for the two changes.
        day.registerDayListener(listener);
        day.addEvent(event(101, "logger", false));
        day.clearEvents();
        day.unregisterDayListener(listener);
        // This add comes after unregistering, so it adds nothing to heard.
        day.addEvent(event(102, "logger", false));

        // One plan event after the add, then none after the clear.
        assertEquals(List.of(1, 0), heard);
    }

    @Test
    public void daysInAZoneWithDaylightSavingKeepTheirOwnSeasonsOffset() {
        DateTimeZone berlin = new FastDateTimeZoneProvider().getZone("Europe/Berlin");
        // The same noon UTC reads as 13 in winter and 14 in summer, so the zone's offset follows
        // the season rather than staying fixed.
        assertEquals(13, new DateTime(2024, 1, 15, 12, 0, DateTimeZone.UTC).withZone(berlin).getHourOfDay());
        assertEquals(14, new DateTime(2024, 7, 15, 12, 0, DateTimeZone.UTC).withZone(berlin).getHourOfDay());
    }
}
