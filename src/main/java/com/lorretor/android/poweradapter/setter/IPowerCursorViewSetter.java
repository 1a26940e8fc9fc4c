package com.lorretor.android.poweradapter.setter;

import android.database.Cursor;

/**
 * A row view that reads the cursor at its position.
 */
public interface IPowerCursorViewSetter {
    /**
     * Read only the cursor's current row and do not move it.
     */
    void setCursor(Cursor cursor);
}
