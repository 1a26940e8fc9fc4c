/*
 * Builds and caches, per class, a map from key to FieldWrapper, keyed by a non-empty JSONKey name
 * or else the field name. The map is built on first lookup and then shared, so handlers attached
 * through putHandler stay on the cached wrappers for every later parse of that class.
 */
package com.lorretor.android.parser;

import com.lorretor.android.parser.json.JSONKey;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ClassFieldMap {
	
	private static HashMap<Class, HashMap<String, FieldWrapper>> sClassFieldMap;
	
	public static HashMap<Class, HashMap<String, FieldWrapper>> getSharedInstance() {
		if (sClassFieldMap == null) {
			sClassFieldMap = new HashMap<Class, HashMap<String, FieldWrapper>>();
		}
		return sClassFieldMap;
	}

	/**
	 * Lookup is by exact Class, so each class gets its own map. When two fields produce the same
	 * key, one entry remains and the later field's wrapper replaces the earlier one.
	 */
	public static HashMap<String, FieldWrapper> getFieldMap(Class cl) {
		HashMap<String, FieldWrapper> f = getSharedInstance().get(cl);
		if (f == null) {
			List<Field> fields = ReflectionUtils.getAllFields(new ArrayList<Field>(), cl);
			// Kept in field order, which CSVParser takes as column order
			f = new LinkedHashMap<String, FieldWrapper>();
			for (int i = 0; i < fields.size(); i++) {
				Field	field		=	fields.get(i);
				JSONKey	jsonKey		=	field.getAnnotation(JSONKey.class);
				String	key			=	field.getName();	// if there's an annotation, just use that
				
				if (jsonKey != null && !jsonKey.name().equals("")) { // grab the first valid annotation to register the field with
					key		=	jsonKey.name();
				}
				
				f.put(key, new FieldWrapper(field));
			}
			getSharedInstance().put(cl, f);
		}
		return f;
	}
	
	public static HashMap<String, FieldWrapper> getFieldMap(Object obj) {
		return getFieldMap(obj.getClass());
	}

	/**
	 * groupName must be an existing key; otherwise get returns null and setHandler throws
	 * NullPointerException.
	 */
	public static void putHandler(Class cl, String groupName, FieldHandler handler) {
		FieldWrapper f = getFieldMap(cl).get(groupName);
		f.setHandler(handler);
	}
}
