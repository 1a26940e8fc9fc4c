/*
 * Shows plan filter groups as an expandable list of toggleable children, where index 0 of each
 * group acts as an "Any" choice that excludes the others. Two filter objects are updated in step:
 * mMap, built from the given object by createViewModel for display, and filters, which
 * getPlanFilterObject hands back to callers. Every click writes the same selection changes to
 * both. Group headers summarize the current selection, and notifyDataSetChanged after each click
 * redraws them.
 */
package com.jallafen.android.common.adapters.plans;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.plans.PlanFilterObject;
import com.jallafen.android.common.views.HeaderView;
import com.jallafen.android.common.views.PlansFilterCellView;
import com.lorretor.android.poweradapter.expandable.PowerExpandableCollectionViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterPlansAdapter extends PowerExpandableCollectionViewAdapter<PlanFilterObject, ArrayList<String>, String, String, HeaderView, PlansFilterCellView> implements ExpandableListView.OnChildClickListener{

	/**
	 * Holds the filter object passed in, or the one reset() creates; clicks update it alongside
	 * mMap.
	 */
	PlanFilterObject filters;

	public FilterPlansAdapter(PlanFilterObject filterObject) {
		super(HeaderView.class, PlansFilterCellView.class);
		if (filterObject != null) {
			reset(filterObject);
		}
		else {
			reset();
		}
	}

	@Override
	public HeaderView getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public void setGroupViewData(int groupPosition, HeaderView view, String groupName, boolean isExpanded) {
		String name = getGroup(groupPosition);
		String selection = getSelectedChildrenString(groupPosition);
		// The header text is the group name, a dash, then the summary from
		// getSelectedChildrenString, such as the name followed by " - 2 selected".
		view.setGroupMode(isExpanded, name + " - " + selection);
		view.setBackgroundColor(view.getResources().getColor(android.R.color.white));
	}

	@Override
	public void setChildViewData(int groupPosition, int childPosition, PlansFilterCellView childView, String child, boolean isLastChild) {
		String groupName = getGroup(groupPosition);
		boolean isSelected = mMap.getSelectedItem(groupName, childPosition);

		childView.setText(child);

		childView.setChecked(isSelected);
	}

	private void reset(PlanFilterObject object) {
		filters = object;
		createViewModel(object);
	}

	/**
	 * Starts from a new PlanFilterObject, so the starting selections are whatever its no-argument
	 * constructor sets.
	 */
	public void reset() {
		filters = new PlanFilterObject();
		createViewModel(filters);
	}

	private void createViewModel(PlanFilterObject object) {
		mMap = new PlanFilterObject(object);
		User user = User.currentUser();
		// With no logged-in user, or with a user who is not premium, the free_pro group is removed
		// from the displayed groups.
		if (user == null || !user.getIsPremium()) {
			mMap.remove(Application.getResourceString(R.string.free_pro));
		}

	}

	/**
	 * Summarizes a group's selection: more than one selected child gives a count such as "3
	 * selected"; otherwise the text of a single child is returned.
	 */
	public String getSelectedChildrenString(int groupPosition) {
		String groupName = getGroup(groupPosition);
		ArrayList<Boolean> selected = mMap.getSelected(groupName);

		int selectionCount = 0;
		int i;

		// With no selection lastSelected stays 0 and the first child is shown; with one selection
		// it is that child's text.
		int lastSelected = 0;
		for (i = 0; i < selected.size(); i++) {
			if (selected.get(i)) {
				selectionCount++;
				lastSelected = i;
			}
		}

		if (selectionCount > 1) {
			return (selectionCount + " selected");
		}
		else return getChild(groupPosition, lastSelected);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		PlansFilterCellView view = (PlansFilterCellView)v;
		String groupName = getGroup(groupPosition);
		ArrayList<Boolean> selected = mMap.getSelected(groupName);

		// This branch checks a child. Index 0 is "Any", so the two scans below only look at
		// indices 1 and up.
		if (!view.isChecked()) {
			//set checked
			view.setChecked(true);
			mMap.setSelectedItem(groupName, childPosition, true);
			filters.setSelectedItem(groupName, childPosition, true);

			//check if all other items are checked
			boolean areOtherItemsChecked = true;
			for (int i = 1; i < selected.size(); i++) {
				if (!selected.get(i)) {
					areOtherItemsChecked = false;
					break;
				}
			}

			//check if all other items are not checked
			boolean noOtherItemsChecked = true;
			for (int i = 1; i < selected.size(); i++) {
				if (selected.get(i)) {
					noOtherItemsChecked = false;
					break;
				}
			}

			//if all other items are checked, select "Any" and deselect everything else
			if (areOtherItemsChecked) {
				mMap.setSelectedItem(groupName, 0, true);
				filters.setSelectedItem(groupName, 0, true);
				for (int i = 1; i < selected.size(); i++) {
					//uncheck all other items
					mMap.setSelectedItem(groupName, i, false);
					filters.setSelectedItem(groupName, i, false);
				}
			}	
			else if (childPosition == 0 && !noOtherItemsChecked) {
				mMap.setSelectedItem(groupName, 0, true);
				filters.setSelectedItem(groupName, 0, true);
				for (int i = 1; i < selected.size(); i++) {
					//uncheck all other items
					mMap.setSelectedItem(groupName, i, false);
					filters.setSelectedItem(groupName, i, false);
				}
			}
			//if this is not "Any" uncheck "Any"
			else if (childPosition > 0) {
				mMap.setSelectedItem(groupName, 0, false);
				filters.setSelectedItem(groupName, 0, false);
			}	
		}	
		else {
			//set unchecked
			view.setChecked(false);
			mMap.setSelectedItem(groupName, childPosition, false);	
			filters.setSelectedItem(groupName, childPosition, false);

			//check if any other items are checked
			boolean isOtherItemChecked = false;

			// Records which non-Any children remain checked, so they can be set again after Any is
			// cleared.
			List<Integer> checkedItems = new ArrayList<Integer>();
			for (int i = 1; i < selected.size(); i++) {
				if (selected.get(i)) {
					isOtherItemChecked = true;
					checkedItems.add(i);
				}
			}

			//if other items are checked, unselect Any
			if (isOtherItemChecked) {
				mMap.setSelectedItem(groupName, 0, false);
				filters.setSelectedItem(groupName, 0, false);
				for (int i : checkedItems) {
					mMap.setSelectedItem(groupName, i, true);
					filters.setSelectedItem(groupName, i, true);
				}
			}
			//if this was the last item checked, select "Any" instead
			else if (!isOtherItemChecked) {
				mMap.setSelectedItem(groupName, 0, true);
				filters.setSelectedItem(groupName, 0, true);
			}
			else {
				mMap.setSelectedItem(groupName, 0, true);
				filters.setSelectedItem(groupName, 0, true);

				for (int i = 1; i < selected.size(); i++) {
					mMap.setSelectedItem(groupName, i, false);
					filters.setSelectedItem(groupName, i, false);
					selected.set(i, false);
				}
			}	
		}

		// Redraws the list so the group header summary reflects the new selection.
		notifyDataSetChanged();
		// Returning true tells ExpandableListView that the click was handled.
		return true;
	}

	public PlanFilterObject getPlanFilterObject() {
		return filters;
	}

}
