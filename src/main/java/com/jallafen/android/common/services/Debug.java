/*
 * Keeps a lazily created, process-wide list of log entries. Every method locks the instance. add
 * appends, getLogs returns a snapshot and reset swaps in a new list.
 */
package com.jallafen.android.common.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In-memory log shown on the debug screen: each entry is [timestamp ms, level value, source, message],
 * newest last.
 */
public class Debug {

    public enum Level {
        /**
         * Entries store these ints, not the enum, so readers compare against 0, 1 and 2.
         */
        info(0), warning(1), error(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static Debug instance;
    private List<List<Object>> logs = new ArrayList<List<Object>>();

    public static synchronized Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    public synchronized void add(Level level, String source, String message) {
        // Arrays.asList gives a fixed-size entry, so no one can grow or shrink it later.
        logs.add(Arrays.<Object>asList(System.currentTimeMillis(), level.getValue(), source, message));
    }

    public synchronized List<List<Object>> getLogs() {
        // Only the outer list is copied, so later adds do not show up in a snapshot already
        // returned.
        return new ArrayList<List<Object>>(logs);
    }

    public synchronized void reset() {
        // Replacing the list rather than clearing it leaves earlier snapshots intact.
        logs = new ArrayList<List<Object>>();
    }
}
