/*
 * Interns one CalendarDay per calendar date in a static two-level map, keyed first by year and
 * then by day of year, and creates entries on first request. Repeated lookups for a date return
 * the same object, so listeners registered on it are shared until clearMap drops every entry.
 */
package com.jallafen.android.common.calendar;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class CalendarCache {

	private static HashMap<Integer, HashMap<Integer, CalendarDay>> mStateMap;

	protected static HashMap<Integer, HashMap<Integer, CalendarDay>> getMap() {
		if (mStateMap == null) {
			mStateMap = new HashMap<Integer, HashMap<Integer, CalendarDay>>();
		}
		return mStateMap;
	}
	
	public static CalendarDay getCalendarDayForDay(DateTime date) {
        // Keys use the year and day of year in the DateTime's own zone, while the stored
        // CalendarDay is built at that local date's UTC start of day.
        CalendarDay day = getYearMap(date.getYear()).get(date.getDayOfYear());
		if (day == null) {
			LocalDate localDate = date.toLocalDate();
			day = new CalendarDay(localDate.toDateTimeAtStartOfDay(DateTimeZone.UTC));
			getYearMap(date.getYear()).put(date.getDayOfYear(), day);
		}
		return day;
	}

	public static CalendarDay getCalendarDayForDay(LocalDate date) {
        CalendarDay day = getYearMap(date.getYear()).get(date.getDayOfYear());
		if (day == null) {
			day = new CalendarDay(date.toDateTimeAtStartOfDay(DateTimeZone.UTC));
			getYearMap(date.getYear()).put(date.getDayOfYear(), day);
		}
		return day;
	}



	public static HashMap<Integer, CalendarDay> getYearMap(int year) {
		HashMap<Integer, CalendarDay> yearMap = getMap().get(year);
		if (yearMap == null) {
			yearMap = new HashMap<Integer, CalendarDay>();
			getMap().put(year, yearMap);
		}
		return yearMap;
	}

	public static void clearMap() {
		getMap().clear();
	}

}
