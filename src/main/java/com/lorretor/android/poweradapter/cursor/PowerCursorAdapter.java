/*
 * Shows cursor rows in views of one class given at construction. newView creates a view through
 * instantiateView and fills it at once, and bindView fills a recycled view. Both go through
 * setViewData, which hands the cursor only to views that implement IPowerCursorViewSetter, so
 * views of other classes are shown without data.
 */
package com.lorretor.android.poweradapter.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerCursorViewSetter;

public class PowerCursorAdapter<VIEW_CLASS extends View> extends CursorAdapter {
	/**
	 * Class passed to PowerAdapterUtils.getView each time a new row view is needed.
	 */
	private Class<VIEW_CLASS> mViewClass;

	public PowerCursorAdapter(Class<VIEW_CLASS> cls, Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mViewClass = cls;
	}

	public PowerCursorAdapter(Class<VIEW_CLASS> cls, Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		mViewClass = cls;
	}

	@Override
	public VIEW_CLASS newView(Context context, Cursor cursor, ViewGroup parent) {
		VIEW_CLASS view = instantiateView(context, cursor);
			setViewData(view, cursor);
			return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
			// The cast is unchecked; it holds only while every row view comes from newView with
			// mViewClass.
			setViewData((VIEW_CLASS)view, cursor);
	}

	protected void setViewData(VIEW_CLASS view, Cursor cursor) {
		if (view instanceof IPowerCursorViewSetter) {
			((IPowerCursorViewSetter)view).setCursor(cursor);
		}
	}

	@SuppressWarnings("unchecked")
	protected VIEW_CLASS instantiateView(Context context, Cursor cursor) {
		// No convert view is passed, so each call asks for a view built for this context.
		return PowerAdapterUtils.getView(mViewClass, context, null);
	}
}
