/*
 * Turns incoming Firebase data messages into a status-bar notification, but only when user
 * settings are cached and allow push. Each message becomes a DSInnerNotification and is added to
 * the DSNotification stored under its notification type in NotificationDataCache. The shown
 * notification carries that group's combined text and count. Tapping it launches MainActivity with
 * the message's url, type and optional time as extras.
 */
package com.jallafen.android.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.responses.NotificationResponseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressWarnings("unused")
public class FCMMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "FCMMessagingService";

    private NotificationManager mManager;

    private static final String NOTIFICATION_CHANNEL_ID = "com.example.fitness.FCMMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // Bail out if no data stored
        if (!UserSettingsCache.getSharedInstance().hasData())
            return;

        // Do NOT send a notification if the user has disabled push notifications!
        if (!UserSettingsCache.getSharedInstance().getData().isPush_notifications())
            return;

        Log.d(TAG, "Message Data: " + message.getData());
        // Only the message's data map is used to build the notification.
        DSInnerNotification dsNotification = new DSInnerNotification(message.getData());
        sendNotification(dsNotification);
    }

    private void sendNotification(DSInnerNotification dsNotification)
    {
        Context context = Application.getInstance();
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating one again with the same id reuses it, so
        // repeating this on every message adds no duplicates.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "All Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("All Notifications");
            // Register the channel with the system
            mManager.createNotificationChannel(channel);
        }

        // The pending intent below uses the low 28 bits of the current time as its request code.
        // That value stays a non-negative int and usually differs per message, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's intent.
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.putExtra("notificationUrl", dsNotification.getUrl());
        i.putExtra("type", NotificationResponseHelper.getNotificationTypeForNotification(dsNotification));
        // The time extra is added only when present, so the receiver must allow it to be missing.
        if (dsNotification.getTime() != null)
            i.putExtra("time", dsNotification.getTime());

        // Create a pending intent that'll be executed when the user clicks on our notification
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xFFFFFFFL), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The content text here is only this message; the big text style set further down fills
        // the expanded view with the whole group's text.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentText(dsNotification.getMessage())
                        .setContentTitle(dsNotification.getTitle())
                        .setAutoCancel(true)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setContentIntent(resultPendingIntent);

        // The type doubles as the cache key, so messages of one type stack together and different
        // types keep separate groups.
        String notificationType = NotificationResponseHelper.getNotificationTypeForNotification(dsNotification);

        DSNotification existingNotification = NotificationDataCache.getSharedInstance().getData().get(notificationType);
        if (existingNotification == null)
            existingNotification = new DSNotification();

        // A duplicate message is not added again, yet the group is still written back and shown.
        existingNotification.addNotification(dsNotification);
        NotificationDataCache.getSharedInstance().put(notificationType, existingNotification);

        int notificationCount = existingNotification.getNotificationCount();
        String contentText = existingNotification.getContentText();

        // Build a big text style notification holding all stacked messages of this type
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(contentText);

        // Show the number of stacked notifications and their combined text
        builder.setNumber(notificationCount).setStyle(style);

        // With the fixed id 0, every new message replaces the notification this service last
        // posted, whatever its type.
        mManager.notify(0, builder.build());
    }
}
