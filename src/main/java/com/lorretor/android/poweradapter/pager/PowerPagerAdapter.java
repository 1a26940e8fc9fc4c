/*
 * Pages plain views, one per object of a list, through a PagerAdapter. instantiateItem builds each
 * view by reflection from the class given at construction, fills it with its object through
 * IPowerViewSetter and adds it to the container. That same view is the page key, so
 * isViewFromObject compares by identity and destroyItem removes it. The edit methods change the
 * list in place and call notifyDataSetChanged, and prepend and append are built on insertObject.
 */
package com.lorretor.android.poweradapter.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerViewSetter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PowerPagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, VIEW_CLASS extends View> extends PagerAdapter implements IPowerObjectAdapter<OBJECT_CLASS> {

    protected LIST_CLASS mObjects;

    protected String mInstanceID;
    protected String mCreationDate;

    private Class<VIEW_CLASS> mViewClass;

    public PowerPagerAdapter(Class<VIEW_CLASS> c) {
        mViewClass = c;
        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = String.valueOf(new Date().getTime());
    }

    public PowerPagerAdapter(Class<VIEW_CLASS> c, LIST_CLASS objects) {
        this(c);
        setObjects(objects);
    }

    protected void setObjects(LIST_CLASS objects) {
        mObjects = objects;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return (mObjects == null ? 0 : mObjects.size());
    }

    @Override
    public VIEW_CLASS instantiateItem(ViewGroup container, int position) {
        VIEW_CLASS view = null;
        try {
            // Requires a public constructor taking a Context; exceptions are printed and
            // swallowed, and if construction fails null is returned.
            view = mViewClass.getConstructor(Context.class).newInstance(container.getContext());
            setViewData(view,position);
            container.addView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is what instantiateItem returned, so the cast to View holds.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Views not implementing IPowerViewSetter are added to the container empty.
     */
    protected void setViewData(VIEW_CLASS view, int position) {
        if(view instanceof IPowerViewSetter) {
            ((IPowerViewSetter<OBJECT_CLASS>) view).setObject(getItem(position));
        }
    }

    public void prepend(OBJECT_CLASS object) {
        insertObject(object, 0);
    }

    public void append(OBJECT_CLASS object) {
        // Inserting at the current size appends: with three objects the new one goes to index 3.
        // With no list, nothing happens.
        insertObject(object, getCount());
    }

    public OBJECT_CLASS getItem(int position) {
        try {
            return mObjects.get(position);
        } catch (IndexOutOfBoundsException e) {
            // Rethrows with the position and size in the message, such as position 5 from size 3.
            // A null list throws NullPointerException, which is not caught here.
            throw new IndexOutOfBoundsException("Position: " + position + " from size: " + mObjects.size() + " is out of bounds");
        }
    }

    /**
     * Insert Object Into List
     *
     * @param object
     * @param index
     */
    @Override
    public void insertObject(OBJECT_CLASS object, int index) {
        if (mObjects != null) {
            mObjects.add(index, object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeObject(OBJECT_CLASS object) {
        if (mObjects != null) {
            mObjects.remove(object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        if (mObjects != null) {
            mObjects.clear();
            notifyDataSetChanged();
        }
    }
}
