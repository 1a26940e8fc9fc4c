/*
 * Robolectric test that PowerInflater.setNativeOnMenuItemClicks ties each @PIMenuMethod on a host
 * to the menu item with its menuId. This holds both for methods with no argument and for methods
 * that take the clicked MenuItem. A method marked overridden = true is not called.
 */
package com.lorretor.android.powerinflater.menuitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.lorretor.android.powerinflater.view.PowerInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerMenuTest {

    static class Host {
        int copies;
        MenuItem pasted;
        boolean cut;

        @PIMenuMethod(menuId = android.R.id.copy) private void onMenuItemClickCopy() {
            copies++;
        }

        @PIMenuMethod(menuId = android.R.id.paste) private void onMenuItemClickPaste(MenuItem item) {
            pasted = item;
        }

        @PIMenuMethod(menuId = android.R.id.cut, overridden = true) private void onMenuItemClickCut(MenuItem item) {
            cut = true;
        }
    }

    @Test
    public void itemClicksReachTheirMethods() {
        // A PopupMenu supplies a real Menu, whose performIdentifierAction runs the item's click
        // listener.
        Menu menu = new PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication())).getMenu();
        menu.add(0, android.R.id.copy, 0, "Copy");
        MenuItem paste = menu.add(0, android.R.id.paste, 0, "Paste");
        menu.add(0, android.R.id.cut, 0, "Cut");
        Host host = new Host();

        PowerInflater.setNativeOnMenuItemClicks(host, RuntimeEnvironment.getApplication(), menu);
        menu.performIdentifierAction(android.R.id.copy, 0);
        menu.performIdentifierAction(android.R.id.paste, 0);
        menu.performIdentifierAction(android.R.id.cut, 0);

        assertEquals(1, host.copies);
        // The paste method is handed the same MenuItem object that add returned.
        assertSame(paste, host.pasted);
        assertFalse(host.cut);
    }
}
