/*
 * Passes connectivity changes to registered listeners: onReceive asks ConnectivityManager for the
 * active network and reports connected only when one exists and is connected. getSharedReceiver
 * lazily creates a single process-wide instance, and each listener is added at most once. Adding
 * and the snapshot taken in onReceive both lock the receiver, so the listener list can change
 * while callbacks run.
 */
package com.jallafen.android.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the internet connection comes or goes (registered by Application for
 * connectivity changes).
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface InternetConnectionChangedListener {
        void internetConnectionChanged(boolean connected);
    }

    private static NetworkReceiver sharedReceiver;
    private final List<InternetConnectionChangedListener> listeners = new ArrayList<InternetConnectionChangedListener>();

    public static synchronized NetworkReceiver getSharedReceiver() {
        if (sharedReceiver == null) {
            sharedReceiver = new NetworkReceiver();
        }
        return sharedReceiver;
    }

    public synchronized void addInternetConnectionChangedListener(InternetConnectionChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        List<InternetConnectionChangedListener> copy;
        synchronized (this) {
            // Copying under the lock lets the callbacks run unlocked over the snapshot, so a
            // listener added during a callback causes no ConcurrentModificationException and is
            // first called on the next broadcast.
            copy = new ArrayList<InternetConnectionChangedListener>(listeners);
        }
        for (InternetConnectionChangedListener listener : copy) {
            listener.internetConnectionChanged(connected);
        }
    }
}
