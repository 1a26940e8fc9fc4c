/*
 * Loads the user's notifications into a list adapter and keeps a count of unread ones. The
 * constructor starts a first load with no completion callback. refresh asks UserRequest for the
 * notifications and, in the callback, sorts the received list, counts the unread entries, hands
 * the list to the adapter and redraws, then runs the caller's callback.
 */
package com.jallafen.android.common.adapters;

import com.activeandroid.interfaces.CollectionReceiver;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.views.notifications.NotificationView;
import com.lorretor.android.poweradapter.view.PowerObjectViewAdapter;

import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends PowerObjectViewAdapter<List<NotificationObject>, NotificationObject, NotificationView> {

    /**
     * Holds the count for the last non-null list received. It is reset at each refresh, so it
     * reads 0 while a request is pending.
     */
    private int mUnreadCount = 0;

    public NotificationAdapter() {
        super(NotificationView.class);
        refresh(null);
    }

    public void refresh(final Runnable doneRunnable) {
        mUnreadCount = 0;

        UserRequest.getUserNotifications(new CollectionReceiver<NotificationObject>() {
            @Override
            public void onCollectionReceived(List<NotificationObject> notificationObjects) {
                if (notificationObjects != null) {
                    // Sorts the received list in place, using NotificationObject's natural
                    // ordering.
                    Collections.sort(notificationObjects);
                    mUnreadCount = 0;

                    for (NotificationObject notificationObject : notificationObjects) {
                        if (!notificationObject.isRead()) {
                            mUnreadCount++;
                        }
                    }

                    setObjects(notificationObjects);
                    notifyDataSetChanged();
                }

                // This runs even when the list is null, so whoever waits on the refresh is told it
                // ended either way.
                if (doneRunnable != null) {
                    doneRunnable.run();
                }
            }
        });
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }
}
