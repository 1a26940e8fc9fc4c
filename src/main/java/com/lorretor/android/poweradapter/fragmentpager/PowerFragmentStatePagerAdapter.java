/*
 * Like the fragment pager adapter beside it, this shows one reflectively built fragment per list
 * object, but on FragmentStatePagerAdapter, which removes fragments that leave the pager and keeps
 * only their saved state. getItem creates the fragment from the class given at construction and
 * hands it its object through IPowerFragmentSetter when the fragment implements it. The edit
 * methods change the shared list and call notifyDataSetChanged. Because getItemPosition always
 * answers POSITION_NONE, every page is then rebuilt from its current position.
 */
package com.lorretor.android.poweradapter.fragmentpager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;
import com.lorretor.android.poweradapter.setter.IPowerFragmentSetter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PowerFragmentStatePagerAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS, FRAGMENT_CLASS extends Fragment> extends FragmentStatePagerAdapter implements IPowerObjectAdapter<OBJECT_CLASS> {

    protected LIST_CLASS mObjects;

    protected String mInstanceID;
    protected String mCreationDate;

    private Class<FRAGMENT_CLASS> mFragmentClass;

    public PowerFragmentStatePagerAdapter(FragmentManager fm, Class<FRAGMENT_CLASS> c) {
        super(fm);
        mFragmentClass = c;
        mInstanceID = UUID.randomUUID().toString();
        mCreationDate = String.valueOf(new Date().getTime());
    }

    public PowerFragmentStatePagerAdapter(FragmentManager fm, LIST_CLASS objects, Class<FRAGMENT_CLASS> c) {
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
            // Any exception or error from loading the class or calling its public no-argument
            // constructor is swallowed, and the pager receives null.
            fragment = (FRAGMENT_CLASS) (Class.forName(mFragmentClass.getName()).getConstructor().newInstance());
        } catch (Throwable e) {
            return null;
        }

        // A null list gives count 0, so object is null and mObjects is not read; with a list,
        // position must be within it.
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
        // Fragments not implementing IPowerFragmentSetter get no object, and the fresh Bundle goes
        // unused.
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
            // Removes the first element equal to object; when none matches, the list stays the
            // same but the pages are still rebuilt.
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
        // Uses equals, so -1 means either there is no list or no equal element.
        if (mObjects != null) {
            return mObjects.indexOf(object);
        } else {
            return -1;
        }
    }

    /**
     * Returning POSITION_NONE for every page makes the pager destroy and recreate each fragment
     * through getItem after notifyDataSetChanged, so inserts and removals show up at the cost of
     * rebuilding every page.
     */
    @Override
    public int getItemPosition(Object object) {
        /**
         * This return value must be
         * PagerAdapter.POSITION_UNCHANGED, POSITION_NONE, or a
         * non-negative integer representing the position of this item in the
         * current adapter.
         */
        return POSITION_NONE;
    }
}
