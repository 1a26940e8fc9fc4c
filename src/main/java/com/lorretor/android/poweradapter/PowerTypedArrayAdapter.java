/*
 * Presents the entries of an Android TypedArray as adapter items, converting each entry on demand
 * into the class given at construction. The nested wrapper types let int or float values that need
 * different TypedArray getters be told apart by type. The array must be set, by constructor or
 * setTypedArray, before getCount or getItem runs.
 */
package com.lorretor.android.poweradapter;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;

public abstract class PowerTypedArrayAdapter<OBJECT_CLASS> extends BaseAdapter
{
	private TypedArray mArray;
	private Class<OBJECT_CLASS> mObjectClass;

	public void setTypedArray(TypedArray array)
	{
		mArray = array;
	}

	public PowerTypedArrayAdapter(Class<OBJECT_CLASS> objectClass)
	{
		mObjectClass = objectClass;
	}

	public PowerTypedArrayAdapter(Class<OBJECT_CLASS> objectClass, TypedArray array)
	{
		setTypedArray(array);
		mObjectClass = objectClass;
	}

	@Override
	public int getCount()
	{
		return mArray.length();
	}

	@Override
	public OBJECT_CLASS getItem(int position)
	{
		// Each test asks whether the candidate type can be assigned to the requested class, so the
		// first match in this order wins. For example, requesting Object.class matches String here
		// and reads every entry with getString. The ResourceInteger subclasses are not supertypes
		// of ResourceInteger, so each of them reaches its own branch below.
		if (mObjectClass.isAssignableFrom(String.class))
		{
			return (OBJECT_CLASS) mArray.getString(position);
		}
		else if (mObjectClass.isAssignableFrom(Integer.class))
		{
			// Entries without a value fall back to the default passed in, which is 0 for numbers
			// and false for booleans in these branches.
			return (OBJECT_CLASS) (Integer) mArray.getInteger(position, 0);
		}
		else if (mObjectClass.isAssignableFrom(ResourceInteger.class))
		{
			return (OBJECT_CLASS) ResourceInteger.valueOf(mArray.getResourceId(position, 0));
		}
		else if (mObjectClass.isAssignableFrom(Float.class))
		{
			return (OBJECT_CLASS) (Float) mArray.getFloat(position, 0f);
		}
		else if (mObjectClass.isAssignableFrom(Boolean.class))
		{
			return (OBJECT_CLASS) (Boolean) mArray.getBoolean(position, false);
		}
		else if (mObjectClass.isAssignableFrom(Color.class))
		{
			return (OBJECT_CLASS) (Integer) mArray.getColor(position, 0);
		}
		else if (mObjectClass.isAssignableFrom(ColorStateList.class))
		{
			return (OBJECT_CLASS) mArray.getColorStateList(position);
		}
		else if (mObjectClass.isAssignableFrom(Dimension.class))
		{
			return (OBJECT_CLASS) Dimension.valueOf(mArray.getDimension(position, 0f));
		}
		else if (mObjectClass.isAssignableFrom(DimensionPixelOffset.class))
		{
			return (OBJECT_CLASS) DimensionPixelOffset.valueOf(mArray.getDimensionPixelOffset(position, 0));
		}
		else if (mObjectClass.isAssignableFrom(DimensionPixelSize.class))
		{
			return (OBJECT_CLASS) DimensionPixelSize.valueOf(mArray.getDimensionPixelSize(position, 0));
		}
		else if (mObjectClass.isAssignableFrom(LayoutDimension.class))
		{
			return (OBJECT_CLASS) (LayoutDimension.valueOf(mArray.getLayoutDimension(position, 0)));
		}
		else if (mObjectClass.isAssignableFrom(CharSequence[].class))
		{
			return (OBJECT_CLASS) mArray.getTextArray(position);
		}
		else if (mObjectClass.isAssignableFrom(TypedValue.class))
		{
			// getValue fills out and reports whether the entry has data; an entry without data
			// yields null rather than an empty TypedValue.
			TypedValue out = new TypedValue();
			if (mArray.getValue(position, out))
			{
				return (OBJECT_CLASS) out;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		// The entry's resource id serves as the item id, and it is 0 when the entry is not a
		// resource reference.
		return mArray.getResourceId(position, 0);
	}

	/**
	 * Each position is converted through getItem and then compared with equals, so every position
	 * checked costs one conversion.
	 */
	public int getItemPosition(OBJECT_CLASS object)
	{
		for (int i = 0; i < getCount(); i++)
		{
			if (getItem(i).equals(object))
			{
				return i;
			}
		}
		return -1;
	}

	public static class DimensionPixelSize extends ResourceInteger
	{
		public DimensionPixelSize(int value)
		{
			super(value);
		}

		public DimensionPixelSize(String value) throws NumberFormatException
		{
			super(value);
		}

		public static DimensionPixelSize valueOf(int value)
		{
			return new DimensionPixelSize(value);
		}
	}

	public static class DimensionPixelOffset extends ResourceInteger
	{
		public DimensionPixelOffset(int value)
		{
			super(value);
		}

		public DimensionPixelOffset(String value) throws NumberFormatException
		{
			super(value);
		}

		public static DimensionPixelOffset valueOf(int value)
		{
			return new DimensionPixelOffset(value);
		}
	}

	public static class Dimension
	{
		private Float mValue;

		public Dimension(float value)
		{
			mValue = value;
		}

		public Dimension(String value) throws NumberFormatException
		{
			mValue = Float.valueOf(value);
		}

		public static Dimension valueOf(float value)
		{
			return new Dimension(value);
		}

		public Float toFloat()
		{
			return mValue;
		}
	}

	public static class LayoutDimension extends ResourceInteger
	{
		public LayoutDimension(int value)
		{
			super(value);
		}

		public LayoutDimension(String value) throws NumberFormatException
		{
			super(value);
		}

		public static LayoutDimension valueOf(int value)
		{
			return new LayoutDimension(value);
		}
	}

	/**
	 * Boxes an int so that a value read with getResourceId has a type distinct from a plain
	 * Integer; the subclasses mark the other int getters the same way. The String constructor
	 * throws NumberFormatException on unparsable text.
	 */
	public static class ResourceInteger
	{
		private Integer mValue;

		public ResourceInteger(int value)
		{
			mValue = value;
		}

		public ResourceInteger(String value) throws NumberFormatException
		{
			mValue = Integer.valueOf(value);
		}

		public static ResourceInteger valueOf(int value)
		{
			return new ResourceInteger(value);
		}

		public Integer toInt()
		{
			return mValue;
		}
	}
}
