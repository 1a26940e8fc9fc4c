/*
 * Runs the settings screen: it edits a clone of the current user and a deep copy of the cached
 * user settings, then saves both. Switch handlers and the public setters change only these copies
 * and raise dirty flags. The flags decide whether Done, Back and resume save, and whether the
 * refresh runnables may reload the copies. A save first sends the user update and only then, if
 * push or vibrate changed, a settings request whose success writes the cache. Logout clears the
 * session, notifications, caches, database and request state, then restarts at the splash screen.
 */
package com.jallafen.android.common.fragments.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import androidx.core.app.NotificationManagerCompat;

import com.activeandroid.manager.DBManagerRuntime;
import com.activeandroid.manager.SingleDBManager;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.adapters.settings.EmailNotificationsAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.InProgressWorkoutFormCache;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.requests.WebViewRequestHelper;
import com.jallafen.android.common.responses.RequestReceiver;
import com.jallafen.android.common.responses.UserResponseHelper;
import com.jallafen.android.common.utils.BackgroundExecutor;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.TextSwitchView;
import com.jallafen.android.common.views.TwoTextView;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.widget.PressStateFrameLayout;
import com.lorretor.android.widgets.TypefacedTextView;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.apache.commons.lang3.SerializationUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class SettingsFragment extends AppFragment
{
    private static final String TAG = "SettingsFragment";
    /**
     * Shown for the whole save; closed by goBack on success or by dismissSuper on any failure
     * path.
     */
    private LoadingDialog mUpdateSettingsLoader;
    /**
     * Clone of the current user that the switches and setters edit; updateUserSettings submits it
     * whole as JSON.
     */
    private User currentUser;
    /**
     * Set by any edit, including the time zone and RunKeeper token setters; it makes Done and Back
     * save and stops the user refresh from replacing the clone. It is cleared only by goBack or by
     * declining to save.
     */
    private boolean isChanged = false;
    /**
     * Set only by the push and vibrate switches; it adds the second settings request to a save and
     * stops the settings refresh from replacing the copy.
     */
    private boolean isSettingsChanged = false;
    /**
     * Set by setRKId; the next onResume then saves without leaving the screen, and goBack clears
     * it.
     */
    private boolean isRKChanged = false;
    /**
     * Deep copy made with SerializationUtils, so edits stay off the cached object until a
     * successful save hands this object to the cache.
     */
    private UserSettingsObject  mTempSettingsObject;
    /**
     * After a save, this makes goBack re-check push registration.
     */
    private boolean isPushChanged = false;
    //Views
    @PIView
    private TextSwitchView pushNotifications;
    @PIView
    private TypefacedTextView runKeeperDescription;
    @PIView
    private PressStateFrameLayout runKeeperFrame;
    @PIView
    private TextSwitchView vibrateWhenRestTimerExpires;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout and title are set before anything else uses them, and both copies are taken here,
        // because the setup methods read them when the views are built.
        mLayout = R.layout.fragment_settings;
        mTitle = getString(R.string.menu_settings);
        mUpdateSettingsLoader = new LoadingDialog(getMainActivity())
                .setMessage(getString(R.string.alert_update_settings))
                .setFinalMessage(getString(R.string.alert_updated_settings));
        // Assumes a logged-in user; a null current user fails here.
        currentUser = User.currentUser().clone();
        mTempSettingsObject = SerializationUtils.clone(UserSettingsCache.getSharedInstance().getData());
        mUserInfoRunnable = new Runnable() {

            @Override
            public void run()
            {
                // Refreshes the user from the shared instance only when nothing was edited here,
                // so a background refresh never overwrites pending local changes. A logout leaves
                // no user to copy.
                if (!isChanged && User.currentUser() != null)
                {
                    currentUser = User.currentUser().clone();
                    if (getActivity() != null && runKeeperDescription != null)
                    {
                        setupRunKeeperDescription(runKeeperDescription);
                    }
                }
            }
        };
        mUserSettingsRunnable = new Runnable() {

            @Override
            public void run() {

                // Only push or vibrate edits block this reload; edits to the user alone do not.
                if(!isSettingsChanged){

                    mTempSettingsObject = SerializationUtils.clone(UserSettingsCache.getSharedInstance().getData());
                }
            }
        };
    }

    @Override
    public void onResume()
    {
        super.onResume();
        hideBackCaret();
        getMainActivity().hideBottomBar();
        // Back from the e-mail notifications screen, the cache holds the options saved there: the
        // copy takes them and keeps its own push and vibrate switches, so a later save does not undo them.
        UserSettingsObject stored = SerializationUtils.clone(UserSettingsCache.getSharedInstance().getData());
        // For example, if push was switched off here, then a round trip to e-mail notifications
        // and back leaves push off in the new copy.
        stored.setPush_notifications(mTempSettingsObject.isPush_notifications());
        stored.setVibrate_on_timer_expired(mTempSettingsObject.isVibrate_on_timer_expired());
        mTempSettingsObject = stored;
        // A RunKeeper id set while away is saved right away; false keeps this screen open after
        // the save.
        if (isRKChanged)
        {
            updateUserSettings(false);
        }

        // Reports a screen view to Tag Manager and leaves a Crashlytics breadcrumb on each resume.
        TagManager.getInstance(getContext()).getDataLayer()
                .pushEvent("screenView", DataLayer.mapOf("screenName", "SettingsFragment"));
        FirebaseCrashlytics.getInstance().log("SettingsFragment");
    }

    // AutoSetup Methods
    @PIMethod(id = R.id.time_zone)
    private void setupTimeZone(TwoTextView timeZoneTextView)
    {
        timeZoneTextView.setGravity(Gravity.LEFT);
        timeZoneTextView.setMainText(getString(R.string.time_zone));
        timeZoneTextView.setMainTextColor(getResources().getColor(android.R.color.black));
        // Shows the stored zone name, which setTimeZone already reduced to the part after ")".
        timeZoneTextView.setSubText(currentUser.getTimeZone());
        timeZoneTextView.setSubTextColor(getResources().getColor(R.color.subtext_gray));
    }

    @PIMethod
    // xml @ id
    private void setupUnits(TextSwitchView unitsTextSwitchView)
    {
        unitsTextSwitchView.setText(getString(R.string.metric));
        unitsTextSwitchView.setChecked(currentUser.getUsesMetric());
    }

    @PIMethod
    // xml @ id
    private void setupDisplayStats(TextSwitchView displayStatsSwitchView)
    {
        // Only a privacy level of exactly 1 shows as on; any other value shows as off.
        displayStatsSwitchView.setChecked(currentUser.getPrivacyLevel() == 1);
        displayStatsSwitchView.setText(getString(R.string.display_stats_publicly));
    }

    @PIMethod
    // xml @ id
    private void setupReceiveNewsletter(TextSwitchView receiveNewsletterTextSwitchView)
    {
        receiveNewsletterTextSwitchView.setChecked(currentUser.getReceiveNewsletter());
        receiveNewsletterTextSwitchView.setText(getString(R.string.receive_newsletter));
    }

    @PIMethod(id = R.id.vibrate_when_rest_timer_expires)
    private void setupVibrateWhenRestTimerExpires(TextSwitchView vibrateWhenRestTimerExpires)
    {
        vibrateWhenRestTimerExpires.setText(getString(R.string.vibrate_when_rest_timer_expires));
        // Push and vibrate read the settings copy, not the user clone, so their edits travel in
        // the separate settings request.
        vibrateWhenRestTimerExpires.setChecked(mTempSettingsObject.isVibrate_on_timer_expired());
    }
    @PIMethod(id = R.id.push_notifications)
    private void setupPushNotifications(TextSwitchView notifications)
    {
        notifications.setText(getString(R.string.settings_push_notifications));
        notifications.setChecked(mTempSettingsObject.isPush_notifications());
    }

    @PIMethod(id = R.id.run_keeper_frame)
    private void setupRunKeeperFrame(View rkFrame)
    {
        // Both RunKeeper views are hidden whatever the link state; later calls to
        // setupRunKeeperDescription just hide the description again.
        rkFrame.setVisibility(View.GONE);
    }

    @PIMethod(id = R.id.run_keeper_description)
    private void setupRunKeeperDescription(TypefacedTextView runKeeperDescription)
    {
        runKeeperDescription.setVisibility(View.GONE);
    }

    // PIMethod Click/Switch Change Methods
    @PIMethod
    private void onCheckedChangedUnits(Switch unitsSwitch, boolean checked)
    {
        // Raising isChanged makes Done and Back save this edit.
        currentUser.setUsesMetric(checked);
        isChanged = true;
    }

    @PIMethod
    private void onCheckedChangedDisplayStats(Switch displayStatsSwitch, boolean checked)
    {

        // Writes the value setupDisplayStats reads back: on gives 1, off gives 0.
        currentUser.setPrivacyLevel(checked
                ? 1L
                : 0L);
        isChanged = true;
    }

    @PIMethod
    private void onCheckedChangedReceiveNewsletter(Switch receiveNewsletterSwitch, boolean checked)
    {
        currentUser.setReceiveNewsletter(checked);
        isChanged = true;
    }
    @PIMethod(id = R.id.vibrate_when_rest_timer_expires)
    private void onCheckedChangedVibrateWhenRestTimerExpires(Switch vibrateSwitch, boolean checked){
        // Both flags are needed: isChanged for the save prompt, isSettingsChanged so the settings
        // request actually runs.
        mTempSettingsObject.setVibrate_on_timer_expired(checked);
        isChanged = true;
        this.isSettingsChanged = true;
    }
    @PIMethod
    private void onCheckedChangedPushNotifications(Switch pushSwitch, boolean checked){
        mTempSettingsObject.setPush_notifications(checked);
        isChanged = true;
        this.isSettingsChanged = true;
        // Also marks push so a successful save re-checks push registration.
        isPushChanged = true;
    }

    @PIMethod(id = R.id.run_keeper_frame)
    private void onClickRunKeeperFrame()
    {
        // An id of 0 means no linked account, so the web flow opens. Otherwise the link is cleared
        // and saved at once while this screen stays open.
        if (currentUser.getRkId() == 0)
        {
            replaceFragment(WebFragment.class, WebViewRequestHelper.RUN_KEEPER.getArguments(), true, getString(R.string.runkeeper));
        }
        else
        {
            currentUser.setRkId(0L);
            currentUser.setRkAccessToken("");
            updateUserSettings(false);
        }
    }

    @PIMethod(id = R.id.settings_email_notifications)
    private void onClickEmailNotifications()
    {
        // The e-mail screen works on the shared settings cache; onResume copies its result back
        // into mTempSettingsObject.
        replaceFragment(EmailNotificationsFragment.class, null, true, getString(R.string.tag_email_notifications));
    }

    @PIMethod(id = R.id.time_zone)
    private void onClickTimeZone()
    {
        Bundle bundle = new Bundle();
        // Hands the current zone to the picker under the "SelectedZone" key.
        bundle.putString("SelectedZone", currentUser.getTimeZone());
        replaceFragment(SelectTimeZoneFragment.class, bundle, true, getString(R.string.tag_select_time_zone));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // With the drawer open neither Logout nor Done is added.
        if (!getMainActivity().isDrawerOpen())
        {
            menu.add(Menu.NONE, R.id.logout, Menu.NONE, getString(R.string.logout))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            menu.add(Menu.NONE, R.id.done, Menu.NONE, getString(R.string.done))
                    .setIcon(R.drawable.ic_white_check)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            // Runs after both items are added, so both clicks reach the @PIMenuMethod handlers.
            PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
        }
    }

    @PIMenuMethod
    private void onMenuItemClickLogout()
    {
        getMainActivity().getDialogModule().makeQuestion(getString(R.string.logout_message), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The local session ends before the cleanup starts; the cleanup runs on a
                // background thread, so the activity change below does not wait for it.
                User.logout();
                NotificationManagerCompat.from(getContext()).cancelAll();
                if(AccessToken.getCurrentAccessToken() != null){
                    LoginManager.getInstance().logOut();
                }
                BackgroundExecutor.processOnBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        InProgressWorkoutFormCache.getSharedInstance().erase();
                        CalendarCache.clearMap();
                        // Notification rows are deleted before DBManagerRuntime.quit, which comes
                        // after all database work.
                        SingleDBManager.getSharedInstance().deleteAll(NotificationObject.class);
                        NotificationDataCache.getSharedInstance().delete();
                        DBManagerRuntime.quit();
                        AppRequest.getExecutor().cancelRequests();
                        // The queue exists only once the executor has sent a request.
                        if (AppRequest.getExecutor().getQueue() != null)
                            AppRequest.getExecutor().getQueue().getCache().clear();
                        FuzzyCookieMonster.clearCookies();
                        // The executor is cleared last because the lines above still use it.
                        AppRequest.clearExecutor();
                    }
                });



                // The result code is set before finish so it reaches the caller.
                getActivity().setResult(666);
                Intent intent = new Intent(getMainActivity(), SplashActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }, null);
    }

    @PIMenuMethod
    private void onMenuItemClickDone()
    {
        // Without edits Done just goes back; with edits it saves and goBack(true) leaves
        // afterwards.
        if (isChanged)
        {
            updateUserSettings(true);
        }
        else
        {
            getMainActivity().onBackPressed();
        }
    }

    // AppFragment Overrides
    @Override
    public boolean onBackPressed()
    {
        // Returning true holds back the navigation while the dialog is open. Yes saves and leaves
        // through goBack(true). No clears isChanged first, so the back press it sends passes
        // through here and returns false.
        if (isChanged)
        {
            getMainActivity().getDialogModule().makeQuestion(
                    getString(R.string.alert_save_settings),
                    getString(R.string.alert_save_settings_title),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            updateUserSettings(true);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            isChanged = false;
                            getMainActivity().onBackPressed();
                        }
                    }
            );
            return true;
        }
        else
        {
            return false;
        }
    }

    // Master UserRequest Call that saves all the information
    private void updateUserSettings(final boolean goBack)
    {
        // If this check fails, nothing is saved and the dirty flags stay set.
        if (canPerformActionWithLoggedInAndNetwork())
        {
            mUpdateSettingsLoader.show();
            JSONObject data = currentUser.submissionJson();
            // The settings request is sent only after the user update succeeds. If that request
            // then fails, the user part is already saved, but the flags stay set, so the next save
            // sends both again.
            User.update(currentUser.getUserId(), data)
                    .done(new DoneCallback()
                    {
                        @Override
                        public void onDone(Object result)
                        {
                            if(isSettingsChanged) {
                                EmailNotificationsAdapter mailAdapter = new EmailNotificationsAdapter(mTempSettingsObject);
                                HashMap<String, Integer> settings = new HashMap<>();
                                // Each e-mail option in the settings copy becomes key to 1 if
                                // selected, 0 if not.
                                for (int i = 0; i < mailAdapter.getCount(); i++){
                                    EmailNotificationObject emailNotificationObject = mailAdapter.getItem(i);
                                    settings.put(emailNotificationObject.getKey(), emailNotificationObject.isSelected() ? 1 : 0);
                                }
                                // Put after the adapter loop, so these two values win over any
                                // entry with the same key.
                                settings.put("push_notifications", mTempSettingsObject.isPush_notifications() ? 1 : 0);
                                settings.put("vibrate_on_timer_expired", mTempSettingsObject.isVibrate_on_timer_expired() ? 1 : 0);
                                UserRequest.updateUserSettings(new RequestReceiver<JSONObject, String>() {
                                    @Override
                                    public void onErrorReceived(String error) {
                                        mUpdateSettingsLoader.dismissSuper();
                                        if(getMainActivity() != null){
                                            getMainActivity().getDialogModule().makeDialog(error, null);
                                        }
                                    }

                                    @Override
                                    public void onObjectReceived(JSONObject object) {
                                        if(UserResponseHelper.isSuccess(object)){
                                            // The cache gets the edited copy only on a successful
                                            // response; goBack then clears the dirty flags.
                                            UserSettingsCache.getSharedInstance().setData(mTempSettingsObject);
                                            goBack(goBack);
                                        }
                                        else {
                                            mUpdateSettingsLoader.dismissSuper();
                                            if(getMainActivity() != null){
                                                getMainActivity().getDialogModule().makeDialog(Application.getResourceString(R.string.alert_updating_email_notifications_failed), null);
                                            }
                                        }
                                    }
                                }, settings);
                            }
                            else {
                                goBack(goBack);
                            }
                        }
                    })
                    .fail(new FailCallback()
                    {
                        @Override
                        public void onFail(Object error)
                        {
                            // Uses the exception's message when the failure is an Exception, else
                            // a fixed text.
                            if (error instanceof Exception)
                            {
                                errorSaving(((Exception) error).getMessage());
                            }
                            else
                            {
                                errorSaving("Updating Settings Failed");
                            }
                        }
                    });
        }
    }

    private void goBack(final boolean goBack)
    {
        // Only isChanged and isRKChanged are cleared here; isSettingsChanged and isPushChanged
        // keep their values.
        mUpdateSettingsLoader.dismiss();
        if(isPushChanged){
            PushUtils.checkPushRegistration();
        }
        isChanged = false;
        isRKChanged = false;
        // With isChanged already cleared, this fragment's onBackPressed returns false and does not
        // prompt again.
        if (goBack)
        {
            getMainActivity().onBackPressed();
        }
        else
        {
            if (runKeeperDescription != null){
                setupRunKeeperDescription(runKeeperDescription);
            }
        }
    }

    private void errorSaving(String message)
    {
        mUpdateSettingsLoader.dismissSuper();
        if(getMainActivity() != null){
            getMainActivity().getDialogModule().makeDialog(message, getString(R.string.alert_generic_error_title), null);
        }
    }

    // Setters
    public void setTimeZone(String timeZone)
    {
        isChanged = true;
        // Keeps the text after the first ")", trimmed: "(GMT+01:00) Europe/Berlin" gives
        // "Europe/Berlin". With no ")", indexOf gives -1, so the whole string is kept, trimmed.
        timeZone = timeZone.substring(timeZone.indexOf(")") + 1).trim();
        currentUser.setTimeZone(timeZone);
    }

    public void setRKAccessToken(String rkAccessToken)
    {
        // A token alone waits for Done or Back to save it; setRKId instead sets isRKChanged, so
        // the next resume saves at once.
        currentUser.setRkAccessToken(rkAccessToken);
        isChanged = true;
    }

    public void setRKId(int rkId)
    {
        // The int id is widened to long; 0 reads as "not linked" in onClickRunKeeperFrame.
        currentUser.setRkId((long) rkId);
        isRKChanged = true;
    }

}
