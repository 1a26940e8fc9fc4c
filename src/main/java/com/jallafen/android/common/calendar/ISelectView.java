/*
 * Declares selecting a day and reading back the selected value.
 */
package com.jallafen.android.common.calendar;

import org.joda.time.DateTime;

public interface ISelectView {
    boolean setSelectDay(DateTime day);

    int getSelectValue();
}
