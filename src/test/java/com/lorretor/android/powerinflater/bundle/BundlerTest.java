/*
 * Robolectric test that Bundler.createBundle writes a form's @PISave fields and that
 * Bundler.loadBundle fills both those and its @PIArg fields from one Bundle, after that Bundle has
 * been through a Parcel.
 */
package com.lorretor.android.powerinflater.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BundlerTest {

    static class Form {
        @PISave ArrayList<String> names;
        @PISave(key = "dirty") boolean changed;
        @PIArg(argName = "photo") String photoPath;
        /**
         * This field is restored from the key Title, so the expected key is the field name without
         * its leading m.
         */
        @PIArg String mTitle;
    }

    @Test
    public void savedFieldsAndArgumentsAreRestored() {
        Form form = new Form();
        form.names = new ArrayList<String>(Arrays.asList("a", "b"));
        form.changed = true;
        Bundle state = new Bundle();
        state.putAll(Bundler.createBundle(form));
        state.putString("photo", "/tmp/p.png");
        state.putString("Title", "Edit");
        // Writing to a Parcel and reading back checks that the values survive parcelling, not just
        // that they sit in the same Bundle object.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        Form restored = new Form();
        Bundler.loadBundle(restored, Bundle.CREATOR.createFromParcel(parcel));

        assertEquals(form.names, restored.names);
        assertTrue(restored.changed);
        assertEquals("/tmp/p.png", restored.photoPath);
        assertEquals("Edit", restored.mTitle);
    }
}
