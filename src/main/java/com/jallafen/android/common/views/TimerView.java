/*
 * Runs a count-up or count-down timer view. The counted time is the stored offsetTime plus the
 * time since startTime, if a run is in progress. Each 333 ms tick of the HandlerTimer turns that
 * count into wallTime, which shows the counted time when counting up, or prescribed minus counted
 * when counting down, clamped to zero through prescribed. start sets startTime, and pause folds
 * the count into offsetTime and clears it. reset and update load new values given in seconds. A
 * weakly held TimeListener hears of starts, stops, set values, each recompute and a finished
 * countdown, and a countdown also arms and disarms the Alarm.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.dialogs.HourMinuteSecondPickerDialog;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.utils.timer.HandlerTimer;
import com.jallafen.android.common.utils.timer.TimerCallback;
import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class TimerView extends RelativeLayout implements TimerCallback {
	
	/**
	 * Starts ticking only from start or update, with this view as its callback, so onTick runs
	 * updateCounters about three times a second.
	 */
	private HandlerTimer mTimer = new HandlerTimer();
	/**
	 * Holds the listener weakly and starts out empty, so every notification reads get() and checks
	 * it for null before calling.
	 */
	private WeakReference<TimeListener> mTimeListenerRef = new WeakReference<TimeListener>(null);
	
	@PIView
	public TextView headerText;
	
	@PIView
	public TextView stopStart;
	
	@PIView
	public TextView timeDisplay;
	
	@PIView
	public TextView timeText;

	private boolean isCountingUp = true;
	private boolean isRunning = false;
	/**
	 * Becomes true on the first start or resumed update and is never set back to false.
	 */
	private boolean didRun = false;
	
	/**
	 * Countdown length in milliseconds; reset and update take seconds and multiply by 1000.
	 */
	private Long prescribedTime = 0L;
	/**
	 * The displayed value in milliseconds, recomputed by updateCounters.
	 */
	private Long wallTime = 0L;
	/**
	 * Counted milliseconds gathered before the current run; pause and reset overwrite it.
	 */
	private Long offsetTime = 0L;
	/**
	 * Epoch milliseconds at which the current run began, or null while paused, in which case
	 * updateCounters adds no run time.
	 */
	private Long startTime = null;
	
	public enum TimerType
	{
		TimerTypeCountUp, 
		TimerTypeCountDown
	};
	
	public static interface TimeListener
	{
		public void onStart(TimerView timerView);
		public void onStop(TimerView timerView, long wallTime, long elapsedTime, boolean userInitiated);
		public void onValueSet(TimerView timerView, long newValue);
		public void onValueChanged(TimerView timerView, Long currentValue);
		public void onTimerFinished(TimerView timerView);
	}
	
	public TimerView(Context context) {
		super(context);
		setupUI(context);
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}
	
	protected void setupUI(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_timer);	
		
		int padding = DeviceInfo.dip(5, context);
		setPadding(padding, padding, padding, padding);	
	}
	
	public void setTimeListener(TimeListener listener)
	{
		mTimeListenerRef = new WeakReference<TimerView.TimeListener>(listener);
	}
	
	public void setData(String headerText, String leftButtonText, String rightButtonText) {
		this.stopStart.setText(leftButtonText);
		this.timeText.setText(rightButtonText);
		this.headerText.setText(headerText);
	}
	
	public void setTimerType(TimerType type) {
		// Any value other than TimerTypeCountUp, null included, selects counting down.
		isCountingUp = (type == TimerType.TimerTypeCountUp);
	}
	
	private void updateMainUi() {	
		timeDisplay.setText(DateUtils.getTimerTime(wallTime));
		if (isRunning) {
			stopStart.setText(getResources().getString(R.string.stop));
		} else {
			stopStart.setText(getResources().getString(R.string.start));
		}		
	}
	
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}
	
	public void onTick() {	
		updateCounters();
	}
	
	@PIMethod(id = R.id.stopStart)
	private void onClickStopStart(){
		if (isRunning) {
			pause(true);
		} else {
			start();
		}
	}
	
	@PIMethod(id = R.id.timeContainer)
	private void onClickTimeContainer(){			
		// Pausing first stops the time from moving while the picker is open, and the listener
		// hears it as a stop the user started.
		pause(true);					
		HourMinuteSecondPickerDialog hmsPickerDialog = new HourMinuteSecondPickerDialog(getContext(), new HourMinuteSecondPickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(HourMinuteSecondView view) {
				int hours = view.getCurrentHour();
				int minutes = view.getCurrentMinute();
				int seconds = view.getCurrentSecond();
				
				boolean isCountingDown = !TimerView.this.isCountingUp;
				// For example, 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms.
				long newWallTime = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
			
				long newOffsetTime = newWallTime;
				
				// When counting down, the picked value is the time left, so the offset is the time
				// already used: with 600000 ms prescribed and 240000 picked, the offset is 360000.
				if (isCountingDown) {
					newOffsetTime = prescribedTime - newOffsetTime;
				}
				
				// reset takes seconds, so any leftover milliseconds are cut off by the division,
				// and the timer stays paused afterwards.
				TimerView.this.reset(prescribedTime/1000, newOffsetTime/1000);
					
				updateMainUi();
				
				if (mTimeListenerRef.get() != null) {
					mTimeListenerRef.get().onValueSet(TimerView.this,  newWallTime);
				}
				
				
			}
		});
		// The picker opens at the value now on screen.
		hmsPickerDialog.setTotalTimeMillis(wallTime);
		hmsPickerDialog.setTitle(getContext().getString(R.string.alert_select_time));
		hmsPickerDialog.show();		
		
	}
	
	
	public void start() {	
		
		// Without this guard, a second start would move startTime and lose the run time counted
		// since the first one.
		if (isRunning)
			return;
		
		// offsetTime is kept, so a resumed run carries on from the count stored at the last pause.
		startTime = System.currentTimeMillis();
		
		isRunning = true;
		didRun = true;
		
		mTimer.start(333);
		mTimer.setCallback(this);
		
		// setupAlarm reads wallTime as it was last computed, by a tick, pause or reset, since
		// updateCounters runs only after it.
		setupAlarm();
		
		updateCounters();
		updateMainUi();
		
		if (mTimeListenerRef.get() != null) {
			mTimeListenerRef.get().onStart(TimerView.this);
		}
	}
	
	public void pause(boolean userInitiated) {
		if (!isRunning)
			return;
		
		// Disarms in both modes, although only counting down arms the alarm.
		Alarm.getInstance().disarm();
		
		mTimer.stop();
			
		isRunning = false;
		
		// Taken from wallTime, which was last refreshed on a tick, so up to one tick interval may
		// be lost.
		offsetTime = elapsedTimeMs(); 
		
		// Together with the line above, this moves the whole count into offsetTime, so the
		// displayed value holds still until the next start.
		startTime = null;
	
		updateMainUi();
		
		if (mTimeListenerRef.get() != null) {
			// Passes the displayed value in milliseconds and the elapsed time in whole seconds.
			mTimeListenerRef.get().onStop(TimerView.this, wallTime, elapsedTime(), userInitiated);
		}
	}
	
	/**
	 * Both arguments are seconds, and the second one is the count to start from, not a timestamp.
	 * With prescribedTime 600 and startTime 360 on a countdown, updateCounters sets wallTime to
	 * 240000 ms.
	 */
	public void reset(Long prescribedTime, Long startTime)
	{
		pause(false);
		wallTime = 0L;
		
		this.prescribedTime = prescribedTime * 1000;
		offsetTime = startTime * 1000;

		updateCounters();
	}
	
	/**
	 * prescribedTime and offsetTime are seconds, but startTime is epoch milliseconds and is stored
	 * as it is. A non-null startTime resumes a run that began at that moment, so the time since
	 * then is counted in.
	 */
	public void update(Long prescribedTime, Long offsetTime, Long startTime)
	{
		wallTime = 0L;
		
		this.prescribedTime = prescribedTime * 1000;
		this.offsetTime = offsetTime * 1000;
		this.startTime = startTime;
		
		if (startTime != null) {
			isRunning = true;
			didRun = true;
			mTimer.start(333);
			mTimer.setCallback(this);
		}
		
		updateCounters();
		// Armed from the counted-down time, and only for a timer that runs on.
		if (isRunning) {
			setupAlarm();
		}
		updateMainUi();	
	}

	private void setupAlarm()
	{				
		// Only a countdown arms an alarm.
		if (!isCountingUp) {
			Integer serviceAlertDuration = Alarm.SERVICES_ALARM_ALERT_DURATION_SECONDS;
			String label = "Rest";
			
			// The lead time is taken off the remaining whole seconds: with wallTime 90500 ms and a
			// lead of D seconds, the alarm gets (90 - D) * 1000.
			Long alarmTriggerTime = new Double((wallTime / 1000) - serviceAlertDuration).longValue();
			Alarm.getInstance().arm(alarmTriggerTime*1000, label);
		}
	}
	
	public void cleanup()
	{
		// Stops the ticks, disarms the alarm and reports a stop that the user did not start.
		pause(false);
	}

	public boolean didRun() {
		return didRun;
	}
	
	/**
	 * Whole seconds, cut off by the division: 3999 ms gives 3.
	 */
	public Long elapsedTime() {
		return elapsedTimeMs()/1000;
	}
	
	private Long elapsedTimeMs()
	{
		if (isCountingUp) {
			return wallTime;
		} else {
			// Time used so far on a countdown: prescribed 600000 with 240000 shown gives 360000.
			return prescribedTime - wallTime;
		}
	}
	
	public void setHeaderVisibility(int visibility) {
		headerText.setVisibility(visibility);
	}
	
	private void updateCounters()
	{			
		// Time since start plus the stored offset
		Long countedTime = 0L;
		if (this.startTime != null) {
			// Live run time since start; it is zero while paused.
			countedTime = System.currentTimeMillis() - this.startTime;
		}
		countedTime += this.offsetTime;
		
		// Set new wall time
		if (isCountingUp) {
			wallTime = countedTime;
		} else {
			// Counting down
			wallTime = prescribedTime - countedTime;			
		}
		
		// Should never go over or under if counting down
		if (!isCountingUp) {
			// A count past the prescribed length would make the value negative, and a negative
			// offset would push it above the length, so both are clamped.
			if(wallTime < 0)
				wallTime = 0L;
			if (wallTime > prescribedTime)
				wallTime = prescribedTime;
		}	
		
		// Update UI
		updateMainUi();
			
		// Call setter
		if (mTimeListenerRef.get() != null) {
			// Fires on every recompute, ticks and reset included, with the elapsed seconds.
			mTimeListenerRef.get().onValueChanged(TimerView.this, elapsedTime());
		}	
			
		// handle count down events 
		if (!isCountingUp && isRunning && wallTime <= 0) {
			// The listener gets onStop with userInitiated false before onTimerFinished.
			pause(false);
			if (mTimeListenerRef.get() != null) {
				mTimeListenerRef.get().onTimerFinished(TimerView.this);
			}		
		} 
	}

}
