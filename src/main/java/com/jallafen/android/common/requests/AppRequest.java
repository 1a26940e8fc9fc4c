package com.jallafen.android.common.requests;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.network.DataRequest;
import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.volley.VolleyExecutor;

import java.util.Arrays;

/**
 * Sends the legacy API's requests through the framework's DataRequest on one Volley executor; the
 * callback receives the parsed JSON (a fastjson JSONObject or JSONArray) as the response's data.
 */
public class AppRequest {

    public static final int LONG_TIMEOUT = 30000;
    public static final int LONGEST_TIMEOUT = 60000;

    private static VolleyExecutor executor;

    /**
     * The executor is created on first use. After clearExecutor the next request creates a new
     * one.
     */
    public static synchronized VolleyExecutor getExecutor() {
        if (executor == null) {
            executor = new VolleyExecutor();
        }
        return executor;
    }

    public static synchronized void clearExecutor() {
        executor = null;
    }

    /**
     * Sends the helper's request to its path followed by the suffix parts; with authorize set it
     * carries the current user's token.
     */
    public static void execute(RequestHelper helper, boolean authorize, RequestCallback callback, String... pathSuffix) {
        // The suffix parts are joined with nothing between them: path "p" with "/7" and "?x=1"
        // gives base + "/p/7?x=1".
        DataRequest request = new DataRequest(Settings.apiBaseUrl() + "/" + helper.path + Joiner.on("").join(pathSuffix), getExecutor());
        User user = User.currentUser();
        // With no user or no token the request is still sent, only without the header.
        if (authorize && user != null && user.getAuthToken() != null) {
            request.addHeader("API-TOKEN", user.getAuthToken());
        }
        request.setContentType("application/json");
        request.addPreprocessor(new RequestResponse<Object>() {
            private Object data;

            @Override
            public String[] pathToData() {
                // An empty path means the whole parsed body is the data.
                return new String[0];
            }

            @Override
            public RequestResponse process(String raw) {
                // Depending on the body, the result may be a JSONObject, a JSONArray or a plain
                // value; it is not checked here.
                data = JSON.parse(raw);
                return this;
            }

            @Override
            public Object getData() {
                return data;
            }
        });
        // The method's index in this list is the method code passed to execute: GET 0, POST 1, PUT
        // 2, DELETE 3, and any other method -1.
        request.execute(callback, helper.body, Arrays.asList("GET", "POST", "PUT", "DELETE").indexOf(helper.method));
    }

    // the badges with the given ids, or all of them when none is given
    public static void getBadges(RequestCallback callback, Object... badgeIds) {
        // Given ids are joined with commas: 3 and 8 give "?ids=3,8".
        if (badgeIds.length == 0) {
            execute(RequestHelper.BADGES, true, callback);
        } else {
            execute(RequestHelper.BADGES, true, callback, "?ids=" + Joiner.on(",").join(badgeIds));
        }
    }
}
