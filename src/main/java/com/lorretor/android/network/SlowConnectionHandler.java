/*
 * Warns a RequestTimerCallback while a request stays unfinished. Each run posts a check to the
 * main thread, which fires onConnectionSlow the first time and onRepeatOffender after that, then
 * reschedules itself on the scheduler with the same delay. With a 3000 ms delay the calls come at
 * about 3 s, 6 s and 9 s until requestCompleted is called.
 */
package com.lorretor.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlowConnectionHandler implements Runnable {

    final ScheduledExecutorService mExecutor;
    final RequestTimerCallback mTimerCallback;

    /**
     * Read and changed only on the main thread, inside the posted check.
     */
    private volatile int count = 0;

    /**
     * Volatile so that a completion set on any thread is seen by the main-thread check.
     */
    volatile boolean mCompleted;

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    SlowConnectionHandler(ScheduledExecutorService executor, RequestTimerCallback callback){
        mExecutor = executor;
        mTimerCallback = callback;
    }

    private boolean isCompleted(){
        return mCompleted;
    }

    @Override
    public void run() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!isCompleted()) {
                    count++;
                    if (count == 1) {
                        mTimerCallback.onConnectionSlow();
                    } else {
                        mTimerCallback.onRepeatOffender();
                    }

                    // Reschedule the outer handler so the next check also runs on the UI thread
                    mExecutor.schedule(SlowConnectionHandler.this, mTimerCallback.getSlowConnectionTimeInMilliseconds(), TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    private void runOnUIThread(Runnable runnable) {
        sHandler.post(runnable);
    }

    public void requestCompleted() {
        mCompleted = true;
    }
}
