/*
 * Builds an expandable list of an exercise's steps, variations and tips. The constructor puts each
 * non-empty list into an insertion-ordered map, keyed by its localized title. Group rows show that
 * title with an up or down caret, and child rows pair a numbered singular label with the entry
 * text. Which group sits at which position depends on which lists are empty, so child labels are
 * found by matching the key at a position rather than by a fixed index.
 */
package com.jallafen.android.common.adapters.exercise;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.views.HeaderView;
import com.jallafen.android.common.views.HorizontalTwoTextView;
import com.lorretor.android.poweradapter.expandable.PowerExpandableCollectionViewAdapter;

import java.util.LinkedHashMap;
import java.util.List;

public class ExerciseDetailsAdapter extends PowerExpandableCollectionViewAdapter<LinkedHashMap<String, List<String>>, List<String>, String, String, HeaderView, HorizontalTwoTextView> {
	
	public ExerciseDetailsAdapter(Exercise exercise) {
		super(HeaderView.class, HorizontalTwoTextView.class);
		
		// LinkedHashMap keeps insertion order, so groups appear as steps, then variations, then
		// tips; with no variations, for example, tips sits at group position 1.
		LinkedHashMap<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		
		List<String> steps = exercise.getSteps();
		List<String> variations = exercise.getVariations();
		List<String> tips = exercise.getTips();
		
		// An empty list gets no group at all, so no header is shown without children under it.
		if (!steps.isEmpty())
			map.put(Application.getInstance().getString(R.string.steps), steps);
		if (!variations.isEmpty())
			map.put(Application.getInstance().getString(R.string.variations), variations);
		if (!tips.isEmpty())
			map.put(Application.getInstance().getString(R.string.tips), tips);
		
		setMap(map);
	}
	
	@Override
	public void setGroupViewData(int groupPosition, HeaderView view, String group, boolean isExpanded) {
		view.setTitle(group);
		if (isExpanded) {
			view.setImage(R.drawable.caret_up_mask);
		}
		else {
			view.setImage(R.drawable.caret_down_mask);
		}
		view.setPadding(0, 0, 0, 16);
	}

	@Override
	public void setChildViewData(int groupPosition, int childPosition, HorizontalTwoTextView cell, String step, boolean isLastChild) {
		// Children are numbered from 1, so child position 1 in the steps group reads as the
		// singular step label followed by " 2:".
		cell.setTexts(labelForGroupPosition(groupPosition) + " " + (childPosition + 1) + ":", step);
	}

	/**
	 * Turns a group position into a singular label by comparing the group's title with the same
	 * localized strings the constructor used as keys. A position past the last group gives an
	 * empty string, and an unmatched title is returned unchanged.
	 */
	private String labelForGroupPosition(int groupPosition) {
		// The key set is rebuilt as an array on each call so that indexing follows the map's
		// insertion order.
		Object[] keys = mMap.keySet().toArray();
		if (groupPosition >= keys.length) return "";
		String label = (String)keys[groupPosition];
		
		if (label.equals(Application.getInstance().getString(R.string.steps))) {
			return Application.getInstance().getString(R.string.step);
		}
		else if (label.equals(Application.getInstance().getString(R.string.variations))) {
			return Application.getInstance().getString(R.string.variation);
		}
		else if (label.equals(Application.getInstance().getString(R.string.tips))) {
			return Application.getInstance().getString(R.string.tip);
		}
		
		return (String)keys[groupPosition];
	}
	
}
