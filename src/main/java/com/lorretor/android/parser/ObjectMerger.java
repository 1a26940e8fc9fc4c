/*
 * Copies every non-null field value from one object onto another of the same type, leaving a field
 * unchanged where the new object holds null.
 */
package com.lorretor.android.parser;

import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObjectMerger<T> {

	@SuppressWarnings("unchecked")
	public void mergeObjects(T currentObject, T newObject) {
		if (currentObject != null && newObject != null) {
			List<Field>	fieldList	=	ReflectionUtils.getAllFields(new ArrayList<Field>(), currentObject.getClass());
			
			for (Field field : fieldList) {
				field.setAccessible(true);
				
				try {
					Object	val	=	field.get(newObject);
					
					// Primitive fields box to non-null values, so they are always copied; a field
					// that fails is printed and skipped.
					if (val != null) field.set(currentObject, val);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
