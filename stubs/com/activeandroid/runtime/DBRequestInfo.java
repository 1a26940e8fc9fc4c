// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): names a background
// database request and gives its priority.
package com.activeandroid.runtime;

public class DBRequestInfo {
    final String name;
    final int priority;

    private DBRequestInfo(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public static DBRequestInfo create(String name, int priority) {
        return new DBRequestInfo(name, priority);
    }

    public static DBRequestInfo createFetch() {
        return create("fetch", DBRequest.PRIORITY_NORMAL);
    }
}
