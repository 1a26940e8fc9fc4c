/*
 * Static checks on request results. isValidResponse needs a non-null response with data, no
 * throwable and an empty error string. The JSON helpers read the "success" and "message" keys, and
 * fall back to true and to UserResponseHelper's edit-profile message when those keys are absent.
 */
package com.jallafen.android.common.responses;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.network.RequestResponse;
import com.lorretor.android.util.StringUtils;

public class AppResponseHelper {
    public static boolean isValidResponse(RequestResponse requestResponse, Throwable throwable, String s) {
        if (requestResponse != null && requestResponse.getData() != null && throwable == null && StringUtils.stringNullOrEmpty(s)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSuccess(final JSONObject response) {
        if (response.containsKey("success")) {
            return response.getBoolean("success");
        } else {
            return true;
        }
    }

    public static String getErrorMessage(final JSONObject response) {
        if (response.containsKey("message")) {
            return response.getString("message");
        } else {
            return UserResponseHelper.getEditProfileErrorMessage(response);
        }
    }
}
