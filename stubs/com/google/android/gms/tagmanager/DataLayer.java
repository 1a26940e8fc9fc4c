// Stand-in for Google Tag Manager's DataLayer (not served by Maven Central): pushed events are
// merged into a local model and logged; nothing is sent anywhere.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> model = new HashMap<String, Object>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // An odd trailing key is dropped here, whereas the SDK's mapOf throws.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String event, Map<String, Object> update) {
        model.putAll(update);
        model.put("event", event);
        Log.i("DataLayer", event + " " + update);
    }
}
