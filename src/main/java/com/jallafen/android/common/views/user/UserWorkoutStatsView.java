/*
 * Shows totals for a list of workout ids. setWorkoutIds requests each UserWorkout from the API,
 * preferring the cache, and collects the answers into a list made for that call; showTotals sums
 * whatever list it gets into four labels. mWorkouts holds the list of the newest call, and
 * callbacks compare against it by identity to drop answers from older calls. Construction shows
 * zero totals before any ids arrive.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.workouts.UserWorkoutDataSource;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Totals of the day's logged workouts: how many, their time, calories and points.
 */
public class UserWorkoutStatsView extends LinearLayout {

	public interface UserStatsChangedListener {
		void userStatsChanged(List<Event> events);
	}

	@PIView
	private TextView workoutsTextView;

	@PIView
	private TextView timeTextView;

	@PIView
	private TextView caloriesTextView;

	@PIView
	private TextView pointsTextView;

	private List<Long> mWorkoutIds;
	private List<UserWorkout> mWorkouts;

	public UserWorkoutStatsView(Context context) {
		super(context);
		setupUI(context);
	}

	public UserWorkoutStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public UserWorkoutStatsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_user_workout_stats);
		showTotals(new ArrayList<UserWorkout>());
	}

	/**
	 * Loads the workouts with these ids and shows their totals once all of them have arrived.
	 */
	public void setWorkoutIds(List<Long> ids) {
		// The same ids in the same order skip reloading. List.equals is order-sensitive, so [2, 1]
		// after [1, 2] reloads, and a null list throws here.
		if (ids.equals(mWorkoutIds)) {
			return;
		}
		// A copy, so the caller changing its list afterwards doesn't change what the next call
		// compares against.
		mWorkoutIds = new ArrayList<Long>(ids);
		final List<UserWorkout> workouts = new ArrayList<UserWorkout>();
		// A new list object per call; each callback captures it and checks it against mWorkouts to
		// learn whether its call is still the newest.
		mWorkouts = workouts;
		// Empty ids show zeros at once, since no answer would ever arrive to reach a count.
		if (ids.isEmpty()) {
			showTotals(workouts);
			return;
		}

		// Totals appear only once the number of answers equals the id count, duplicates included.
		// If any request fails, the count is never reached and the previous totals stay on screen.
		final int count = ids.size();
		for (Long id : ids) {
			UserWorkout.show(id, UserWorkoutDataSource.apiParamsWorkout(), Api.HTTPCachePolicy.PriorityCache).done(new DoneCallback() {
				@Override
				public void onDone(Object result) {
					// A newer set of ids makes this answer stale
					if (mWorkouts != workouts) return;
					workouts.add((UserWorkout) ((Api.ApiResponse) result).getResult());
					if (workouts.size() == count) {
						showTotals(workouts);
					}
				}
			}).fail(new FailCallback() {
				@Override
				public void onFail(Object result) {
					Log.e("UserWorkoutStatsView", "" + ((Throwable) result).getMessage());
				}
			});
		}
	}

	private void showTotals(List<UserWorkout> workouts) {
		long time = 0;
		long calories = 0;
		long points = 0;
		for (UserWorkout workout : workouts) {
			// A missing total counts as zero, so one workout without calories doesn't stop the
			// others adding up.
			time += workout.getTotalTime() == null ? 0 : workout.getTotalTime();
			calories += workout.getTotalCalories() == null ? 0 : workout.getTotalCalories();
			points += workout.getTotalPoints() == null ? 0 : workout.getTotalPoints();
		}
		NumberFormat format = NumberFormat.getIntegerInstance();
		workoutsTextView.setText(getResources().getString(R.string.stats_workouts, workouts.size()));
		// The summed time is multiplied by 1000 before formatting, so 90 becomes 90000.
		timeTextView.setText(getResources().getString(R.string.stats_time, DateUtils.getTimerTime(time * 1000)));
		caloriesTextView.setText(getResources().getString(R.string.stats_calories, format.format(calories)));
		pointsTextView.setText(getResources().getString(R.string.stats_points, format.format(points)));
	}
}
