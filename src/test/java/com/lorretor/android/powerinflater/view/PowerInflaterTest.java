/*
 * Robolectric tests of PowerInflater binding layout views and methods onto a host object. A
 * FrameLayout host adds two views of its own and then gets drawer_layout inflated into it. Its
 * @PIView fields and @PIMethod setup, click and checked-change methods, some with an explicit id,
 * are then bound. A plain object host gets the detached root instead, and nullOutViews clears its
 * fields.
 */
package com.lorretor.android.powerinflater.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorretor.android.drawerlayout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerInflaterTest {

    /** A row that is not a CompoundButton but takes a checked-change listener. */
    public static class SwitchRow extends FrameLayout {
        final Switch mSwitch;

        public SwitchRow(Context context) {
            super(context);
            mSwitch = new Switch(context);
            addView(mSwitch);
        }

        /**
         * The listener goes to the inner Switch, so the Switch, not this row, is the button passed
         * to it; that is why onCheckedChangedRow takes a Switch.
         */
        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            mSwitch.setOnCheckedChangeListener(listener);
        }
    }

    static class Host extends FrameLayout {
        @PIView FrameLayout MenuView;
        @PIView(id = R.id.ContentView) FrameLayout content;
        /**
         * No view in the layout matches this field, so it is expected to stay null.
         */
        @PIView TextView missing;
        CheckBox box;
        SwitchRow row;
        View setUp;
        int clicks;
        /**
         * The field is boxed so that null can show no checked change has been reported yet.
         */
        Boolean boxChecked;
        boolean rowChecked;

        Host(Context context) {
            super(context);
            box = new CheckBox(context);
            box.setId(android.R.id.checkbox);
            addView(box);
            row = new SwitchRow(context);
            row.setId(android.R.id.toggle);
            addView(row);
            // The two views added above come first, so the inflated DrawerLayout ends up as child
            // 2.
            PowerInflater.inflate(this, context, R.layout.drawer_layout);
        }

        @PIMethod private void setupDrawerLayout(DrawerLayout drawer) {
            setUp = drawer;
        }

        @PIMethod(id = android.R.id.checkbox) private void setupBox(CheckBox checkBox) {
            // runs before the listeners are attached, so it reports no change
            checkBox.setChecked(true);
        }

        @PIMethod(id = R.id.ContentView) private void onClickContent() {
            clicks++;
        }

        @PIMethod(id = android.R.id.checkbox) private void onCheckedChangedBox(CheckBox checkBox, boolean checked) {
            boxChecked = checked;
        }

        @PIMethod(id = android.R.id.toggle) private void onCheckedChangedRow(Switch switcher, boolean checked) {
            rowChecked = checked;
        }
    }

    static class Screen {
        @PIView DrawerLayout drawerLayout;
    }

    @Test
    public void viewGroupHostIsInflatedIntoAndBound() {
        Host host = new Host(RuntimeEnvironment.getApplication());

        assertTrue(host.getChildAt(2) instanceof DrawerLayout);
        assertSame(host.getChildAt(2), host.setUp);
        assertEquals(R.id.MenuView, host.MenuView.getId());
        assertEquals(R.id.ContentView, host.content.getId());
        assertNull(host.missing);
        assertNull(host.boxChecked);

        host.content.performClick();
        host.box.performClick();
        host.row.mSwitch.setChecked(true);
        assertEquals(1, host.clicks);
        // setupBox left the box checked, so the click unchecks it and the listener reports false.
        assertEquals(false, host.boxChecked);
        assertTrue(host.rowChecked);
    }

    @Test
    public void otherHostGetsDetachedRootBoundBySnakeCaseId() {
        Screen screen = new Screen();
        View root = PowerInflater.inflate(screen, RuntimeEnvironment.getApplication(), R.layout.drawer_layout);

        // A host that is not a ViewGroup has nothing to inflate into, so the root comes back with
        // no parent.
        assertNull(root.getParent());
        assertSame(root, screen.drawerLayout);
        PowerInflater.nullOutViews(screen);
        assertNull(screen.drawerLayout);
    }
}
