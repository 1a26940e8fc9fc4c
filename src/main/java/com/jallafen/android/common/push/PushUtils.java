/*
 * Keeps the device's Firebase push registration in step with the user's push setting.
 * checkPushRegistration fetches user settings, then starts a registration task when push is on and
 * either no token is stored or the stored app version differs. It starts a deregistration task
 * when push is off. Each task runs off the main thread and records the token and app version in
 * StaticPrefs on success. On failure it reposts itself through a shared Handler with a doubled
 * delay until the delay reaches six minutes, then clears the stored values.
 */
package com.jallafen.android.common.push;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.util.AppUtils;
import com.lorretor.android.util.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class PushUtils
{
    private static Handler mHandler = new Handler();

    private static Long MAX_WAIT_TIME = 360000l; //6 minutes in milliseconds

    /**
     * Takes the previous delay as its parameter; success and mWaitTime are set in doInBackground
     * and read in onPostExecute to choose between retry, giving up and done.
     */
    private static class GCMRegistrationTask extends AsyncTask<Long, Void, String>
    {
        private boolean success = false;

        private Long mWaitTime = 0l;

        @Override
        protected String doInBackground(Long...params)
        {
            String msg = "";
            try
            {
                String token = FirebaseInstanceId.getInstance().getToken();
                // An empty token is not retried: the wait is set to the maximum, so onPostExecute
                // goes straight to clearing the stored values.
                if (StringUtils.stringNullOrEmpty(token))
                {
                    success = false;
                    mWaitTime = MAX_WAIT_TIME;
                    return "no token";
                }

                msg = "Device registered, registration ID=" + token;

                // The token and app version are stored only after the server call returns without
                // throwing.
                UserRequest.registerForPushNotifications(token);
                StaticPrefs.putString("registration_id", token);
                StaticPrefs.putInt("appVersion", AppUtils.getAppVersion(Application.getInstance()));
                success = true;
            } catch (Exception ex)
            {
                msg = "Error :" + ex.getMessage();
                // Backoff trace from the initial 500 ms: failures give waits of 1000, 2000 and so
                // on up to 256000 ms, each below the cap, so a retry is posted. The tenth failure
                // computes 512000, which is not below 360000, so the stored registration is
                // cleared.
                mWaitTime = params[0] * 2;
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            super.onPostExecute(msg);
            Log.d("PushUtils", msg);

            if (!success && mWaitTime < MAX_WAIT_TIME)
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("PushUtils", "Trying to send a push again with time: " + mWaitTime);
                        (new GCMRegistrationTask()).execute(mWaitTime);
                    }
                }, mWaitTime);
            } else
            if (!success)
            {
                Log.e("PushUtils", "Could not register device! ");
                StaticPrefs.putString("registration_id", "");
                StaticPrefs.putInt("appVersion", 0);
            }
        }
    }

    private static class GCMDeregistrationTask extends AsyncTask<Long, Void, String>
    {
        private boolean success = false;

        private Long mWaitTime = 0l;

        @Override
        protected String doInBackground(Long...params)
        {
            String msg = "";
            try
            {
                // The server is told of the stored id before the local Firebase instance is
                // deleted; only an IOException from either step leads to a retry, with the same
                // doubling as registration.
                UserRequest.deregisterForPushNotifications(StaticPrefs.getString("registration_id", ""));
                FirebaseInstanceId.getInstance().deleteInstanceId();
                msg = "Device unregistered";
                StaticPrefs.putString("registration_id", "");
                StaticPrefs.putInt("appVersion", 0);
                success = true;
            } catch (IOException ex)
            {
                msg = "Error :" + ex.getMessage();
                mWaitTime = params[0] * 2;
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            super.onPostExecute(msg);
            Log.d("PushUtils", msg);
            if (!success && mWaitTime < MAX_WAIT_TIME)
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("PushUtils", "Trying to deregister again with time: " + mWaitTime);
                        (new GCMDeregistrationTask()).execute(mWaitTime);
                    }
                }, mWaitTime);
            } else
            if (!success)
            {
                Log.e("PushUtils", "Could not deregister device! ");
                StaticPrefs.putString("registration_id", "");
                StaticPrefs.putInt("appVersion", 0);
            }
        }
    }

    public static void checkPushRegistration()
    {
        //Get user settings to make sure push is enabled
        UserRequest.getUserSettings(new Runnable() {
            @Override
            public void run() {
                String registrationId = StaticPrefs.getString("registration_id", "");
                int registeredVersion = StaticPrefs.getInt("appVersion", 0);

                boolean notificationsEnabled = false;
                if (UserSettingsCache.getSharedInstance().hasData())
                    notificationsEnabled = UserSettingsCache.getSharedInstance().getData().isPush_notifications();

                // Re-registers after an app update too: a stored version of 12 against a current
                // 13 triggers register even with a token saved. With push on and matching values
                // nothing happens.
                if (notificationsEnabled && (registrationId.isEmpty() || registeredVersion != AppUtils.getAppVersion(Application.getInstance())))
                {
                    register();
                } else if (!notificationsEnabled)
                {
                    deregister();
                }
            }
        });
    }

    /**
     * Each chain starts with the value 500, which only seeds the doubled retry delay; the first
     * attempt runs immediately.
     */
    private static void register()
    {
        (new GCMRegistrationTask()).execute(500l);
    }

    public static void deregister()
    {
        (new GCMDeregistrationTask()).execute(500l);
    }
}
