package com.jallafen.android.common.adapters;

/**
 * Whether a list filter is running (set by PowerObjectViewFilterAdapter while it filters).
 */
public class FilterModel {

    public static final FilterModel instance = new FilterModel();

    private boolean filtering;

    /**
     * Synchronized so the flag can be set from the thread that does the filtering.
     */
    public synchronized void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }
}
