package com.lorretor.android.parser.json;

import com.lorretor.android.parser.ParserLog;
import com.lorretor.android.parser.ParserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphParser<Result> extends StrictJSONParser<Result> {

	protected ClassResolver mResolver;

	/**
	 * Returns null when the resolver is unset, returns null, or the class cannot be instantiated,
	 * which makes parse fall back to _Type.
	 */
	protected Result newInstance(JSONObject input) {
		Object resultObj;
		try {
			// use this class resolver to determine what Class to parse the
			// input into
			Class toUse = mResolver.getClassToUse(input);
			resultObj = toUse.newInstance();
		} catch (Throwable e) {
			ParserLog.printStackTrace(e);
			resultObj = null;
		}
		return (Result) resultObj;
	}

	/**
	 * Assign this ClassResolver for the mapped type in the input JSONObject to
	 * the Class to parse
	 */
	public void setClassResolver(ClassResolver classResolver) {
		this.mResolver = classResolver;
	}

	/**
	 * A resolver-chosen class wins over _Type; _Type is only used when newInstance yields null.
	 */
	@Override
	public Result parse(Class _Type, JSONObject inputObject) {
		Result result = newInstance(inputObject);
		if (result != null) {
			this.parse(result, inputObject);
		} else {
			result = super.parse(_Type, inputObject);
		}

		return result;
	}
	
	@Override
	public <P extends List<Result>> P parseList(Class _CollectionType, Class _Type, JSONArray inputArray) {
		List<Result> collection = null;
		try {
			collection = (List<Result>) ParserUtils.newInstance(_CollectionType, ArrayList.class);
			if (inputArray != null) {
				for (int i = 0; i < inputArray.length(); i++) {
					try {
						// get a wildcard Object
						if (_Type.getName().startsWith("java.lang")) {
				            ((List<Object>)collection).add(inputArray.get(i));
				        } else {
				            // if it is a type that might need more parsing, treat it as an object
				            // if the concrete instances of the objects requires different parsing,
				            // we will handle it upstream with the mResolver and a subclass of us
				            JSONObject obj = inputArray.getJSONObject(i);
				            collection.add(parse(_Type, obj));
				        }
					} catch (JSONException e) {
						ParserLog.printStackTrace(e);
					}
				}
			}

		} catch (InstantiationException e) {

		} catch (IllegalAccessException e) {

		}

		// Null when the collection type has no accessible no-argument constructor; null input
		// yields an empty collection.
		return (P) collection;
	}

	public static interface ClassResolver {
		public Class getClassToUse(Object input);
	}
}
