/*
 * Renders the one-child-per-group adapter with views, using group and child view classes fixed at
 * construction. For each row it gets a view from PowerAdapterUtils.getView with the parent's
 * context and the convertView. It finds the data by position through the inherited getGroup or
 * getChild and binds it with setGroupViewData or setChildViewData. Binding happens only for views
 * that implement IPowerGroupViewSetter or IPowerChildViewSetter; subclasses can override the two
 * setters to bind other view types.
 */
package com.lorretor.android.poweradapter.expandable;

import android.view.View;
import android.view.ViewGroup;

import com.lorretor.android.poweradapter.PowerAdapterUtils;
import com.lorretor.android.poweradapter.setter.IPowerChildViewSetter;
import com.lorretor.android.poweradapter.setter.IPowerGroupViewSetter;

import java.util.Map;

public class PowerExpandableSingleObjectViewAdapter<MAP_CLASS extends Map<GROUP_CLASS, CHILD_CLASS>, GROUP_CLASS, CHILD_CLASS, GROUP_VIEW_CLASS extends View, CHILD_VIEW_CLASS extends View> extends PowerExpandableSingleObjectAdapter<MAP_CLASS, GROUP_CLASS, CHILD_CLASS> implements IPowerExpandableListAdapter<GROUP_VIEW_CLASS, CHILD_VIEW_CLASS, GROUP_CLASS, CHILD_CLASS> {
	/**
	 * Classes passed to PowerAdapterUtils.getView for group rows and child rows.
	 */
	private Class<GROUP_VIEW_CLASS> mGroupClass;
	private Class<CHILD_VIEW_CLASS> mChildClass;

	public PowerExpandableSingleObjectViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass, Class<CHILD_VIEW_CLASS> childViewClass) {
		mGroupClass = groupViewClass;
		mChildClass = childViewClass;
	}
	
	public PowerExpandableSingleObjectViewAdapter(Class<GROUP_VIEW_CLASS> groupViewClass, Class<CHILD_VIEW_CLASS> childViewClass, MAP_CLASS items) {
		super(items);

		mGroupClass = groupViewClass;
		mChildClass = childViewClass;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public GROUP_VIEW_CLASS getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GROUP_VIEW_CLASS view = PowerAdapterUtils.getView(mGroupClass, parent.getContext(), convertView);

		// The group key is found by walking the map's keys up to groupPosition.
		setGroupViewData(groupPosition, view, getGroup(groupPosition), isExpanded);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CHILD_VIEW_CLASS view = PowerAdapterUtils.getView(mChildClass, parent.getContext(), convertView);

		// getChild ignores childPosition, so the child is the value stored under the group key;
		// getChildrenCount reports no child when that value is null.
		setChildViewData(groupPosition, childPosition, view, getChild(groupPosition, childPosition), isLastChild);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setGroupViewData(int groupPosition, GROUP_VIEW_CLASS view, GROUP_CLASS group, boolean isExpanded) {
		// Views without IPowerGroupViewSetter are returned unbound; the group cast is unchecked.
		if (view instanceof IPowerGroupViewSetter) {
			((IPowerGroupViewSetter<GROUP_CLASS>)view).setGroupData(group, isExpanded);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setChildViewData(int groupPosition, int childPosition, CHILD_VIEW_CLASS view, CHILD_CLASS child, boolean isLastChild) {
		// The child cast is unchecked; a view whose setter expects another type fails only when
		// the setter runs.
		if (view instanceof IPowerChildViewSetter) {
			((IPowerChildViewSetter<CHILD_CLASS>)view).setChildViewData(child, isLastChild);
		}
	}
}
