/*
 * Binds a field to one target instance so a value can be assigned later; access is forced open and
 * IllegalAccessException is ignored.
 */
package com.lorretor.android.parser;

import java.lang.reflect.Field;

/**
 * Wrap class for a Setter.
 */
public class Setter {
	
	protected final Field mField;
	protected final Object mInstance;

	public Setter(Field field, Object instance) {
		mField = field;
		mInstance = instance;
	}

	public void set(Object val) {
		try {
			mField.setAccessible(true);
			mField.set(mInstance, val);
		} catch (IllegalAccessException e) {
		}
	}
}
