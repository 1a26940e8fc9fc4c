/*
 * Backs an expandable list with a map from each group key to a list of its children. Group
 * positions follow the map's key iteration order, so each position lookup walks the key set one
 * key at a time. If that order changes, the positions change with it. Methods that take a position
 * or search the map need a non-null map from setMap; only the counts, areGroupsEmpty and hasChild
 * accept a null map.
 */
package com.lorretor.android.poweradapter.expandable;

import java.util.List;
import java.util.Map;

public abstract class PowerExpandableCollectionAdapter<MAP_CLASS extends Map<GROUP_CLASS, LIST_CLASS>, LIST_CLASS extends List<CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS>
 extends PowerExpandableAdapter<GROUP_CLASS, CHILD_CLASS> {
	protected MAP_CLASS mMap;

	public PowerExpandableCollectionAdapter() {
	}

	public PowerExpandableCollectionAdapter(MAP_CLASS items) {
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
		if (mMap == null) {
			return 0;
		}

		// A group whose key maps to null counts as having no children.
		List<CHILD_CLASS> child = mMap.get(getGroup(groupPosition));
		return child == null ? 0 : child.size();
	}

	@Override
	public GROUP_CLASS getGroup(int groupPosition) {
		GROUP_CLASS groupparent = null;
		int count = 0;
		// Walks keys in iteration order; for keys A, B, C, position 1 yields B, and a position
		// past the end leaves the result null.
		for (GROUP_CLASS group : mMap.keySet()) {
			if (count == groupPosition) {
				groupparent = group;
				break;
			}
			count++;
		}

		return groupparent;
	}

	@Override
	public CHILD_CLASS getChild(int groupPosition, int childPosition) {
		return mMap.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public boolean areGroupsEmpty() {
		return mMap == null || mMap.keySet().size() == 0;
	}

	@Override
	public boolean hasChild(GROUP_CLASS group) {
		// Returns true when there are no groups at all, even for a key that is not in the map.
		return areGroupsEmpty() || mMap.get(group) != null;
	}

	@Override
	public int getChildPosition(GROUP_CLASS group, CHILD_CLASS child) {
		List<CHILD_CLASS> children = mMap.get(group);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				// Children are compared with equals on the stored element, so a null element in
				// the list throws, and the first match wins.
				if (children.get(i).equals(child)) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public int getGroupPosition(GROUP_CLASS group) {
		int count = 0;
		for (GROUP_CLASS itemGroup : mMap.keySet()) {
			// Keys are compared with equals on the stored key, so a null key reached before a
			// match throws.
			if (itemGroup.equals(group)) {
				return count;
			}
			count++;
		}
		return -1;
	}
}
