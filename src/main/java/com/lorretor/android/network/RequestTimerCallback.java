/*
 * Receives slow-connection warnings; its delay sets how often SlowConnectionHandler checks.
 */
package com.lorretor.android.network;

public interface RequestTimerCallback {

    public void onConnectionSlow();

    public void onRepeatOffender();

    public long getSlowConnectionTimeInMilliseconds();
}
