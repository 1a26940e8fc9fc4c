package com.lorretor.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorretor.android.module.FuzzModule;
import com.lorretor.android.util.ClassUtil;

/**
 * Module that gives its activity a main layout and swaps fragments, support or framework ones,
 * into its containers.
 */
public class ActivityModule extends FuzzModule {
    /**
     * 0 means no main layout, and onCreate then leaves the content alone.
     */
    private int mMainLayout;

    public ActivityModule() {
    }

    protected void setMainLayout(int layout) {
        mMainLayout = layout;
    }

    /**
     * Sets the main layout, if any, as the activity's content, then calls setupContent.
     */
    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Only a layout set before onCreate takes effect. The context must be an Activity.
        if (mMainLayout != 0) {
            ((Activity) context).setContentView(mMainLayout);
        }
        setupContent(context);
    }

    /**
     * Runs once the activity's content is the main layout.
     */
    protected void setupContent(Context context) {
    }

    /**
     * Puts a new fragment of the named class, with the arguments, into the container.
     */
    protected void createFrag(String fragName, int id, String tag, Bundle args) {
        // Never adds to the back stack. An unknown class name is printed and nothing is shown.
        try {
            replaceFragment(Class.forName(fragName), args, false, id, tag);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(Class<?> fragClass, Bundle args, boolean addToBackStack, int id, String tag) {
        Object frag;
        // Any failure to instantiate is rethrown unchecked.
        try {
            frag = ClassUtil.getPackageClassInstance(fragClass);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // With null args, the fragment's arguments stay unset.
        if (args != null) {
            WrappingUtils.setFragmentArguments(frag, args);
        }
        replaceFragment(frag, addToBackStack, id, tag);
    }

    public void replaceFragment(Object frag, boolean addToBackStack, int id, String tag) {
        // The context must be an Activity, and a FragmentActivity for support fragments. Objects
        // of neither fragment kind are ignored.
        Activity activity = (Activity) getContext();
        if (frag instanceof Fragment) {
            androidx.fragment.app.FragmentTransaction transaction = ((FragmentActivity) activity)
                    .getSupportFragmentManager().beginTransaction().replace(id, (Fragment) frag, tag);
            if (addToBackStack) {
                // The back stack entry is named by the tag.
                transaction.addToBackStack(tag);
            }
            // commit() runs later on the main thread and throws if the activity's state is already
            // saved.
            transaction.commit();
        } else if (frag instanceof android.app.Fragment) {
            android.app.FragmentTransaction transaction = activity.getFragmentManager().beginTransaction()
                    .replace(id, (android.app.Fragment) frag, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }
}
