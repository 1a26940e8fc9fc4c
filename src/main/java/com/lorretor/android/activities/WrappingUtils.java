package com.lorretor.android.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Calls that work on support and framework activities and fragments alike.
 */
public class WrappingUtils {

    public static void invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    /**
     * The support fragment with the tag, else the framework one, else null.
     */
    public static Object findFragmentByTag(Activity activity, String tag) {
        Object frag = null;
        // Only a FragmentActivity has a support manager. The framework manager is the fallback, so
        // a support fragment with the same tag wins.
        if (activity instanceof FragmentActivity) {
            frag = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        }
        return frag != null ? frag : activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Objects of neither fragment kind are left untouched.
     */
    public static void setFragmentArguments(Object frag, Bundle args) {
        if (frag instanceof Fragment) {
            ((Fragment) frag).setArguments(args);
        } else if (frag instanceof android.app.Fragment) {
            ((android.app.Fragment) frag).setArguments(args);
        }
    }
}
