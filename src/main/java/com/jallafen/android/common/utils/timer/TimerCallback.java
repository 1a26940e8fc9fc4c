/*
 * Three hooks a timer's user implements: start, stop and tick.
 */
package com.jallafen.android.common.utils.timer;

public interface TimerCallback {
    void onStart();

    void onStop();

    void onTick();
}
