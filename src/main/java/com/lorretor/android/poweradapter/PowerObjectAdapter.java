/*
 * Backs a BaseAdapter with a caller-supplied List. Counts and items are read straight from that
 * list, and the mutators change the same list in place before calling notifyDataSetChanged so
 * attached views redraw. A null list reads as empty, and each mutator does nothing while the list
 * is null.
 */
package com.lorretor.android.poweradapter;

import android.widget.BaseAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;

import java.util.List;

public abstract class PowerObjectAdapter<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS> extends BaseAdapter implements IPowerObjectAdapter<OBJECT_CLASS>
{
	protected LIST_CLASS mObjects;

	public PowerObjectAdapter()
	{
	}

	public PowerObjectAdapter(LIST_CLASS objects)
	{
		setObjects(objects);
	}

	public void setObjects(LIST_CLASS objects)
	{
		this.mObjects = objects;
	}

	public LIST_CLASS getObjects()
	{
		return mObjects;
	}

	@Override
	public int getCount()
	{
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public OBJECT_CLASS getItem(int position)
	{
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row index, so an item's id shifts when objects are inserted or removed
		// before it.
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return mObjects == null || mObjects.isEmpty();
	}

	/**
	 * Scans the list in order with equals on each stored element and returns -1 when nothing
	 * matches.
	 */
	public int getItemPosition(OBJECT_CLASS object)
	{
		int i = 0;
		for (OBJECT_CLASS obj : mObjects)
		{
			if (obj.equals(object))
			{
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public void clear()
	{
		if (mObjects != null)
		{
			mObjects.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public void removeObject(OBJECT_CLASS object)
	{
		if (mObjects != null)
		{
			mObjects.remove(object);
			notifyDataSetChanged();
		}
	}

	@Override
	public void insertObject(OBJECT_CLASS object, int index)
	{
		if (mObjects != null)
		{
			mObjects.add(index, object);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the current list rather than replacing it; setObjects swaps in a different list.
	 */
	public void insertAll(LIST_CLASS objects)
	{
		if (mObjects != null)
		{
			mObjects.addAll(objects);
			notifyDataSetChanged();
		}
	}
}
