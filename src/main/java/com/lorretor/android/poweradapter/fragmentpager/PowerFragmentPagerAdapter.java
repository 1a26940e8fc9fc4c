/*
 * Shows one fragment per object of a list in a ViewPager, keeping created fragments in the
 * FragmentManager as FragmentPagerAdapter does. getItem builds each fragment by reflection from
 * the class passed to the constructor and hands it its object through IPowerFragmentSetter.
 * insertObject, removeObject and clear edit the list in place and call notifyDataSetChanged. After
 * that, getItemId maps each page to its object's hash and getItemPosition makes every page be
 * looked up again. Each instance holds a random UUID and its creation time in milliseconds, both
 * as strings.
 */
package com.lorretor.android.poweradapter.fragmentpager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerFragmentSetter;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class PowerFragmentPagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, FRAGMENT_CLASS extends Fragment> extends FragmentPagerAdapter implements IPowerObjectAdapter<OBJECT_CLASS> {

    /**
     * Held by reference, so changes made to the list elsewhere show only after
     * notifyDataSetChanged. It is null when the two-argument constructor is used, which gives a
     * count of zero and makes the edit methods do nothing.
     */
    protected LIST_CLASS mObjects;

    protected String mInstanceID;
    protected String mCreationDate;

    private Class<FRAGMENT_CLASS> mFragmentClass;

    public PowerFragmentPagerAdapter(FragmentManager fm, Class<FRAGMENT_CLASS> c) {
        super(fm);
        mFragmentClass = c;
        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = String.valueOf(new Date().getTime());
    }

    public PowerFragmentPagerAdapter(FragmentManager fm, LIST_CLASS objects, Class<FRAGMENT_CLASS> c) {
        this(fm, c);
        setObjects(objects);
    }

    protected void setObjects(LIST_CLASS objects) {
        mObjects = objects;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    @Override
    public FRAGMENT_CLASS getItem(int position) {
        Bundle fragmentArguments = new Bundle();

        FRAGMENT_CLASS fragment;

        try {
            // Needs a public no-argument constructor; any failure to load or build the class is
            // caught and getItem returns null instead of a fragment.
            fragment = (FRAGMENT_CLASS) (Class.forName(mFragmentClass.getName()).getConstructor().newInstance());
        } catch (Throwable e) {
            return null;
        }

        // The count check keeps a null list from being read; the Bundle starts empty and only the
        // setter decides what goes into it.
        setFragmentArguments(fragment, fragmentArguments, (getCount() > 0 ? mObjects.get(position) : null));
        return fragment;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return (mObjects == null ? 0 : mObjects.size());
    }

    protected void setFragmentArguments(FRAGMENT_CLASS fragment, Bundle fragmentArguments, OBJECT_CLASS object) {
        if(fragment instanceof IPowerFragmentSetter) {
            ((IPowerFragmentSetter)fragment).setFragmentArguments(fragmentArguments, object);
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
            // Removes only the first element equal to object; when none matches, the list stays
            // the same but notifyDataSetChanged still runs.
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

    public int getObjectPosition(OBJECT_CLASS object) {
        if (mObjects != null) {
            return mObjects.indexOf(object);
        } else {
            return -1;
        }
    }

    /**
     * Pages are keyed by their object, not their position, so after an insert or removal a page
     * finds the fragment made for its object, or gets a new one.
     */
    @Override
    public long getItemId(int position) {
        // The int hash is widened to long, and a null element gets id 0.
        return Objects.hashCode(mObjects.get(position));
    }

    /**
     * POSITION_NONE makes every page look up its fragment again after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
