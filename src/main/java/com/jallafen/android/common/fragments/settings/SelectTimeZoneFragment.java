/*
 * Builds the time-zone list once in onCreate from the Joda-Time zone ids: only Area/City ids,
 * sorted by their current offset and then by name, each turned into a label. setupListView checks
 * and scrolls to the row whose id matches the SelectedZone argument. A tap passes the full label
 * to the SettingsFragment found by its tag, then goes back.
 */
package com.jallafen.android.common.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

/**
 * The list of time zones, each shown as "(GMT+hh:mm) Area/City" and ordered by offset. Picking one
 * hands it to the settings screen and goes back to it.
 */
public class SelectTimeZoneFragment extends AppFragment {

    @PIArg(argName = "SelectedZone")
    private String selectedZone;

    private final List<String> mZones = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_select_time_zone;
        mTitle = getString(R.string.time_zone);

        // All offsets are taken at this single instant, so daylight-saving zones sort and display
        // by their offset at the moment the screen was created.
        final long now = System.currentTimeMillis();
        List<String> ids = new ArrayList<String>();
        for (String id : DateTimeZone.getAvailableIDs()) {
            // Only the Area/City zones; Etc/ and the old aliases are left out
            if (id.contains("/") && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                ids.add(id);
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int offsetA = DateTimeZone.forID(a).getOffset(now), offsetB = DateTimeZone.forID(b).getOffset(now);
                // Zones with the same offset are ordered by id; for example, all zones at +01:00
                // are listed alphabetically.
                return offsetA != offsetB ? (offsetA < offsetB ? -1 : 1) : a.compareTo(b);
            }
        });
        for (String id : ids) {
            // Converts milliseconds to minutes; for example, -12600000 ms gives -210 minutes. The
            // abs values then give 3 hours and 30 minutes, so the label reads "(GMT-03:30)".
            // Without abs, Java's signed / and % would give -3 and -30.
            int minutes = DateTimeZone.forID(id).getOffset(now) / 60000;
            mZones.add(String.format(Locale.US, "(GMT%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60, id));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackCaret();
        getMainActivity().hideBottomBar();
    }

    @PIMethod
    private void setupListView(final ListView listView) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, mZones));
        for (int i = 0; i < mZones.size(); i++) {
            // Matching is by the ") " + id suffix, so selectedZone must be a bare zone id. When it
            // is null or unknown, no row is checked.
            if (mZones.get(i).endsWith(") " + selectedZone)) {
                listView.setItemChecked(i, true);
                listView.setSelection(i);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsFragment settings = (SettingsFragment) getParentFragmentManager().findFragmentByTag(getString(R.string.tag_settings));
                if (settings != null) {
                    // The settings screen receives the whole label, offset included, not just the
                    // id. If it cannot be found, the screen still goes back.
                    settings.setTimeZone(mZones.get(position));
                }
                getMainActivity().onBackPressed();
            }
        });
    }
}
