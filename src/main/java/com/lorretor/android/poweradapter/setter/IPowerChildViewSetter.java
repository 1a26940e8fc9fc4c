package com.lorretor.android.poweradapter.setter;

/**
 * A child view of an expandable list.
 */
public interface IPowerChildViewSetter<CHILD_CLASS> {
    /**
     * isLastChild is true for the final child of its group.
     */
    void setChildViewData(CHILD_CLASS child, boolean isLastChild);
}
