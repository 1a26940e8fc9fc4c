package com.jallafen.android.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.WebFragment;
import com.lorretor.android.util.StringUtils;

/**
 * Opens a link inside the app: a web page opens in a WebFragment when openWebPages is set, and any
 * other scheme (mailto:, tel:, ...) goes to the app that handles it. Returns whether the link was
 * handled.
 */
public class NavigationMediator {

    public static boolean navigate(final MainActivity activity, final String url, final boolean openWebPages) {
        // Nothing opens without an activity or a link.
        if (activity == null || StringUtils.stringNullOrEmpty(url)) {
            return false;
        }

        // Also matches https.
        if (url.startsWith("http")) {
            // Without openWebPages the caller (a WebFragment) loads the page itself.
            if (!openWebPages) {
                return false;
            }
            Bundle args = new Bundle();
            args.putString("Url", url);
            activity.getDrawerLayoutModule().replaceFragment(WebFragment.class, args, true, R.id.ContentView, activity.getString(R.string.tag_web));
            return true;
        }

        // With no app for the scheme the link is reported as not handled instead of crashing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * For an intent that MainActivity is handling in onCreate or onNewIntent: the link opens once
     * that activity is resumed, as its screens cannot change before.
     */
    public static boolean navigate(final Intent intent, final String url, final boolean openWebPages) {
        if (StringUtils.stringNullOrEmpty(url)) {
            return false;
        }

        final Application application = Application.getInstance();
        // The callback stays registered until a MainActivity resumes; other activities resuming
        // are ignored.
        application.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof MainActivity) {
                    // Unregistered before navigating, so a later resume does not open the link
                    // again.
                    application.unregisterActivityLifecycleCallbacks(this);
                    navigate((MainActivity) activity, url, openWebPages);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // True means the link is scheduled, not yet opened.
        return true;
    }
}
