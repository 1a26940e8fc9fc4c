/*
 * Lets a caller hand a day to an implementation to select.
 */
package com.jallafen.android.common.interfaces;

import org.joda.time.DateTime;

public interface ISelectAdapter {
    boolean setSelectDay(DateTime day);
}
