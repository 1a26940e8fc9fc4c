package com.lorretor.android.poweradapter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorretor.android.poweradapter.array.PowerArrayObjectViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerArrayObjectAdapterTest {
    @Test
    public void adapterBuiltFromTheClassAloneTakesInsertsInOrder() {
        PowerArrayObjectViewAdapter<String, TextView> adapter = new PowerArrayObjectViewAdapter<>(TextView.class, String.class);
        adapter.insertObject("squat", 0);
        adapter.insertObject("plank", 1);
        adapter.insertObject("lunge", 1);
        assertEquals(3, adapter.getCount());
        assertEquals("squat lunge plank", adapter.getItem(0) + " " + adapter.getItem(1) + " " + adapter.getItem(2));
    }
}
