/*
 * Robolectric tests of EndlessViewPager and EndlessListView, each with an adapter of 1000 items
 * over a real count of 7. The pager test checks that the pager opens at the middle item and that
 * page moves reach the fetch listener with the distance moved and the index relative to the
 * middle. It also checks how EndlessAdapterUtils maps a pager item to a position offset by the
 * starting index. The list test checks the same relative index after a pixel scroll.
 */
package com.lorretor.android.endlessviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessViewPagerTest {

    static class Pages extends PagerAdapter implements EndlessAdapter {
        @Override public int getCount() { return 1000; }
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public int getStartingIndex() { return 3; }
        @Override public int handleNewPage(int index) { return index; }
        @Override public int getRealCount() { return 7; }
    }

    @Test
    public void pagesCountFromTheMiddleAndFetchInTheirDirection() {
        EndlessViewPager pager = new EndlessViewPager(RuntimeEnvironment.getApplication());
        final List<String> fetches = new ArrayList<String>();
        pager.setAdapter(new Pages());
        pager.setFetchListener(new EndlessFetcher() {
            @Override public void fetchNext(int pagesMoved, int relativeIndex) { fetches.add("next " + pagesMoved + " " + relativeIndex); }
            @Override public void fetchPrevious(int pagesMoved, int relativeIndex) { fetches.add("previous " + pagesMoved + " " + relativeIndex); }
        });

        // With 1000 items the middle is 500, which is index 0 from the start.
        assertEquals(500, pager.getCurrentItem());
        assertEquals(0, pager.getIndexFromStart(pager.getCurrentItem()));
        pager.setCurrentItem(502, false);
        // Moving from 500 to 502 gives next, with 2 moved and 502 − 500 = 2. Moving from 502 to
        // 499 gives previous, with 3 moved and 499 − 500 = −1.
        pager.setCurrentItem(499, false);
        // Item 502 is 2 from the middle; added to the starting index 3 that gives 5, which is
        // still below the real count of 7.
        assertEquals(5, EndlessAdapterUtils.getPosition(502, pager, pager.getEndlessAdapter()));
        assertEquals("[next 2 2, previous 3 -1]", fetches.toString());
    }

    static class Rows extends BaseAdapter implements EndlessAdapter {
        @Override public int getCount() { return 1000; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return row;
        }
        @Override public int getStartingIndex() { return 0; }
        @Override public int handleNewPage(int index) { return index; }
        @Override public int getRealCount() { return 7; }
    }

    @Test
    public void listCountsItsScrolledRowsFromTheMiddle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EndlessListView list = new EndlessListView(activity);
        activity.setContentView(list);
        list.setAdapter(new Rows());
        // Measuring and laying out at a fixed 480 by 800 pixels gives the list rows on screen
        // before it is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollListBy(350);
        // With 100-pixel rows, a 350-pixel scroll passes three whole rows and part of a fourth, so
        // the index from the start is 3.
        assertEquals(3, list.getIndexFromStart(list.getCurrentItem()));
    }
}
