/*
 * Accumulates the messages of one notification group, skipping any message already in the list,
 * and keeps their text joined with newlines for an expanded notification.
 */
package com.jallafen.android.common.push;

import java.io.Serializable;
import java.util.ArrayList;

public class DSNotification implements Serializable
{
    private String mContentText = "";
    private ArrayList<DSInnerNotification> mStackedNotifications = new ArrayList<DSInnerNotification>();

    public boolean addNotification(DSInnerNotification dsNotification)
    {
        boolean wasAdded = false;
        if (!mStackedNotifications.contains(dsNotification))
        {
            mStackedNotifications.add(dsNotification);
            // The newline goes only before the second and later messages, so adding "A" then "B"
            // gives "A\nB"; adding "A" again returns false and leaves the text unchanged.
            if (mStackedNotifications.size() > 1)
                mContentText += "\n";
            mContentText += dsNotification.getMessage();
            wasAdded = true;
        }

        return wasAdded;
    }

    public int getNotificationCount()
    {
        return mStackedNotifications.size();
    }

    public String getContentText()
    {
        return mContentText;
    }
}
