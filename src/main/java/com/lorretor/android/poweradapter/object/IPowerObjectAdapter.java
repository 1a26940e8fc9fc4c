package com.lorretor.android.poweradapter.object;

/**
 * An adapter whose objects can be cleared, removed and inserted.
 */
public interface IPowerObjectAdapter<OBJECT_CLASS> {
    void clear();

    void removeObject(OBJECT_CLASS object);

    /**
     * position is the index the object takes in the adapter.
     */
    void insertObject(OBJECT_CLASS object, int position);
}
