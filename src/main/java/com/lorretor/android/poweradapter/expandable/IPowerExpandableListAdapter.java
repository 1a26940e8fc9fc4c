package com.lorretor.android.poweradapter.expandable;

/**
 * An expandable list adapter that fills its group and child views.
 */
public interface IPowerExpandableListAdapter<GROUP_VIEW_CLASS, CHILD_VIEW_CLASS, GROUP_CLASS, CHILD_CLASS> {
    void setGroupViewData(int groupPosition, GROUP_VIEW_CLASS view, GROUP_CLASS group, boolean isExpanded);

    /**
     * childPosition counts within its group; isLastChild marks that group's final child.
     */
    void setChildViewData(int groupPosition, int childPosition, CHILD_VIEW_CLASS view, CHILD_CLASS child, boolean isLastChild);
}
