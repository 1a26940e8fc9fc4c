/*
 * Maps each event name to its listeners and calls them when that name is triggered. Subscriptions
 * are guarded by the instance lock. trigger copies the list under the lock, then calls listeners
 * outside it on the caller's thread.
 */
package com.jallafen.android.common.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes named events (such as User.SERVICES_USER_DATA_CHANGED) to the listeners subscribed to them.
 */
public class Messenger {

    public interface Listener {
        void onMessage(String message);
    }

    private static Messenger instance;
    private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();

    public static synchronized Messenger getInstance() {
        if (instance == null) {
            instance = new Messenger();
        }
        return instance;
    }

    public synchronized void subscribe(String message, Listener listener) {
        List<Listener> list = listeners.get(message);
        if (list == null) {
            list = new ArrayList<Listener>();
            listeners.put(message, list);
        }
        // A listener already present, by equals, is not added again, so it gets each event once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unsubscribe(String message, Listener listener) {
        List<Listener> list = listeners.get(message);
        if (list != null) {
            // An emptied list stays in the map, and triggering that name then calls no one.
            list.remove(listener);
        }
    }

    public void trigger(String message) {
        List<Listener> list;
        synchronized (this) {
            // Listeners run on the copy, so one that subscribes or unsubscribes during delivery
            // does not disturb the loop, and a removed listener still gets the current event.
            list = listeners.containsKey(message) ? new ArrayList<Listener>(listeners.get(message)) : new ArrayList<Listener>();
        }
        for (Listener listener : list) {
            listener.onMessage(message);
        }
    }
}
