/*
 * Builds a JSONObject with chained put calls. Failures are ignored unless strict mode rethrows
 * them wrapped in a RuntimeException. build returns a copy made from the text, so later puts leave
 * it unchanged.
 */
package com.lorretor.android.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	
	private boolean mStrictMode;
	private JSONObject mObject = new JSONObject();

	public JSONBuilder() {
		
	}
	
	public JSONBuilder(boolean strict) {
		mStrictMode = strict;
	}
	
	public JSONBuilder put(String key, Object value) {
		try {
			mObject.put(key, value);
		} catch (Throwable t) {
			if (mStrictMode) {
				throw new RuntimeException(t);
			}
		}
		return this;
	}
	
	public JSONObject build() {
		try {
			return new JSONObject(mObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
	public String buildString() {
		return mObject.toString();
	}
}
