/*
 * Holds a process-wide map of notifications by string key, loaded once from its private file by
 * Java serialization and written back in full on each put or delete.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.push.DSNotification;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class NotificationDataCache {
	private HashMap<String, DSNotification> mData;

	private String 		mFileName = "NotificationDataCache";
	private Class 		mListClass = HashMap.class;

	private static NotificationDataCache dataCache;

	/**
	 * Creates the single instance on the first call; later calls return that same one.
	 */
	public static NotificationDataCache getSharedInstance() {
		if (dataCache == null) {
			dataCache = new NotificationDataCache();
		}
		return dataCache;
	}

	public synchronized HashMap<String, DSNotification> getData() {
		if (mData == null) {
			try {
				//pull data from disk
				mData = (HashMap) new ObjectInputStream(Application.getInstance().openFileInput(mFileName)).readObject();
			} catch (Throwable t) {
				// A missing or unreadable file yields an empty HashMap, which is saved at once so
				// the file exists.
				try {
					mData = (HashMap) Class.forName(mListClass.getName()).newInstance();
				} catch (Throwable t2) {
					throw new RuntimeException("List Class of Type: " + mListClass.getName() + " does not have default constructor");
				}
				save();
			}
		}
		return mData;
	}

	public void save() {
		try {
			ObjectOutputStream objectOS = new ObjectOutputStream(Application.getInstance().openFileOutput(mFileName, Context.MODE_PRIVATE));
			objectOS.writeObject(mData);
			objectOS.close();
		} catch (Throwable t) {
			throw new RuntimeException("Cache of: " + mFileName + " failed to save");
		}
	}

	public void put(String key, DSNotification object) {
		getData().put(key, object);
		save();
	}

	/**
	 * Empties the cache by persisting an empty map rather than deleting the file.
	 */
	public void delete() {
		mData = new HashMap<String, DSNotification>();
		save();
	}
}
