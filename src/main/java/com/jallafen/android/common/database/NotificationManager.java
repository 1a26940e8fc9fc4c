/*
 * Reads every notification record from the local store, newest first, but only while a current
 * user exists. The query runs inside a background database request. The receiver is called from
 * that request's run method rather than being posted to the foreground.
 */
package com.jallafen.android.common.database;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.DBManager;
import com.activeandroid.query.Select;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;

import java.util.List;

public class NotificationManager extends DBManager<NotificationObject> {

    //region Properties
    private static NotificationManager manager;
    //endregion

    //region Singleton
    public static NotificationManager getSharedInstance() {
        if (manager == null) {
            manager = new NotificationManager();
        }
        return manager;
    }
    //endregion

    //region Constructor
    public NotificationManager() {
        super(NotificationObject.class);
    }
    //endregion

    //region Fetching
    @Override
    public void requestObject(ObjectReceiver<NotificationObject> objectReceiver, Object... o) {


    }

    /**
     * Without a current user the store is not queried and the receiver gets null instead of a
     * list. With one, all rows are returned, ordered by the time column descending.
     */
    public void fetchNotifications(CollectionReceiver<NotificationObject> notificationObjectCollectionReceiver) {
        processOnBackground(new DBRequest(DBRequestInfo.createFetch()) {
            public void run() {
                List<NotificationObject> notificationObjects = null;
                if (User.currentUser() != null) {
                    notificationObjects = new Select().from(mObjectClass).orderBy("time DESC").execute();
                }
                // The receiver is optional; with a null one the query still runs but nobody is
                // told.
                if (notificationObjectCollectionReceiver != null) {
                    notificationObjectCollectionReceiver.onCollectionReceived(notificationObjects);
                }
            }
        });
    }
    //endregion


}
