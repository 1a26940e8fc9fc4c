/*
 * Keeps adapter items in an array with spare capacity at the end and grows it when an insert finds
 * it full. size and realSize both count the occupied slots from index 0 and are updated together,
 * and slots past them hold null. Growing needs the element class for Array.newInstance, which only
 * the constructors that take a type set.
 */
package com.lorretor.android.poweradapter.array;

import android.widget.BaseAdapter;

import com.lorretor.android.poweradapter.object.IPowerObjectAdapter;

import java.lang.reflect.Array;
import java.util.Arrays;

public abstract class PowerArrayObjectAdapter<OBJECT_CLASS> extends BaseAdapter implements IPowerObjectAdapter<OBJECT_CLASS>
{
	private OBJECT_CLASS[] mObjects;
	private int size;
	private int realSize;
	private Class<OBJECT_CLASS> mObjectClass;

	public PowerArrayObjectAdapter()
	{
	}

	public PowerArrayObjectAdapter(Class<OBJECT_CLASS> type)
	{
		mObjectClass = type;
		// Starts empty with room for 12 items before the first growth.
		mObjects = (OBJECT_CLASS[]) Array.newInstance(type, MIN_CAPACITY_INCREMENT);
		size = 0;
		realSize = 0;
	}

	public PowerArrayObjectAdapter(OBJECT_CLASS[] objects, Class<OBJECT_CLASS> type)
	{
		mObjectClass = type;
		setObjects(objects);
	}

	public void setObjects(OBJECT_CLASS[] objects)
	{
		this.mObjects = objects;
		// A non-null array is used as-is and counted as full, so the next insert always
		// reallocates.
		this.size = objects == null ? 0 : objects.length;
		this.realSize = size;
	}

	@Override
	public int getCount()
	{
		return realSize;
	}

	@Override
	public OBJECT_CLASS getItem(int position)
	{
		if (position >= realSize)
		{
			throw new IndexOutOfBoundsException("Invalid index " + position + " from " + getClass().getName() + ", size is " + realSize);
		}
		return mObjects[position];
	}

	@Override
	public long getItemId(int position)
	{
		if (position >= realSize)
		{
			throw new IndexOutOfBoundsException("Invalid index " + position + " from " + getClass().getName() + ", size is " + realSize);
		}
		return position;
	}

	public int getItemPosition(OBJECT_CLASS object)
	{
		int i = 0;
		for (OBJECT_CLASS obj : mObjects)
		{
			// unused capacity at the end of the array holds nulls
			if (obj != null && obj.equals(object))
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
		// Nulls only the occupied range, so the array keeps its capacity; nothing is notified when
		// the adapter is already empty.
		if (size != 0)
		{
			Arrays.fill(mObjects, 0, size, null);
			size = 0;
			realSize = 0;
			notifyDataSetChanged();
		}
	}

	@Override
	public void removeObject(OBJECT_CLASS object)
	{
		OBJECT_CLASS[] objects = mObjects;
		int s = size;
		if (object != null)
		{
			for (int i = 0; i < s; i++)
			{
				if (object.equals(objects[i]))
				{
					s--;
					// Shifts the tail one slot left over the match and clears the freed last slot,
					// so no stale reference stays past size.
					System.arraycopy(objects, i + 1, objects, i, s - i);
					objects[s] = null;
					size = s;
					realSize--;
				}
			}
		}
		else
		{
			// Null entries are matched by identity, because equals cannot be called on null.
			for (int i = 0; i < s; i++)
			{
				if (objects[i] == null)
				{
					s--;
					System.arraycopy(objects, i + 1, objects, i, s - i);
					objects[s] = null;
					size = s;
					realSize--;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void insertObject(OBJECT_CLASS object, int index)
	{
		// index must lie in 0..size. With room left, the tail shifts right in place; otherwise a
		// larger array is filled in two copies around the gap at index.
		Object[] objects = mObjects;
		int s = size;
		if (s < objects.length)
		{
			System.arraycopy(objects, index, objects, index + 1, s - index);
		}
		else
		{
			Object[] newArray = (Object[]) Array.newInstance(mObjectClass, newCapacity(s));
			System.arraycopy(objects, 0, newArray, 0, index);
			System.arraycopy(objects, index, newArray, index + 1, s - index);
			mObjects = (OBJECT_CLASS[]) newArray;
			objects = newArray;
		}
		objects[index] = object;
		size = s + 1;
		realSize++;
		notifyDataSetChanged();
	}

	private static final int MIN_CAPACITY_INCREMENT = 12;

	private static int newCapacity(int currentCapacity)
	{
		// Grows by 12 while fewer than 6 items are held and by half otherwise: 4 becomes 16, and
		// 12 becomes 18.
		int increment = (currentCapacity < (MIN_CAPACITY_INCREMENT / 2) ? MIN_CAPACITY_INCREMENT : currentCapacity >> 1);
		return currentCapacity + increment;
	}
}
