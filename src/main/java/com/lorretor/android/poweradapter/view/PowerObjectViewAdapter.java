/*
 * Adapts a list to rows of a single view class. Both getView and getDropDownView get a view from
 * PowerAdapterUtils.getView with the class, the parent's context and convertView, then fill it.
 * setViewData gives the row its object through IPowerViewSetter when the view implements it, and
 * drop-down rows reuse that by default.
 */
package com.lorretor.android.poweradapter.view;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.PowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerViewDataSetter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

import java.util.List;

public abstract class PowerObjectViewAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, VIEW_CLASS extends View> extends PowerObjectAdapter<LIST_CLASS, OBJECT_CLASS> implements IPowerViewDataSetter<VIEW_CLASS>{

    /**
     * Set once in the constructor and used for both normal and drop-down rows.
     */
    private Class<VIEW_CLASS> mViewClass;

    public PowerObjectViewAdapter(Class<VIEW_CLASS> viewClass) {
        mViewClass = viewClass;
    }

    public PowerObjectViewAdapter(Class<VIEW_CLASS> viewClass, LIST_CLASS objects) {
        super(objects);
        mViewClass = viewClass;
    }

    @Override
    public VIEW_CLASS getView(int position, View convertView, ViewGroup parent) {
        VIEW_CLASS view = PowerAdapterUtils.<VIEW_CLASS>getView(mViewClass, parent.getContext(), convertView);
        setViewData(view, position);
        return view;
    }

    /**
     * Retrieves the Drop Down View to be shown for an item
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        VIEW_CLASS view = PowerAdapterUtils.<VIEW_CLASS>getView(mViewClass, parent.getContext(), convertView);
        setDropDownViewData(view, position);
        return view;
    }

    @Override
    public void setViewData(VIEW_CLASS view, int position) {
        // Views not implementing IPowerViewSetter are returned unfilled.
        if (view instanceof IPowerViewSetter) {
            ((IPowerViewSetter<OBJECT_CLASS>) view).setObject(getItem(position));
        }
    }

    public void setDropDownViewData(View view, int position) {
        // The cast is unchecked; override this method for drop-down rows that should differ from
        // the main rows.
        setViewData((VIEW_CLASS) view, position);
    }
}
