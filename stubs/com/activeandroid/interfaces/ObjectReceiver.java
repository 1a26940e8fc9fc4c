// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): see manager/DBManager.
package com.activeandroid.interfaces;

public interface ObjectReceiver<T> {
    void onObjectReceived(T object);
}
