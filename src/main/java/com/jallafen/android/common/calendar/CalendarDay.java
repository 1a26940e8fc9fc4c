package com.jallafen.android.common.calendar;

import com.jallafen.android.common.models.Event;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One day's events, shared through CalendarCache. Listeners hear of every add and clear, and the
 * events are sorted by affinity: "logger" events are the scheduled plan workouts, "summary" events
 * the logged workouts and "webview" events the reminders.
 */
public class CalendarDay {

	public interface OnDayUpdatedListener {
		void onDayUpdated(CalendarDay day);
	}

	private final DateTime mDay;
	private final List<Event> mEvents = new ArrayList<Event>();
	private final List<OnDayUpdatedListener> mListeners = new ArrayList<OnDayUpdatedListener>();

	public CalendarDay(DateTime day) {
		mDay = day;
	}

	public void registerDayListener(OnDayUpdatedListener listener) {
		// Null and repeated listeners are ignored, so a cell registering on both setDay and attach
		// is told once.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterDayListener(OnDayUpdatedListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Each clear and each add notifies, so loading n events into a day redraws its cells n + 1
	 * times.
	 */
	public void clearEvents() {
		mEvents.clear();
		notifyListeners();
	}

	public void addEvent(Event event) {
		mEvents.add(event);
		notifyListeners();
	}

	/**
	 * Scheduled plan workouts, done or not.
	 */
	public List<Event> planWorkoutEvents() {
		return eventsWithAffinity("logger");
	}

	/**
	 * Workouts logged on this day, shown below the scheduled ones.
	 */
	public List<Event> extraWorkoutEvents() {
		return eventsWithAffinity("summary");
	}

	public List<Event> linkEvents() {
		return eventsWithAffinity("webview");
	}

	/**
	 * The logged workouts whose totals make the day's stats; their object ids are workout ids.
	 */
	public List<Event> loggedWorkoutEvents() {
		List<Event> result = new ArrayList<Event>();
		for (Event event : extraWorkoutEvents()) {
			// Only completed summary events count.
			if (event.getCompleted()) {
				result.add(event);
			}
		}
		return result;
	}

	private List<Event> eventsWithAffinity(String affinity) {
		List<Event> result = new ArrayList<Event>();
		for (Event event : mEvents) {
			// Called on the argument, so an event with a null affinity just doesn't match.
			if (affinity.equals(event.getAffinity())) {
				result.add(event);
			}
		}
		return result;
	}

	private void notifyListeners() {
		// A copy, since a listener may unregister itself while being told
		for (OnDayUpdatedListener listener : new ArrayList<OnDayUpdatedListener>(mListeners)) {
			listener.onDayUpdated(this);
		}
	}
}
