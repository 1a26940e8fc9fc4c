/*
 * Reads user-related JSON replies into success flags and readable error text. The "success" flag
 * can arrive in several shapes, and errors come in several layouts.
 */
package com.jallafen.android.common.responses;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.StringUtils;

public class UserResponseHelper {

    public static boolean isSignupSuccess(JSONObject jsonObject) {
        // Just check if the authToken isn't null
        if (jsonObject.containsKey("auth_token")) {
            // Success means an "auth_token" key holding a non-empty string.
            return StringUtils.stringNotNullOrEmpty(jsonObject.getString("auth_token"));
        } else {
            return false;
        }
    }

    /**
     * An Integer counts only when it is 1, a JSONArray only when it has more than one element
     * (["a","b"] is true, ["a"] is false), and a Boolean as is, while a missing key or any other
     * type, such as the string "true", gives false.
     */
    public static boolean isSuccess(final JSONObject jsonObject) {
        if (jsonObject.containsKey("success")) {
            final Object object = jsonObject.get("success");
            if (object instanceof Integer) {
                return jsonObject.getIntValue("success") == 1;
            } else if (object instanceof JSONArray) {
                return ((JSONArray) object).size() > 1;
            } else if (object instanceof Boolean) {
                return jsonObject.getBoolean("success");
            }
        }
        return false;
    }

    public static String getErrorMessage(final JSONObject jsonObject) {
        String errorMessage = "";

        if (jsonObject != null) {
            // Layouts are tried in order: a falsy "success" gives the localized login error,
            // otherwise an "errors" array, otherwise per-field arrays, so a truthy "success" falls
            // through to the later checks.
            if (jsonObject.containsKey("success") && !isSuccess(jsonObject)) {
                errorMessage += Application.getResourceString(R.string.login_error_message);
            } else if (jsonObject.getJSONArray("errors") != null) {
                JSONArray ary = jsonObject.getJSONArray("errors");

                for (int i=0; i < ary.size(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    if (obj != null) {
                        if (obj.getString("detail") != null) {
                            // Only the first non-null "detail" is returned, and if none exists the
                            // result is "".
                            return obj.getString("detail");
                        }
                    }
                }
            } else {
                // For {"email":["taken","invalid"],"password":["short"]} the result is "Email:
                // taken,invalid\nPassword: short\n".
                if (jsonObject.containsKey("email")) {
                    errorMessage += "Email: " + getCommaString(jsonObject.getJSONArray("email"));
                }
                if (jsonObject.containsKey("password")) {
                    errorMessage += "Password: " + getCommaString(jsonObject.getJSONArray("password"));
                }
                if (jsonObject.containsKey("nickname")) {
                    errorMessage += "Nickname: " + getCommaString(jsonObject.getJSONArray("nickname"));
                }
            }
        }

        return errorMessage;
    }

    public static String getEditProfileErrorMessage(final JSONObject jsonObject) {
        // Starts from the localized generic message and appends the first element of a non-empty
        // "success" array on a new line.
        String errorMessage = Application.getResourceString(R.string.alert_profile_edit_error);
        if (jsonObject != null && jsonObject.containsKey("success")) {
            final Object successObject = jsonObject.get("success");
            if (successObject instanceof JSONArray && !((JSONArray) successObject).isEmpty()) {
                final JSONArray successArray = (JSONArray) successObject;
                errorMessage += "\n" + successArray.getString(0);
            }
        }
        return errorMessage;
    }

    /**
     * Joins with commas and ends with a newline, and an empty array yields "".
     */
    private static String getCommaString(final JSONArray ary) {
        String str = "";
        for (int i = 0; i < ary.size(); i++) {
            str += ary.getString(i);
            if (i != ary.size() - 1) {
                str += ",";
            } else {
                str += "\n";
            }
        }
        return str;
    }

    public static boolean isFavoriteNotFound(final String response) {
        try {
            final JSONObject result = JSON.parseObject(response);
            // A "status" whose string form is "404" counts as not found, and unparsable input or a
            // non-object reply returns false through the catch.
            if (result != null && result.containsKey("status") && result.getString("status").equals("404")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }
}
