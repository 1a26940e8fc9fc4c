/*
 * Wraps a reflected field and an optional FieldHandler, so a value can be converted by the handler
 * before it is assigned.
 */
package com.lorretor.android.parser;

import java.lang.reflect.Field;

public class FieldWrapper {

	private Field mField;
	private FieldHandler mHandler;

	public FieldWrapper(Field field) {
		mField = field;
	}

	public FieldWrapper() {}

	public boolean hasHandler() {
		return mHandler != null;
	}

	public void set(Object object, Object value) throws IllegalAccessException {
		if (mHandler != null) {
			try{
				mField.set(object, mHandler.handleData(value));
			}
			catch(Throwable t){
				if(t instanceof ClassCastException)
				{
					// The new message is built from the first and last words of the old one: for
					// "java.lang.String cannot be cast to java.lang.Integer", receiving is
					// java.lang.String and transmitter is java.lang.Integer.
					String[] s=t.getMessage().split(" ");
					String receiving=s[0];
					String transmitter=s[s.length-1];
					throw new ClassCastException(
					    "The Input Type ("+transmitter+")" +
							" of the custom FieldHandler for "+ 
							mField.getName()+" is of the wrong type ("+
							receiving+").");
					}
			}
		}
		else {
			mField.set(object, value);
		}
	}

	public void setHandler(FieldHandler handler) {
		mHandler = handler;
	}

	public void setAccessible(boolean accessible) {
		mField.setAccessible(accessible);
	}

	public Class getType() {
		return mField.getType();
	}

	public Field toField() {
		return mField;
	}
}
