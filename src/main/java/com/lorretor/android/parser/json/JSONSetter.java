/*
 * Lets a FieldParsible delegate write into a JSONObject: the instance must be that JSONObject, and
 * set puts the value under the field's name, printing any JSONException.
 */
package com.lorretor.android.parser.json;

import com.lorretor.android.parser.Setter;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes values into the given JSONObject under the field's name
 */
public class JSONSetter extends Setter {

	JSONObject mJSONInstance;

	public JSONSetter(Field field, Object instance) {
		super(field, instance);
		mJSONInstance = (JSONObject) instance;
	}

	@Override
	public void set(Object value) {
		try {
			mJSONInstance.put(mField.getName(), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
