/*
 * Serves several view types from one list, with each view type an index into an array of view
 * classes. getView finds the type of the position and, when no recycled view is given, builds a
 * view of that class through its Context constructor. It then passes the view and its type to the
 * abstract setViewData.
 */
package com.lorretor.android.poweradapter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ObjectArrays;
import com.lorretor.android.poweradapter.PowerObjectAdapter;

import java.lang.reflect.Array;
import java.util.List;

public abstract class PowerObjectMultiViewAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS> extends PowerObjectAdapter<LIST_CLASS, OBJECT_CLASS> {

    private Class<? extends View>[] mViewClasses;

    public PowerObjectMultiViewAdapter(LIST_CLASS objects, Class<? extends View> ... classes) {
        super(objects);
        setClasses(classes);
    }

    /**
     * c is the class of view type 0, the others follow; no list is set here.
     */
    public PowerObjectMultiViewAdapter(Class<? extends View> c, Class<? extends View> ... classes) {
        // With c = A and classes = {B, C} the array becomes {A, B, C}.
        setClasses(ObjectArrays.concat(c, classes));
    }

    protected void setClasses(Class<? extends View>[] classes) {
        // Copies into a new Class array, so later changes to the caller's array do not reach the
        // adapter.
        mViewClasses = (Class<? extends View>[])Array.newInstance(Class.class, classes.length);

        for(int i = 0; i < mViewClasses.length; i++) {
            mViewClasses[i] = classes[i];
        }
    }

    @Override
    public int getViewTypeCount() {
        return mViewClasses.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType must return 0 to getViewTypeCount() - 1, or the array lookups below
        // throw.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            try {
                // constructViewClass wraps any failure in a RuntimeException, which is caught here
                // so the row comes back as null.
                convertView = constructViewClass(mViewClasses[viewType], parent.getContext(), viewType);
            } catch (Throwable e) {
                return null;
            }
        }

        // The cast throws if a recycled view is not of the class for this type.
        setViewData(mViewClasses[viewType].cast(convertView), position, viewType);
        return convertView;
    }

    protected View constructViewClass(Class<? extends View> viewClass, Context context, int viewType) {
        try {
            return (View) (Class.forName(viewClass.getName()).getConstructor(Context.class).newInstance(context));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract <VIEW_CLASS extends View> void setViewData(VIEW_CLASS view, int position, int viewTypeValue);
}
