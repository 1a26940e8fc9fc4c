/*
 * After start, calls onStart at once, then onTick every interval on the main thread, starting one
 * interval in. stop cancels the pending tick and calls onStop. The running flag and the single
 * tick Runnable keep at most one pending tick.
 */
package com.jallafen.android.common.utils.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its callback's onTick every interval on the main thread, from start until stop.
 */
public class HandlerTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallback callback;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is posted before onTick, so a stop inside onTick still removes it.
            handler.postDelayed(this, interval);
            if (callback != null) {
                callback.onTick();
            }
        }
    };

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    public void start(long interval) {
        // Restarting first stops any run in progress, so the old pending tick is cancelled and
        // onStop fires before the new onStart.
        stop();
        this.interval = interval;
        running = true;
        if (callback != null) {
            callback.onStart();
        }
        // For example, start(1000) calls onStart at 0 ms, then ticks at about 1000, 2000 and so
        // on.
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        // Stopping a timer that is not running does nothing, and onStop is not called.
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        if (callback != null) {
            callback.onStop();
        }
    }
}
