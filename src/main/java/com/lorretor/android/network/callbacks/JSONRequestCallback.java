/*
 * Parses a raw response string into a JSONObject and delivers it through the onSuccess/onFailure
 * hooks. process reads the text and follows the path from pathToData through nested objects and
 * arrays. It stores the JSONObject it lands on in mResponse before returning itself. done then
 * forwards the data object's JSONObject, or forwards the error when no data object is given.
 */
package com.lorretor.android.network.callbacks;

import com.lorretor.android.network.RequestCallback;
import com.lorretor.android.network.RequestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONRequestCallback implements RequestCallback<JSONRequestCallback>,
                                                     RequestResponse<JSONObject> {
    @Override
    public void done(JSONRequestCallback data, Throwable exception, String errorMessage) {
        if(data != null) {
            onSuccess(data.getData());
        } else {
            onFailure(exception, errorMessage);
        }
    }

    /**
     * No-op hooks for callers that need a callback but ignore the result.
     */
    public static class BaseJSONCallback extends JSONRequestCallback {
        @Override
        public void onSuccess(JSONObject _response) {}

        @Override
        public void onFailure(Throwable e, String s) {}
    }

    JSONObject mResponse;

    @Override
    public RequestResponse process(String _rawResponse) {
        String path[] = pathToData();
        
        // An empty path means the whole body must itself be a JSON object.
        if (path.length > 0) {
            Object jsonObject = null;

            try {
                jsonObject = new JSONObject(_rawResponse);
            } catch (Throwable e) {
                try {
                    jsonObject = new JSONArray(_rawResponse);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            // Each segment picks a key or, on arrays, a numeric index: {"user","0"} on
            // {"user":[{"id":1}]} yields {"id":1}; a lookup failure sets null, and the rest of the
            // path is skipped.
            for (int i = 0; i < path.length; ++i) {
                if (jsonObject instanceof JSONObject) {
                    try {
                        jsonObject = ((JSONObject) jsonObject).get(path[i]);
                    } catch (JSONException je) {
                        je.printStackTrace();
                        jsonObject = null;
                    }
                } else if (jsonObject instanceof JSONArray) {
                    try {
                        jsonObject = ((JSONArray) jsonObject).get(Integer.parseInt(path[i]));
                    } catch (JSONException je) {
                        je.printStackTrace();
                        jsonObject = null;
                    }
                }
            }

            if (jsonObject instanceof JSONObject)
                mResponse = (JSONObject) jsonObject;
        } else {
            // A body that is not an object leaves mResponse as it was.
            try {
                mResponse = new JSONObject(_rawResponse);
            } catch (Throwable e) {

            }
        }
        return this;
    }

    @Override
    public JSONObject getData() {
        return mResponse;
    }

    /**
     * Default empty path; subclasses can override it to descend into nested data.
     */
    @Override
    public String[] pathToData() {
        return new String[0];
    }

    public abstract void onSuccess(JSONObject _response);

    public abstract void onFailure(Throwable _e, String _message);
}
