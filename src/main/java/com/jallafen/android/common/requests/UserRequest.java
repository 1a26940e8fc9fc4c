/*
 * Wraps the legacy API's user endpoints. Most calls go through AppRequest.execute with a
 * RequestHelper, the token header and a path suffix built from the current user's id, and turn the
 * parsed JSON into model objects, cache data or receiver calls inside AppRequestCallback
 * overrides; push registration alone bypasses AppRequest and runs synchronously on the shared
 * OkHttp client. Notifications fetched online replace the stored ones, and a failed fetch falls
 * back to NotificationManager's stored list.
 */
package com.jallafen.android.common.requests;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.database.NotificationManager;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.objects.user.UserInfoObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The legacy API's user requests: users by id, the user's settings, notifications and push
 * registration.
 */
public class UserRequest {

    /**
     * Without a signed-in user the id is "0", so the settings path becomes users/0/settings rather
     * than failing here.
     */
    private static String currentUserId() {
        User user = User.currentUser();
        return user == null ? "0" : String.valueOf(user.getUserId());
    }

    /**
     * The id is appended to users/, so id 42 requests users/42; only onResponse calls the
     * receiver, so on failure it hears nothing.
     */
    public static void getUserWithId(String id, final ObjectReceiver<UserInfoObject> receiver) {
        AppRequest.execute(RequestHelper.USERS, true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                receiver.onObjectReceived(new UserInfoObject(response));
            }
        }, id);
    }

    // sent at once on the calling (background) thread; throws unless the server took the token
    public static void registerForPushNotifications(String token) throws IOException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        // Built by hand from the same base URL and the method and path of PUSH_TOKENS_CREATE, so
        // changing that helper changes this request too; the token goes in a JSON body.
        Request request = new Request.Builder().url(Settings.apiBaseUrl() + "/" + RequestHelper.PUSH_TOKENS_CREATE.path)
                .method(RequestHelper.PUSH_TOKENS_CREATE.method, RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        // try-with-resources closes the response, releasing its connection, whether the check
        // below passes or throws.
        try (Response response = Api.getInstance().client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Push token not registered: " + response.code());
            }
        }
    }

    // a DELETE carries no body, so the token goes in the query
    public static void deregisterForPushNotifications(String token) {
        // The empty onResponse ignores the reply; token abc requests push_tokens?token=abc.
        AppRequest.execute(RequestHelper.PUSH_TOKENS_DELETE, true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, "?token=" + token);
    }

    // fills UserSettingsCache, then runs onDone (also when the request fails)
    public static void getUserSettings(final Runnable onDone) {
        AppRequest.execute(RequestHelper.USER_SETTINGS, true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The cache is set only on success; a failed request leaves it untouched here.
                UserSettingsCache.getSharedInstance().setData(new UserSettingsObject(response));
            }

            @Override
            public void onCompleted() {
                if (onDone != null) {
                    onDone.run();
                }
            }
        }, currentUserId() + "/settings");
    }

    public static void updateUserSettings(final RequestReceiver<JSONObject, String> receiver, HashMap<String, Integer> settings) {
        JSONObject body = new JSONObject();
        // The map is nested under a settings key, so {push_notifications: 0} is sent as
        // {"settings":{"push_notifications":0}}; setBody returns a new helper, leaving
        // USER_SETTINGS_UPDATE itself without a body.
        body.put("settings", settings);
        AppRequest.execute(RequestHelper.USER_SETTINGS_UPDATE.setBody(body.toJSONString()), true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                receiver.onObjectReceived(response);
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                receiver.onErrorReceived(AppRequestCallback.getFailureMessage(throwable, error));
            }

            @Override
            public void onAuthFailure(Throwable throwable, String error) {
                // Routing auth failures to onFailure gives the receiver an error message when the
                // token is rejected as well.
                onFailure(throwable, error);
            }
        }, currentUserId() + "/settings");
    }

    // marks the notifications whose time lies between the two as read
    public static void readNotifications(Long fromId, Long toId) {
        readNotifications(fromId, toId, null);
    }

    // the same, then runs onDone (also when the request fails)
    public static void readNotifications(Long fromId, Long toId, final Runnable onDone) {
        JSONObject body = new JSONObject();
        // No path suffix follows, so this PUT goes to notifications/read with both bounds in the
        // body.
        body.put("from", fromId);
        body.put("to", toId);
        AppRequest.execute(RequestHelper.NOTIFICATIONS_READ.setBody(body.toJSONString()), true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onCompleted() {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /**
     * Fetches the user's notifications and stores them in place of the stored ones; offline the
     * receiver gets the stored ones. The receiver is called on the main thread.
     */
    public static void getUserNotifications(final CollectionReceiver<NotificationObject> receiver) {
        AppRequest.execute(RequestHelper.NOTIFICATIONS, true, new AppRequestCallback<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<NotificationObject> notifications = new ArrayList<NotificationObject>();
                // An empty array still clears the store below and hands the receiver an empty
                // list.
                for (int i = 0; i < response.size(); i++) {
                    notifications.add(new NotificationObject(response.getJSONObject(i)));
                }
                // The stored notifications are deleted before the background add starts, so the
                // store ends up with only this response's list; the receiver gets the list without
                // waiting for that save.
                SingleDBManager.getSharedInstance().deleteAll(NotificationObject.class);
                NotificationManager.getSharedInstance().addAllInBackground(notifications);
                receiver.onCollectionReceived(notifications);
            }

            @Override
            public void onFailure(Throwable throwable, String error) {
                // Keeps the base class's failure handling before loading the stored list.
                super.onFailure(throwable, error);
                NotificationManager.getSharedInstance().fetchNotifications(new CollectionReceiver<NotificationObject>() {
                    @Override
                    public void onCollectionReceived(final List<NotificationObject> stored) {
                        // Posting through processOnForeground keeps the receiver on the main
                        // thread in this offline path too.
                        NotificationManager.getSharedInstance().processOnForeground(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onCollectionReceived(stored);
                            }
                        });
                    }
                });
            }
        });
    }
}
