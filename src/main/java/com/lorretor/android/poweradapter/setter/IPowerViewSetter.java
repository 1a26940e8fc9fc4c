package com.lorretor.android.poweradapter.setter;

/**
 * A row view that shows one adapter object.
 */
public interface IPowerViewSetter<OBJECT_CLASS> {
    /**
     * Takes the adapter object that this row view should show.
     */
    void setObject(OBJECT_CLASS object);
}
