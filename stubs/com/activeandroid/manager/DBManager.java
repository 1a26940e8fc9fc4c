// Stand-in for the "DBManager" fork of ActiveAndroid (not served by Maven Central): a manager of one
// model class's stored objects, which fetches from the network what the database lacks.
package com.activeandroid.manager;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DBManager<T> {
    private static final Handler foreground = new Handler(Looper.getMainLooper());

    protected Class<T> mObjectClass;

    protected DBManager(Class<T> objectClass) {
        mObjectClass = objectClass;
    }

    /** Fetches the object from its source and hands it to the receiver. */
    public abstract void requestObject(ObjectReceiver<T> objectReceiver, Object... uid);

    public T getObjectById(Object... uids) {
        return getObjectById(new String[] { "_id" }, uids);
    }

    @SuppressWarnings("unchecked")
    public T getObjectById(String[] columns, Object... uids) {
        StringBuilder selection = new StringBuilder();
        String[] args = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            selection.append(i > 0 ? " AND " : "").append(columns[i]).append(" = ?");
            args[i] = String.valueOf(uids[i]);
        }
        List<Object> found = DBManagerRuntime.select(mObjectClass, selection.toString(), args, null);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /** The stored object if there is one, otherwise requestObject. */
    public void fetchObject(final ObjectReceiver<T> objectReceiver, final Object... uid) {
        processOnBackground(new DBRequest(DBRequestInfo.createFetch()) {
            public void run() {
                final T object = getObjectById(uid);
                if (object == null) {
                    requestObject(objectReceiver, uid);
                } else {
                    processOnForeground(new Runnable() {
                        public void run() {
                            objectReceiver.onObjectReceived(object);
                        }
                    });
                }
            }
        });
    }

    public void addAllInBackground(final Collection<T> objects) {
        final List<T> copy = new ArrayList<T>(objects);
        processOnBackground(new DBRequest(DBRequestInfo.create("add all", DBRequest.PRIORITY_NORMAL)) {
            public void run() {
                DBManagerRuntime.saveAll(copy);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public List<T> getAll() {
        return (List<T>) DBManagerRuntime.select(mObjectClass, null, null, null);
    }

    public void processOnBackground(DBRequest request) {
        DBManagerRuntime.execute(request);
    }

    public void processOnForeground(Runnable runnable) {
        foreground.post(runnable);
    }
}
