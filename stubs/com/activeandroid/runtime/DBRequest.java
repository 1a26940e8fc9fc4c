// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): a unit of work for
// the database thread; higher priorities run first.
package com.activeandroid.runtime;

public abstract class DBRequest implements Runnable, Comparable<DBRequest> {
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_UI = 2;

    private final DBRequestInfo info;

    public DBRequest(DBRequestInfo info) {
        this.info = info;
    }

    public String getName() {
        return info.name;
    }

    @Override
    public int compareTo(DBRequest other) {
        return other.info.priority - info.priority;
    }
}
