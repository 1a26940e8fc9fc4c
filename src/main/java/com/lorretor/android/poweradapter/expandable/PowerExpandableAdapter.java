/*
 * Base for expandable-list adapters that adds lookups from a group or child object back to its
 * position, plus an emptiness check, and leaves data access to subclasses. Ids are plain
 * positions, and every child row is selectable.
 */
package com.lorretor.android.poweradapter.expandable;

import android.widget.BaseExpandableListAdapter;

public abstract class PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> extends BaseExpandableListAdapter {
	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the position itself, so a group's id changes whenever it moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public abstract GROUP_CLASS getGroup(int groupPosition);

	@Override
	public abstract CHILD_CLASS getChild(int groupPosition, int childPosition);

	public abstract int getChildPosition(GROUP_CLASS group, CHILD_CLASS child);

	public abstract int getGroupPosition(GROUP_CLASS group);

	public abstract boolean hasChild(GROUP_CLASS key);

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public abstract boolean areGroupsEmpty();
}
