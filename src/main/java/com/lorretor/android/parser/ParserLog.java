/*
 * Gates Android logging and stack traces behind one static flag that starts false, so every method
 * is silent until setActivated(true) is called.
 */
package com.lorretor.android.parser;

import android.util.Log;

@Deprecated
public class ParserLog {
	private static boolean activated=false;

	public static void setActivated(boolean activated) {
		ParserLog.activated = activated;
	}

	public static void d(String tag,String message){
		if(activated)
			Log.d(tag, message);
	}
	public static void e(String tag,String message){
		if(activated)
			Log.e(tag, message);
	}
	public static void printStackTrace(Throwable t){
		if(activated)
			t.printStackTrace();
	}
	public static void v(String tag,String message){
		if(activated)
			Log.v(tag, message);
	}

}
