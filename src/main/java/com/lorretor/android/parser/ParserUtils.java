/*
 * Converts raw JSON values into the Java type of a target field, choosing the conversion by the
 * target class's name. getValue is the entry point; parseHashMap and parse build maps and lists by
 * running getValue on each entry, and parseArray and parseArrayList send JSON arrays to parse
 * using the field's generic type argument. Conversion failures are swallowed and give null.
 */
package com.lorretor.android.parser;

import android.location.Location;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

	public static Object getValue(FieldWrapper field, Class cls, Object obj) {
		try {
			String str	=	null;

			// Strings, numbers and booleans become text; any other input, such as a JSONObject,
			// leaves str null.
			if (obj instanceof String) {
				str	=	(String)obj;
			}
			else if (obj instanceof Number || obj instanceof Boolean) {
				str	=	obj.toString();
			}

			// Checked before the other types; the input must be a JSONObject, or the cast fails
			// and null is returned.
			if (ReflectionUtils.isClassChild(cls, "java.util.HashMap") || cls.getName().equalsIgnoreCase("java.util.HashMap")) {
				return parseHashMap(field, (JSONObject)obj);
			}

			else if (cls.getName().equalsIgnoreCase("java.util.Date")) {
				return parseDate(str);
			}

			else if(cls.getName().equalsIgnoreCase("java.lang.String")) {
				return new String(str);
			}

			else if (cls.getName().equalsIgnoreCase("int") || cls.getName().equalsIgnoreCase("java.lang.Integer")) {
				// Blank or missing text gives 0 instead of failing: "  " gives 0, "42" gives 42.
				return str != null && !str.trim().isEmpty() ? new Integer(str) : new Integer(0);
			}

			else if (cls.getName().equalsIgnoreCase("boolean") || cls.getName().equalsIgnoreCase("java.lang.Boolean")) {
				// Only "1" or "true", in any case, give true, so "yes" gives false; null text
				// throws here and ends as null.
				return str.equalsIgnoreCase("1") || str.equalsIgnoreCase("true") ? true : false;
			}
			else if (cls.getName().equalsIgnoreCase("float") || cls.getName().equalsIgnoreCase("java.lang.Float")) {
				// Non-numeric text throws NumberFormatException, which the catch turns into null.
				return new Float(str);
			}
			else if (cls.getName().equalsIgnoreCase("double") || cls.getName().equalsIgnoreCase("java.lang.Double")) {
				return new Double(str);
			}
			else if (cls.getName().equalsIgnoreCase("long") || cls.getName().equalsIgnoreCase("java.lang.Long")) {
				return new Long(str);
			}

			else if (cls.getName().equalsIgnoreCase("java.net.URL")) {
				if (str != null && str != "") {
					// Backslashes are removed first, so JSON-escaped slashes such as \/ become /.
					return new URL(str.replace("\\","").trim());
				}
			}

			else if (cls.getName().equalsIgnoreCase("android.location.Location")) {
				// Expects "lat,lng": "12.5, -3.25" gives latitude 12.5 and longitude -3.25.
				return parseLocation(str);
			}
		}
		catch (Throwable t) {
		}
		return null;
	}

	private static Date parseDate(String dateStr) {
		// Grab a date obj
		Date d=new Date(0);

		// Grab the DateFormat
		DateFormat dateFormat = getDateFormat();

		// Parse
		if (dateFormat != null) {

			try {
				d= dateFormat.parse(dateStr);
			} catch (ParseException e) {
			}
		}
		return d;
	}

	/**
	 * The field's first generic type argument is taken as the element type; a field without type
	 * arguments throws ClassCastException to the caller.
	 */
	protected static Object parseArrayList(Parser parser, Field field, JSONArray jSONArray) throws Throwable {
		// We only support array lists that are filled with objects
		Class cls = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
		return parse(parser, jSONArray, field.getType(), cls);
	}

	protected static Object parseArrayList(String fieldName, JSONArray jSONArray) {
		return null;
	}

	private static Object parseArray(Parser parser, Field field, Class cls, Object obj, HashMap<String, Field> tempKeyMap)
		throws IllegalAccessException, InstantiationException {
		// Grab the array
		JSONArray	jSonArr	=	null;

		if (obj instanceof JSONArray) {
			jSonArr	=	(JSONArray)obj;
		}

		// Matches only String[]: each element is trimmed, and an element that cannot be read as a
		// string stays null.
		if(cls.getName().equalsIgnoreCase("[Ljava.lang.String;"))
		{
			String[] tempArray=new String[jSonArr.length()];
			for(int i=0;i<jSonArr.length();i++){
				try {
					tempArray[i]=jSonArr.getString(i).trim();
				} catch (JSONException e) {
				}
			}
			return tempArray;
		}
		else{
			try {
				
				List<Object> list = (List<Object>)field.getType().newInstance();
				try {
					return parseArrayList(parser, field, jSonArr);	// assume it's an ArrayList and try to grab the Class of the generic type.
				}
				catch (Throwable t) {
					return parseArrayList(field.getName(), jSonArr);
				}
			
			}
			catch (Throwable t) {
			}
		}
		return null;
	}

	private static Location parseLocation(String str) {
		// Split the string
		String[] strArr	=	str.split(",");

		// Create the double vals
		Double	lat	=	Double.valueOf(strArr[0].trim()),
				lng	=	Double.valueOf(strArr[1].trim());

		// Create
		Location	loc	=	new Location("");

		// Set
		loc.setLatitude(lat);
		loc.setLongitude(lng);

		// Return
		return loc;
	}

	/**
	 * A new instance of type; a type that the concrete class fits, such as List for ArrayList or
	 * Map for HashMap, gets the concrete class, else type needs a no-argument constructor.
	 */
	public static Object newInstance(Class type, Class concrete)
		throws IllegalAccessException, InstantiationException {
		// A Map type with HashMap gives a HashMap, while LinkedHashMap, which a HashMap cannot be
		// assigned to, is instantiated itself.
		return (type.isAssignableFrom(concrete) ? concrete : type).newInstance();
	}

	public static Map parseHashMap(FieldWrapper field, JSONObject obj)
		throws IllegalAccessException, InstantiationException {
		// Try to grab the Class of the generic value type.
		Class cls = (Class) ((ParameterizedType) field.toField().getGenericType()).getActualTypeArguments()[1];

		Map	map		=	(Map)newInstance(field.getType(), HashMap.class);
		Iterator keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			try {
				// A value that getValue cannot convert is stored as null under its key.
				map.put(key, getValue(null, cls, obj.get(key)));
			}
			catch (Throwable t) {

			}
		}

		return map;
	}

	public static List<?> parse(Parser parser, JSONArray objs, Class listType, Class entryType) throws Throwable {
		// listType must be a concrete class with a no-argument constructor; an element that
		// getValue cannot convert is added as null.
		List<Object> list = (List<Object>)listType.newInstance();
		for (int i = 0; i < objs.length(); i++) {
			list.add(getValue(null, entryType, objs.get(i)));
		}

		return list;
	}


	protected static DateFormat getDateFormat() {
		return null;
	}

	public static Date processDate(String longValue) {
		try {

			// Expects epoch milliseconds: "1000" gives one second after the epoch, and unparsable
			// or null text gives Date(0).
			return new Date(Long.parseLong(longValue));
		} catch (Throwable t) {
			return new Date(0);
		}
	}

}
