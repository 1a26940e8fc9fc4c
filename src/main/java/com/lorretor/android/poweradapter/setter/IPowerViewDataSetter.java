package com.lorretor.android.poweradapter.setter;

/**
 * An adapter that fills a row view for a position.
 */
public interface IPowerViewDataSetter<VIEW_CLASS> {
    /**
     * position is the adapter index the view is filled for.
     */
    void setViewData(VIEW_CLASS view, int position);
}
