package com.lorretor.android.fastparser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utility class to wrap some of the functionality of the FastJSON library, specifically for object to 
 * and from JSON conversion
 */
public final class FastJSON {

	/**
	 * To a json object.
	 *
	 * @return the JSON object from the object
	 */
	static public JSONObject toJSON(Object object) {
		// Only fields declared on the object's own class are read; inherited fields are skipped.
		Field[] fields = object.getClass().getDeclaredFields();
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// Skips static fields, such as an enum's constants, and the synthetic reference an
			// inner class holds to its outer instance, which would otherwise be serialized recursively.
			if(Modifier.isStatic(field.getModifiers()) || field.getName().equals("this$0")) continue;
			field.setAccessible(true);
			try {
				Object obj = field.get(object);
				// Scalars are stored as their string form, so 5 becomes "5" and true becomes
				// "true"; toJSONArray keeps them typed instead.
				if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
					jsonObject.put(field.getName(), obj.toString());
				} else if (obj instanceof List<?>) {
					jsonObject.put(field.getName(), toJSONArray((List<?>) obj));
				} else {
					// Any other non-null value is walked field by field, so a self-referencing
					// object graph recurses without end.
					jsonObject.put(field.getName(), obj != null ? toJSON(obj) : null);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * To a JSON array.
	 *
	 * @param list the list
	 * @return the JSON array
	 */
	static public JSONArray toJSONArray(List<?> list) {
		JSONArray array = new JSONArray();
		// A null element is kept as null.
		for (Object object : list) {
			if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
				array.add(object);
			} else {
				array.add(toJSON(object));
			}
		}
		return array;
	}

	/**
	 * Itemize json object to json array (used for data preprocessing)
	 *
	 * @param inputObject the JSON object to be itemized
	 * @return the JSON array from the object
	 */
	static public JSONArray itemize(JSONObject inputObject) {
		// Keys come out in the JSONObject's own iteration order and are dropped; only the values
		// are kept.
		Set<String> set = inputObject.keySet();
		JSONArray array = new JSONArray();
		for (String s : set) {
			array.add(inputObject.get(s));
		}
		return array;
	}

	/**
	 * Parse a JSON object to an ArrayList<T>.
	 *
	 * @param jsonArray JSON object containing the array to parse
	 * @param tClass    the type of object we want the data mapped to
	 * @return the ArrayList<T> containing objects of the type tClass
	 */
	static public <T> ArrayList<T> toArrayList(JSONArray jsonArray, Class<T> tClass) {
		return (ArrayList) new FastJSONParser().parseList(ArrayList.class, tClass, jsonArray);
	}

	/**
	 * Parse a JSON object to object of type Class<T>
	 *
	 * @param inputObject the JSON object containing data
	 * @param tClass      the type of object we want the data mapped to
	 * @return object of type tClass with the data mapped from inputObject
	 */
	static public <T> T toObject(JSONObject inputObject, Class<T> tClass) {
		// The unchecked cast assumes FastJSONParser returns an instance of tClass.
		return (T) new FastJSONParser().parse(tClass, inputObject);
	}

}
