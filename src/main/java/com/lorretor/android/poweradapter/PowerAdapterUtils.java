/*
 * Supplies the row view for an adapter by reusing a recycled view or building a new one through
 * reflection.
 */
package com.lorretor.android.poweradapter;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;

public class PowerAdapterUtils
{
	public static <VIEW_CLASS extends View> VIEW_CLASS getView(Class<VIEW_CLASS> cls, Context context, View convertView)
	{
		VIEW_CLASS view = (VIEW_CLASS) convertView;
		if (view == null)
		{
			try
			{
				// The class needs a public constructor taking only a Context; if that constructor
				// is missing or throws, the trace is printed and null is returned.
				Constructor con = cls.getConstructor(new Class[] { Context.class });
				view = (VIEW_CLASS) (con.newInstance(new Object[] { context }));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return view;
	}
}
