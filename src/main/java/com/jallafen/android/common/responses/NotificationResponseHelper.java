/*
 * Handles an Intent opened from a notification. The cached count for the notification's type
 * decides between navigating to its URL or setting a "ShowNotification" extra. That type is then
 * removed from NotificationDataCache and the cache is saved. The type comes from the "type" extra
 * and defaults to "general".
 */
package com.jallafen.android.common.responses;

import android.content.Intent;

import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.push.DSInnerNotification;
import com.jallafen.android.common.push.DSNotification;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.utils.NavigationMediator;
import com.lorretor.android.util.StringUtils;

public class NotificationResponseHelper {
    public static boolean applyNotificationIntent(final Intent intent) {
        boolean isNavigationAllowed = false;
        final String url = intent.getStringExtra("notificationUrl");
        Long notificationId = 0l;
        if (intent.hasExtra("time")) {
            // The "time" extra doubles as the notification id and must parse as a long, or
            // Long.valueOf throws.
            notificationId = Long.valueOf(StringUtils.stringSanitize(intent.getStringExtra("time")));
        }
        final String type = NotificationResponseHelper.getNotificationTypeForIntent(intent);
        // see if we have anymore notifications of this type
        DSNotification category = NotificationDataCache.getSharedInstance().getData().get(type);
        // With a cached count of 3 the intent only gets the ShowNotification flag, while a count
        // of 1 or no cached category leads to navigation.
        boolean hasAdditionalNotifications = category != null && category.getNotificationCount() > 1;
        // navigate to the notification
        if (!hasAdditionalNotifications) {
            NavigationMediator.navigate(intent, url, true);
            isNavigationAllowed = true;
            // An id of 0 means no usable "time" extra, so nothing is marked read.
            if (notificationId != 0l) {
                UserRequest.readNotifications(notificationId, notificationId);
            }
        } else {
            intent.putExtra("ShowNotification", true);
        }
        // remove it from the cache
        NotificationDataCache.getSharedInstance().getData().remove(type);
        // save the changes
        NotificationDataCache.getSharedInstance().save();
        // Reports whether navigation happened, and the cache entry is removed in either case.
        return isNavigationAllowed;
    }

    public static String getNotificationTypeForIntent(final Intent intent) {
        String type = "general";
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        return type;
    }

    public static String getNotificationTypeForNotification(final DSInnerNotification notification) {
        String type = "general";
        // Unlike the Intent version, an empty type also falls back to "general".
        if (StringUtils.stringNotNullOrEmpty(notification.getType())) {
            type = notification.getType();
        }
        return type;
    }
}
