/*
 * Backs an expandable list with a map from each group key to at most one child, so every group
 * shows zero or one child row. As in the list-based adapter, positions follow the map's key
 * iteration order and are found by walking the key set. Besides lookups from a position to an
 * object, it offers a reverse search from a child value to the position of its group.
 */
package com.lorretor.android.poweradapter.expandable;

import java.util.Map;

public abstract class PowerExpandableSingleObjectAdapter<MAP_CLASS extends Map<GROUP_CLASS, CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS>
 extends PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> {
	protected MAP_CLASS mMap;
	
	public PowerExpandableSingleObjectAdapter() {
	}
	
	public PowerExpandableSingleObjectAdapter(MAP_CLASS items) {
		setMap(items);
	}
	
	public void setMap(MAP_CLASS items) {
		mMap = items;
	}
	
	@Override
	public int getGroupCount() {
		return mMap == null ? 0 : mMap.keySet().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A key mapped to null reports no child; any other value gives exactly one.
		return mMap == null || mMap.get(getGroup(groupPosition)) == null ? 0 : 1;
	}

	@Override
	public GROUP_CLASS getGroup(int groupPosition) {
		GROUP_CLASS groupparent = null;
		int count = 0;
		for			(GROUP_CLASS key : mMap.keySet()) {
			if (count == groupPosition) {
				groupparent = key;
				break;
			}
			count++;
		}

		return groupparent;
	}

	@Override
	public CHILD_CLASS getChild(int groupPosition, int childPosition) {
		// childPosition is not used; the single value stored under the group key is returned.
		return mMap.get(getGroup(groupPosition));
	}

	// Returns the group count when no group holds the given child.
	public int getGroup(CHILD_CLASS child) {
		int count = 0;
		for			(GROUP_CLASS key : mMap.keySet()) {
			// Null keys and null values are skipped and values are compared with equals, so the
			// first key in iteration order whose value equals the child gives the position.
			if (key != null && mMap.get(key) != null && mMap.get(key).equals(child)) {
				break;
			}
			count++;
		}
	
		return count;
	}

	@Override
	public boolean hasChild(GROUP_CLASS key) {
		// True when the map has no groups, even if the key is absent.
		return areGroupsEmpty() || mMap.get(key) != null;
	}

	@Override
	public boolean areGroupsEmpty() {
		return mMap == null || mMap.keySet().size() == 0;
	}

	@Override
	public int getGroupPosition(GROUP_CLASS key) {
		int count = 0;
		for (GROUP_CLASS itemKey : mMap.keySet()) {
			// A null key reached before a match throws, since equals is called on the stored key.
			if (itemKey.equals(key)) {
				return count;
			}
			count++;
		}
		return -1;
	}

	@Override
	public int getChildPosition(GROUP_CLASS group, CHILD_CLASS child) {
		mMap.get(group);
		// The result depends only on child: 0 for any non-null child and -1 for null, whatever the
		// group holds.
		if (child != null) {
			return 0;
		} else {
			return -1;
		}
	}
}
