/*
 * Turns orientation sensor angles into one of four ActivityInfo screen orientations and reports
 * changes to a single listener after a delay. The sensor callback compares each angle with four
 * rising boundary angles and stores the new orientation at once. It then restarts a Timer so that
 * only the last change within the delay is delivered. Readings arrive only after enable; the
 * boundary setters check values against the stored previous boundary.
 */
package com.lorretor.android.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceOrientationManager {

    public interface DeviceOrientationChangedListener {
        public void onDeviceOrientationChange(int currentOrientation);
    }

    private DeviceOrientationChangedListener mListener;
    private Timer mCallTimer;
    /**
     * Starting value, so a first reading in the landscape range causes no callback.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private OrientationEventListener mOrientationListener;
    /**
     * Boundaries in degrees; with these defaults (45,135) is landscape, [135,225) reverse
     * portrait, [225,315] reverse landscape, and above 315 or at most 45 portrait.
     */
    private int mFirstQuadrant=45;
    private int mSecondQuadrant=135;
    private int mThirdQuadrant=225;
    private int mFourthQuadrant=315;



    /**
     * sensitivity is passed to OrientationEventListener as its sensor rate; timerExpiration is the
     * delay in milliseconds before the listener is told.
     */
    public DeviceOrientationManager(Context context, int sensitivity, final long  timerExpiration) {
        mOrientationListener = new OrientationEventListener(context, sensitivity) {


            @Override
            public void onOrientationChanged(int i) {
                // A device lying flat gives no angle, so the orientation stays as it was.
                if (i == ORIENTATION_UNKNOWN) return;
                // With the boundaries in rising order the four ranges don't overlap, so one
                // reading changes mOrientation at most once; e.g. 90 gives landscape, 300 reverse
                // landscape.
                if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && (i > mFirstQuadrant && i < mSecondQuadrant)) {
                    mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    scheduleListener(timerExpiration);
                }

                if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && (i >= mThirdQuadrant && i <= mFourthQuadrant)) {
                    mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    scheduleListener(timerExpiration);
                }


                if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (i > mFourthQuadrant || i <= mFirstQuadrant)) {
                    mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    scheduleListener(timerExpiration);
                }

                if(mOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && (i >= mSecondQuadrant && i < mThirdQuadrant)) {
                    mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    scheduleListener(timerExpiration);
                }
            }
        };
    }


    /**
     * Set in this order because each setter compares only against the boundary before it as
     * currently stored; e.g. (60,150,240,330) passes from the defaults.
     */
    public void setQuadrants(int firstQuadrant, int secondQuadrant, int thirdQuadrant, int fourthQuadrant) {
        setFirstQuadrant(firstQuadrant);
        setSecondQuadrant(secondQuadrant);
        setThirdQuadrant(thirdQuadrant);
        setFourthQuadrant(fourthQuadrant);
    }


    private void checkBounds(int quadrant) {
        if (quadrant < 0 || quadrant > 360) {
            throw new IllegalArgumentException("Each quadrant must be between 0 and 360 degrees");
        }
    }

    public void setFirstQuadrant(int firstQuadrant) {
        checkBounds(firstQuadrant);
        mFirstQuadrant = firstQuadrant;
    }


    public void setSecondQuadrant(int secondQuadrant) {
        checkBounds(secondQuadrant);

        if (secondQuadrant <= mFirstQuadrant) {
            throw new IllegalArgumentException("Second quadrant must be higher than the first");
        }

        mSecondQuadrant = secondQuadrant;
    }

    public void setThirdQuadrant(int thirdQuadrant) {
        checkBounds(thirdQuadrant);
        if (thirdQuadrant <= mSecondQuadrant) {
            throw new IllegalArgumentException("Third quadrant must be higer than the second");
        }
        mThirdQuadrant = thirdQuadrant;
    }

    public void setFourthQuadrant(int fourthQuadrant) {
        checkBounds(fourthQuadrant);
        if (fourthQuadrant <= mThirdQuadrant) {
            throw new IllegalArgumentException("Fourth quadrant must be higher than the third");
        }
        mFourthQuadrant = fourthQuadrant;
    }


    /**
     * Debounces: a new change cancels any pending call, so turning landscape to portrait and back
     * within timerExpiration gives one callback with landscape. Nothing is scheduled while no
     * listener is set.
     */
    private void scheduleListener(long timerExpiration) {
        if (mListener != null) {

            if (mCallTimer != null) {
                // cancel ends the old Timer's thread and drops its task; a fresh Timer is needed
                // because a cancelled one can't schedule again.
                mCallTimer.cancel();
                mCallTimer.purge();
            }

            mCallTimer = new Timer();
            mCallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the UI thread. It reads mOrientation when it
                    // fires, not when it was scheduled. The listener may have been cleared since.
                    DeviceOrientationChangedListener listener = mListener;
                    if (listener != null) listener.onDeviceOrientationChange(mOrientation);
                }
            }, timerExpiration);
        }
    }


    public void setDeviceOrientationChangedListener(DeviceOrientationChangedListener listener) {
        mListener = listener;
    }

    public void clearDeviceOrientationChangedListener() {
        mListener = null;
    }

    /**
     * The sensor listener is switched on only when the device can detect orientation; the returned
     * value tells the caller whether that happened.
     */
    public boolean enable() {
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }

        return mOrientationListener.canDetectOrientation();
    }

    public void disable() {
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.disable();
        }
    }


    /**
     * Updated on each reading, so this can run ahead of the listener by up to timerExpiration.
     */
    public int getCurrentOrientation() {
        return mOrientation;
    }


}
