/*
 * Binds an array-backed adapter to one View class. Each row or drop-down view is reused or created
 * through PowerAdapterUtils and is then given its item if the view implements IPowerViewSetter.
 * Views of other types are returned without data.
 */
package com.lorretor.android.poweradapter.array;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerViewDataSetter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

public class PowerArrayObjectViewAdapter<OBJECT_CLASS, VIEW_CLASS extends View> extends PowerArrayObjectAdapter<OBJECT_CLASS> implements IPowerViewDataSetter<VIEW_CLASS>
{
	private Class<VIEW_CLASS> mViewClass;

	public PowerArrayObjectViewAdapter(Class<VIEW_CLASS> viewClass, Class<OBJECT_CLASS> cls)
	{
		super(cls);
		mViewClass = viewClass;
	}

	public PowerArrayObjectViewAdapter(Class<VIEW_CLASS> viewClass, Class<OBJECT_CLASS> cls, OBJECT_CLASS[] objects)
	{
		super(objects, cls);
		mViewClass = viewClass;
	}

	@Override
	public VIEW_CLASS getView(int position, View convertView, ViewGroup parent)
	{
		// If no view could be created, the result is null, and setViewData skips it because
		// instanceof is false for null.
		convertView = PowerAdapterUtils.getView(mViewClass, parent.getContext(), convertView);
		setViewData((VIEW_CLASS) convertView, position);
		return (VIEW_CLASS) convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		convertView = PowerAdapterUtils.getView(mViewClass, parent.getContext(), convertView);
		setDropDownViewData(convertView, position);
		return convertView;
	}

	@Override
	public void setViewData(VIEW_CLASS view, int position)
	{
		if (view instanceof IPowerViewSetter)
		{
			((IPowerViewSetter) view).setObject(getItem(position));
		}
	}

	/**
	 * Drop-down rows get the same data as normal rows unless a subclass overrides this method.
	 */
	public void setDropDownViewData(View view, int position)
	{
		setViewData((VIEW_CLASS) view, position);
	}
}
