/*
 * Holds a plan filter as two parallel maps keyed by group title: the inherited map gives each
 * group's option labels and the private selected map gives one flag per option at the same index.
 * The default constructor builds four groups with only the first option of each selected, the copy
 * constructor duplicates both lists for every group, and remove drops a group from both maps so
 * their keys stay the same.
 */
package com.jallafen.android.common.objects.plans;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plan filter: groups of options (index 0 of each is "Any") and which options are selected.
 */
public class PlanFilterObject extends LinkedHashMap<String, ArrayList<String>> {

    /**
     * One flag per option, index-aligned with the option list; getSelectedItem and setSelectedItem
     * throw NullPointerException for an unknown group and IndexOutOfBoundsException past the
     * list's end.
     */
    private final LinkedHashMap<String, ArrayList<Boolean>> selected = new LinkedHashMap<String, ArrayList<Boolean>>();

    public PlanFilterObject() {
        addGroup("Difficulty", "Any", "Beginner", "Intermediate", "Advanced");
        addGroup("Days per week", "Any", "1-2", "3-4", "5+");
        addGroup("Gender", "Any", "Male", "Female");
        addGroup(Application.getResourceString(R.string.free_pro), "Any", "Free", "Pro");
    }

    public PlanFilterObject(PlanFilterObject copy) {
        for (Map.Entry<String, ArrayList<String>> entry : copy.entrySet()) {
            put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            selected.put(entry.getKey(), new ArrayList<Boolean>(copy.getSelected(entry.getKey())));
        }
    }

    private void addGroup(String group, String... options) {
        put(group, new ArrayList<String>(Arrays.asList(options)));
        ArrayList<Boolean> flags = new ArrayList<Boolean>(Collections.nCopies(options.length, false));
        flags.set(0, true);
        selected.put(group, flags);
    }

    public ArrayList<Boolean> getSelected(String group) {
        return selected.get(group);
    }

    public boolean getSelectedItem(String group, int index) {
        return selected.get(group).get(index);
    }

    public void setSelectedItem(String group, int index, boolean isSelected) {
        selected.get(group).set(index, isSelected);
    }

    @Override
    public ArrayList<String> remove(Object group) {
        selected.remove(group);
        return super.remove(group);
    }
}
