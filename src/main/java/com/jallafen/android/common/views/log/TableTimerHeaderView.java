/*
 * Hosts two TimerView controls, a total workout timer and a rest timer, and copies their events
 * into a UserWorkoutFormObject. setupUI registers this view as the listener of both timers.
 * setWorkoutForm must then be called before any start, stop or value callback, because those
 * callbacks write to the form without a null check. Start and stop events record a running-since
 * timestamp, and for the total timer also a state code. Value events store the total time, copy it
 * into the first score value when the score type is "time", and pass it on to the message
 * delegate.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.utils.VibratorUtils;
import com.jallafen.android.common.views.TimerView;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;

public class TableTimerHeaderView extends RelativeLayout implements TimerView.TimeListener
{
    /**
     * The enum constant names are used as the message keys handed to the delegate.
     */
    public enum Messages
    {
        timerValueChanged
    }

    @PIView
    private TimerView totalTimerControl;
    @PIView private TimerView restTimerControl;
    private UserWorkoutFormObject workoutForm;

    /**
     * Held weakly, so get() can return null once the delegate is collected; the value callbacks
     * check for that. setMessageDelegate must still have run first, because the reference itself
     * is dereferenced.
     */
    private WeakReference<MessageDelegate> messageDelegateRef;

    public TableTimerHeaderView(Context context) {
        super(context);
        this.setupUI(context);
    }

    public TableTimerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupUI(context);
    }

    public TableTimerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupUI(context);
    }

    protected void setupUI(Context context) {
        // The @PIView fields are not assigned anywhere else in this class, so this inflate call
        // must come before the setData and setTimeListener calls below.
        PowerInflater.inflate(this, context, R.layout.view_table_timer_header);

        this.totalTimerControl.setData(this.getResources().getString(R.string.total_workout_time),
                this.getResources().getString(R.string.start),
                this.getResources().getString(R.string.edit_time));
        this.restTimerControl.setData(this.getResources().getString(R.string.rest_timer),
                this.getResources().getString(R.string.start),
                this.getResources().getString(R.string.set_time));

        this.totalTimerControl.setTimeListener(this);
        this.restTimerControl.setTimeListener(this);
    }

    @Override
    public void onStart(TimerView timer) {
        if (timer == this.totalTimerControl) {
            // Records the wall-clock start so that setWorkoutForm can pass it back to update() and
            // resume a running timer.
            this.workoutForm.setTotalTimerRunningSince(System.currentTimeMillis());
            // 1 = running
            this.workoutForm.setTotalTimerState(1);
        }
        else if (timer == this.restTimerControl) {
            this.workoutForm.setRestTimerRunningSince(System.currentTimeMillis());
        }
    }

    @Override
    public void onStop(TimerView timer, long wallTime, long elapsedTime, boolean userInitiated) {
        if (timer == this.totalTimerControl) {
            // Clearing the timestamp means a later setWorkoutForm restores this timer as not
            // running.
            this.workoutForm.setTotalTimerRunningSince(null);
            // 2 = complete, 0 = stopped
            this.workoutForm.setTotalTimerState(userInitiated ? 2 : 0);
            // Stores elapsedTime unchanged, whereas onValueSet divides its value by 1000 before
            // storing it.
            this.workoutForm.setTotalTime(elapsedTime);
        }
        else if (timer == this.restTimerControl) {
            this.workoutForm.setRestTimerRunningSince(null);
        }
    }

    @Override
    public void onValueSet(TimerView timer, long newValue) {
        // Integer division truncates, so a value of 90500 becomes 90.
        Long newTotalTime = newValue / 1000;
        if (timer == this.totalTimerControl) {
            this.workoutForm.setTotalTime(newTotalTime);

            // If scoretype is time we set scorevalueone to value
            String scoreType = this.workoutForm.getScoreType();
            if (scoreType != null && scoreType.equals("time"))
            {
                // The score receives the same truncated value as a Double, for example 90.0.
                this.workoutForm.setScoreValueOne(new Double(newTotalTime.longValue()));
            }

            if (this.messageDelegateRef.get() != null)
            {
                this.messageDelegateRef.get().handleMessage(Messages.timerValueChanged.name(), newTotalTime);
            }
        }
    }

    @Override
    public void onValueChanged(TimerView timer, Long newValue) {
        // Unlike onValueSet, the value is used as given and the total time is not stored. newValue
        // is unboxed when the score type is "time", so it must not be null in that case.
        if (timer == this.totalTimerControl)
        {
            // If scoretype is time we set scorevalueone to value
            String scoreType = this.workoutForm.getScoreType();
            if (scoreType != null && scoreType.equals("time"))
            {
                this.workoutForm.setScoreValueOne(new Double(newValue.longValue()));
            }

            if (this.messageDelegateRef.get() != null)
            {
                this.messageDelegateRef.get().handleMessage(Messages.timerValueChanged.name(), newValue);
            }
        }
    }

    @Override
    public void onTimerFinished(TimerView timer) {
        // Vibrates for 5000 ms only when the user's setting asks for it.
        if (UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired())
        {
            VibratorUtils.getSharedInstance().vibrate(5000L);
        }
        // Only the rest timer is reset to 60 with start 0.
        Boolean restTimerExpired = timer == this.restTimerControl;
        String title = this.getContext().getString(R.string.rest_timer_finished_title);
        String message = restTimerExpired ? "Rest Timer Expired" : "Workout Timer Expired";

        DialogModule.makeDialog(this.getContext(), message, title, this.getContext().getString(R.string.close), null);

        if (restTimerExpired)
        {
            // Resets the rest timer to a total of 60 with a start of 0 and a null timestamp, the
            // same values setWorkoutForm uses.
            timer.update(60L, 0L, null);
        }
    }

    public void setMessageDelegate(MessageDelegate messageDelegate) {
        this.messageDelegateRef = new WeakReference<MessageDelegate>(messageDelegate);
    }

    public void cleanup() {
        this.totalTimerControl.cleanup();
        this.restTimerControl.cleanup();
    }

    public void pause() {
        this.totalTimerControl.pause(false);
        this.restTimerControl.pause(false);
    }

    public void setWorkoutForm(UserWorkoutFormObject workoutForm) {
        this.workoutForm = workoutForm;

        // Dont init any timer settings if timer already inited.
        if (this.totalTimerControl.didRun())
        {
            return;
        }

        Long totalTime = workoutForm.getTimeLimit();
        // A null, zero or negative limit selects a count-up timer.
        Boolean timeIsLimited = totalTime != null && totalTime > 0L;
        TimerView.TimerType timerType = timeIsLimited ? TimerView.TimerType.TimerTypeCountDown : TimerView.TimerType.TimerTypeCountUp;
        this.totalTimerControl.setTimerType(timerType);

        // For a count-up timer, Long.MAX_VALUE serves as an unbounded total.
        totalTime = (timeIsLimited) ? totalTime : Long.MAX_VALUE;
        Long startTime = workoutForm.getTotalTime();
        Long startTimerTimeStamp = workoutForm.getTotalTimerRunningSince();
        int state = workoutForm.getTotalTimerState();
        this.totalTimerControl.update(totalTime, startTime, startTimerTimeStamp);

        // A user workout id below 1 starts the timer, unless state 2 (complete) was recorded by a
        // user-initiated stop.
        if (workoutForm.getUserWorkoutId() < 1L && state != 2)
        {
            // This is a new workout, we immediately start the timer
            this.totalTimerControl.start();
        }

        this.restTimerControl.setTimerType(TimerView.TimerType.TimerTypeCountDown);
        // Only the running-since timestamp comes from the form; the rest duration and start are
        // always 60 and 0.
        Long totalRestTime = 60L;
        Long startRestTime = 0L;
        Long restTimerTimeStamp = workoutForm.getRestTimerRunningSince();
        this.restTimerControl.update(totalRestTime, startRestTime, restTimerTimeStamp);
    }
}
