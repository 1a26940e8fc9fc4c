// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): operations on any
// model table.
package com.activeandroid.manager;

public class SingleDBManager {
    private static SingleDBManager instance;

    public static synchronized SingleDBManager getSharedInstance() {
        if (instance == null) {
            instance = new SingleDBManager();
        }
        return instance;
    }

    public void deleteAll(Class<?> type) {
        DBManagerRuntime.deleteAll(type);
    }
}
