/*
 * Robolectric tests of three PowerAdapter classes: an array adapter built only from a view class
 * and an object class, a multi-view adapter built from two view classes, and a fragment pager
 * adapter that makes Page fragments for its objects. The first test traces inserts and a removal
 * against the item order and counts DataSetObserver calls. The second checks view types. The third
 * inserts an object before the shown pages and reads back which object each live fragment was
 * given.
 */
package com.lorretor.android.poweradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorretor.android.poweradapter.array.PowerArrayObjectViewAdapter;
import com.lorretor.android.poweradapter.fragmentpager.PowerFragmentPagerAdapter;
import com.lorretor.android.poweradapter.setter.IPowerFragmentSetter;
import com.lorretor.android.poweradapter.view.PowerObjectMultiViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerArrayObjectAdapterTest {
    @Test
    public void adapterBuiltFromTheClassAloneTakesInsertsAndRemovesInOrderAndNotifies() {
        PowerArrayObjectViewAdapter<String, TextView> adapter = new PowerArrayObjectViewAdapter<>(TextView.class, String.class);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        // The list goes from [squat] to [squat, plank]; lunge at 1 then gives [squat, lunge,
        // plank], and removing squat leaves [lunge, plank].
        adapter.insertObject("squat", 0);
        adapter.insertObject("plank", 1);
        adapter.insertObject("lunge", 1);
        assertEquals(3, adapter.getCount());
        assertEquals("squat lunge plank", adapter.getItem(0) + " " + adapter.getItem(1) + " " + adapter.getItem(2));
        adapter.removeObject("squat");
        assertEquals("lunge plank", adapter.getItem(0) + " " + adapter.getItem(1));
        // There are three inserts and one removal, so each change notifies the observers exactly
        // once.
        assertEquals(4, changes[0]);
    }

    @Test
    public void multiViewAdapterGivesTheFirstClassToTypeZero() {
        PowerObjectMultiViewAdapter<List<String>, String> adapter = new PowerObjectMultiViewAdapter<List<String>, String>(TextView.class, ImageView.class) {
            // setViewData does nothing, so the test checks only which view class is made for a
            // position.
            @Override protected <V extends View> void setViewData(V view, int position, int viewTypeValue) { }
        };
        adapter.setObjects(Arrays.asList("squat"));
        assertEquals(2, adapter.getViewTypeCount());
        assertTrue(adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())) instanceof TextView);
    }

    public static class Page extends Fragment implements IPowerFragmentSetter<String> {
        @Override public void setFragmentArguments(Bundle arguments, String object) {
            arguments.putString("day", object);
            setArguments(arguments);
        }
    }

    @Test
    public void fragmentPagesFollowTheirObjectsAfterAnInsertBeforeThem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // FragmentPagerAdapter adds its fragments into the container by id and throws for a
        // ViewPager that has no id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        PowerFragmentPagerAdapter<List<String>, String, Page> adapter = new PowerFragmentPagerAdapter<List<String>, String, Page>(
                activity.getSupportFragmentManager(), new ArrayList<String>(Arrays.asList("mon", "tue")), Page.class);
        pager.setAdapter(adapter);
        // Idling the main looper lets the pager lay out and the adapter's fragment transactions
        // run before the insert, and again before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.insertObject("sun", 0);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<String>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            shown.add(page.getArguments().getString("day"));
        }
        // The pager sits on item 0 and ViewPager keeps one page on each side by default, so
        // fragments exist for positions 0 and 1 only. After the insert they must hold sun and mon,
        // not mon and tue.
        assertEquals("[sun, mon]", shown.toString());
    }
}
