/*
 * Edits the e-mail notification options, starting from the cached user settings. The adapter's
 * change listener raises isChanged, and that one flag decides what both Done and back do. Done
 * with no changes just goes back. With changes, and only when
 * canPerformActionWithLoggedInAndNetwork allows it, Done builds a 0/1 map, shows the loading
 * dialog and sends the map. On success the map becomes the new cached settings, the flag clears,
 * and the screen goes back. On failure the dialog is dismissed and an error dialog is shown.
 */
package com.jallafen.android.common.fragments.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.settings.EmailNotificationsAdapter;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.util.HashMap;

/**
 * Checklist of the e-mail notifications. Done sends the whole settings set, these options with the
 * stored push and vibrate flags, and keeps it in UserSettingsCache once the server accepts it;
 * leaving with changes asks to save.
 */
public class EmailNotificationsFragment extends AppFragment {

    private EmailNotificationsAdapter mAdapter;
    private LoadingDialog mDialog;
    /**
     * Set only by the adapter's change listener; cleared by a successful save or by answering "no"
     * in the leave prompt.
     */
    private boolean isChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_email_notifications;
        mTitle = getString(R.string.email_notifications);
        mDialog = new LoadingDialog(getMainActivity())
                .setMessage(getString(R.string.alert_update_settings))
                .setFinalMessage(getString(R.string.alert_updated_settings));
        // The adapter is built once, from the cache as it stands when the fragment is created.
        mAdapter = new EmailNotificationsAdapter(UserSettingsCache.getSharedInstance().getData());
        mAdapter.setOnChangeListener(new Runnable() {
            @Override
            public void run() {
                isChanged = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showBackCaret();
        getMainActivity().hideBottomBar();
    }

    @PIMethod
    private void setupListView(ListView listView) {
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The Done item is added only while the drawer is closed.
        if (!getMainActivity().isDrawerOpen()) {
            menu.add(Menu.NONE, R.id.done, Menu.NONE, getString(R.string.done))
                    .setIcon(R.drawable.ic_white_check)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    @PIMenuMethod
    private void onMenuItemClickDone() {
        // With nothing changed, Done leaves without sending a request.
        if (!isChanged) {
            getMainActivity().onBackPressed();
        }
        else if (canPerformActionWithLoggedInAndNetwork()) {
            UserSettingsObject stored = UserSettingsCache.getSharedInstance().getData();
            final HashMap<String, Integer> settings = new HashMap<String, Integer>();
            // Each option's key maps to 1 if selected and 0 if not. For example, three options
            // with two checked give two 1s and one 0.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                EmailNotificationObject option = mAdapter.getItem(i);
                settings.put(option.getKey(), option.isSelected() ? 1 : 0);
            }
            // The push and vibrate flags come from the cache as read at tap time, so the request
            // always carries the full settings set.
            settings.put("push_notifications", stored.isPush_notifications() ? 1 : 0);
            settings.put("vibrate_on_timer_expired", stored.isVibrate_on_timer_expired() ? 1 : 0);
            mDialog.show();
            UserRequest.updateUserSettings(new RequestReceiver<JSONObject, String>() {
                @Override
                public void onErrorReceived(String error) {
                    mDialog.dismissSuper();
                    // The callback can arrive after the fragment has lost its activity, so the
                    // error dialog is shown only while one is attached.
                    if (getMainActivity() != null) {
                        getMainActivity().getDialogModule().makeDialog(error, null);
                    }
                }

                @Override
                public void onObjectReceived(JSONObject object) {
                    // A reply that arrives but does not report success goes through
                    // onErrorReceived with a fixed message, so the dialog closes the same way as
                    // on an error.
                    if (UserResponseHelper.isSuccess(object)) {
                        JSONObject saved = new JSONObject();
                        saved.putAll(settings);
                        // The cache receives exactly the values that were sent.
                        UserSettingsCache.getSharedInstance().setData(new UserSettingsObject(saved));
                        mDialog.dismiss();
                        // Cleared before going back, so that if the back press reaches this
                        // fragment, onBackPressed returns false instead of asking again.
                        isChanged = false;
                        if (getMainActivity() != null) {
                            getMainActivity().onBackPressed();
                        }
                    }
                    else {
                        onErrorReceived(getString(R.string.alert_updating_email_notifications_failed));
                    }
                }
            }, settings);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the question is shown. Returning false
        // leaves the default back handling in place.
        if (isChanged) {
            getMainActivity().getDialogModule().makeQuestion(getString(R.string.alert_save_settings), getString(R.string.alert_save_settings_title),
                    getString(R.string.yes), getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" runs the same path as Done. If the login and network check
                            // fails, nothing happens and the screen stays.
                            onMenuItemClickDone();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is dropped first, so the back press that follows is not
                            // stopped by this method.
                            isChanged = false;
                            getMainActivity().onBackPressed();
                        }
                    });
            return true;
        }
        return false;
    }
}
