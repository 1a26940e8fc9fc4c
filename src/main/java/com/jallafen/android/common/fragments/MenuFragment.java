/*
 * Builds the drawer menu as one flat section of rows: section headers, and items that each carry a
 * screen class and a tag string resource. setupListView creates the MenuDataSource, attaches it to
 * the list, and on a tap finds the row at that position and asks the main activity to show its
 * screen under the tag. Menu rows are fixed in code, so the adapter never loads anything.
 */
package com.jallafen.android.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.fragments.userprof.ProfileFragment;
import com.jallafen.android.common.views.menu.MenuItemCellView;
import com.jallafen.android.common.views.menu.MenuSectionHeaderView;
import com.lorretor.android.powerinflater.view.PIMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer menu: section headers and the screens it opens.
 */
public class MenuFragment extends ContentFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLayout = R.layout.fragment_menu;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The menu is not a content screen, so it leaves the action bar to them
		getMainActivity().getDrawerLayoutModule().unregisterFragment(this);
	}

	/**
	 * The click listener reads rows back through the adapter field, so it relies on the assignment
	 * made here.
	 */
	@PIMethod
	private void setupListView(final ListView listView)
	{
		adapter = new MenuDataSource(listView.getContext(), this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position indexes rows directly because every row sits in the single
				// section, in the order added. Header rows have no "screen" key, so tapping one
				// does nothing. The tag is kept as a resource id and turned into a string only
				// here.
				Map row = ((MenuDataSource) adapter).rows.get(position);
				if (row.containsKey("screen"))
					getMainActivity().showScreen((Class<?>) row.get("screen"), getString((Integer) row.get("tag")));
			}
		});
	}

	private static class MenuDataSource extends ScreenDataSourceAdapter implements ScreenDataSourceAdapter.SelectionDelegate
	{
		/**
		 * Filled once by the constructor. The six rows are header, dashboard, header, profile,
		 * settings and debug, at positions 0 to 5.
		 */
		private final List<Map<String, Object>> rows = new ArrayList<>();

		MenuDataSource(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate)
		{
			super(context, dataSourceDelegate, selectionDelegate);
			addHeader(R.string.menu_workouts);
			addItem(R.string.menu_dashboard, DashboardParentFragment.class, R.string.tag_dashboard);
			addHeader(R.string.menu_account);
			addItem(R.string.menu_profile, ProfileFragment.class, R.string.tag_profile);
			addItem(R.string.menu_settings, SettingsFragment.class, R.string.tag_settings);
			addItem(R.string.menu_debug, DebugFragment.class, R.string.tag_debug);
			// Must come after all rows are added, since it wraps the rows list into the section
			// the adapter shows.
			generateViewModelDebounced();
		}

		private void addHeader(int text)
		{
			Map<String, Object> row = new HashMap<>();
			row.put("type", MenuSectionHeaderView.class);
			row.put("text", getString(text));
			rows.add(row);
		}

		private void addItem(int name, Class<?> screen, int tag)
		{
			Map<String, Object> row = new HashMap<>();
			row.put("type", MenuItemCellView.class);
			row.put("name", getString(name));
			row.put("screen", screen);
			// Stored as the int resource id; onItemClick casts it back to Integer before calling
			// getString.
			row.put("tag", tag);
			rows.add(row);
		}

		@Override
		protected void generateViewModelDebounced()
		{
			Map<String, Object> section = new HashMap<>();
			// The section holds the rows list itself rather than a copy.
			section.put("rows", rows);
			sections = new ArrayList<>();
			sections.add(section);
			notifyDataSetChanged();
		}

		@Override
		public Boolean canShowData()
		{
			// The rows are built in the constructor, so there is no loading state to wait for.
			return true;
		}
	}
}
