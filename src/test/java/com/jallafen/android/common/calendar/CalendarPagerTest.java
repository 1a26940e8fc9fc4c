/*
 * Checks that CalendarPager reports page changes to its listener as month numbers counted from the
 * start day's year, not as raw pager positions. The start lies in month 12. Moving one page on,
 * twelve back, and back to the start must report the three numbers asserted below.
 */
package com.jallafen.android.common.calendar;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPagerTest {

    @Test
    public void pagesAreReportedAsMonthNumbersOfTheStartsYear() {
        CalendarPager pager = new CalendarPager(RuntimeEnvironment.getApplication());
        pager.setStart(DateUtils.getLenientDay().withDate(2020, 12, 15));
        final List<Integer> months = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int month) {
                months.add(month);
            }
        });
        // The pager does not start at item zero, so every move is made relative to the item it
        // starts on.
        int start = pager.getCurrentItem();
        // Smooth scrolling is off, so each call selects its page directly and the listener records
        // it.
        pager.setCurrentItem(start + 1, false);
        pager.setCurrentItem(start - 12, false);
        pager.setCurrentItem(start, false);

        // January 2021 is month 13 of 2020, December 2019 month 0
        assertEquals(List.of(13, 0, 12), months);
    }
}
