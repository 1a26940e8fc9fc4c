package com.lorretor.android.poweradapter.setter;

/**
 * A group view of an expandable list.
 */
public interface IPowerGroupViewSetter<GROUP_CLASS> {
    /**
     * isExpanded tells whether the group's children are currently shown.
     */
    void setGroupData(GROUP_CLASS group, boolean isExpanded);
}
