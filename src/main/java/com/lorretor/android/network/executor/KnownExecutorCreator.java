/*
 * Picks a RequestExecutor by reflection from a fixed list of class names, trying them in order so
 * whichever one is present supplies the executor.
 */
package com.lorretor.android.network.executor;

import java.util.ArrayList;

public final class KnownExecutorCreator {

    final static ArrayList<String> KNOW_EXECUTORS = new ArrayList<String>() {{
        add("com.lorretor.android.volley.VolleyExecutor");
        add("com.lorretor.android.async.AsyncExecutor");
    }};

    public static RequestExecutor create() {
        RequestExecutor exec = null;
        Class<?> clazz = null;

        for(String name : KNOW_EXECUTORS) {
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if(clazz == null)
                continue;

            try {
                exec = (RequestExecutor)clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Stops at the first class that loads; if instantiating it failed, create returns
            // null, just as it does when no listed class exists.
            break;
        }

        return exec;
    }
}
