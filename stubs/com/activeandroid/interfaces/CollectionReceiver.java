// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): see manager/DBManager.
package com.activeandroid.interfaces;

import java.util.List;

public interface CollectionReceiver<T> {
    void onCollectionReceived(List<T> objects);
}
