/*
 * When Firebase issues a new token, posts PushUtils.checkPushRegistration to a shared static
 * Handler, so the check runs on that handler's thread instead of inside the callback.
 */
package com.jallafen.android.common.push;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMInstanceIDService extends FirebaseMessagingService
{
    private static final String TAG = "FCMInstanceIDService";

    private static Handler mHandler = new Handler();

    @Override
    public void onNewToken(String token)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                PushUtils.checkPushRegistration();
            }
        });
    }
}
