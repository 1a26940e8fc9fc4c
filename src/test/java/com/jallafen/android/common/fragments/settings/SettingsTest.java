/*
 * Robolectric tests for the settings screen, run against the server that ServerCase provides. Each
 * test begins with settings(), which clears the cached user settings, logs in through
 * ProfileTest.start, waits until the login has filled the settings cache again, and opens the
 * fifth drawer row. The tests then drive switches, sub-screens and dialogs, and check both the
 * in-memory User and the settings fetched back from the server. The screen and menu helpers are
 * borrowed from ProfileTest, so both files depend on the same drawer positions and action ids.
 */
package com.jallafen.android.common.fragments.settings;

import static com.jallafen.android.common.fragments.userprof.ProfileTest.menu;
import static com.jallafen.android.common.fragments.userprof.ProfileTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.fragments.userprof.ProfileTest;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ServerCase {

    /** Logs in (which fetches the user settings) and opens Settings from the drawer menu. */
    private static MainActivity settings() throws Exception {
        // Erasing first gives the hasData wait below its meaning: otherwise data left by an
        // earlier test would satisfy it before this login's own fetch arrives.
        UserSettingsCache.getSharedInstance().erase();
        MainActivity main = ProfileTest.start();
        waitFor(() -> UserSettingsCache.getSharedInstance().hasData());
        // Drawer row 4 is taken to be Settings; ProfileTest opens the profile with row 3, so
        // reordering the drawer breaks both files.
        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(4);
        // Blocks until the content fragment is a resumed SettingsFragment, so later findViewById
        // calls see this screen.
        screen(main, SettingsFragment.class);
        return main;
    }

    /**
     * Each settings row holds its own switcher child, and clicking it flips that value the way a
     * user's tap would.
     */
    private static void toggle(MainActivity main, int row) {
        main.findViewById(row).findViewById(R.id.switcher).performClick();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button posted, so the dialog's effects can be
        // seen as soon as click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search by key. A missing key throws AssertionError carrying the key, so the test
     * fails and names it instead of reading a default false.
     */
    private static boolean emailOption(UserSettingsObject settings, String key) {
        for (EmailNotificationObject option : settings.getEmailNotifications()) {
            if (option.getKey().equals(key)) {
                return option.isSelected();
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void settingsTimeZoneAndEmailOptionsAreSaved() throws Exception {
        MainActivity main = settings();
        // Each row is flipped exactly once from its fetched value, so the assertions further down
        // (metric on, privacy 0, newsletter, vibrate and push off) hold only for the starting
        // values the server returns.
        for (int row : new int[]{R.id.units, R.id.displayStats, R.id.receiveNewsletter, R.id.vibrate_when_rest_timer_expires, R.id.push_notifications}) {
            toggle(main, row);
        }

        main.findViewById(R.id.time_zone).performClick();
        screen(main, SelectTimeZoneFragment.class);
        ListView zones = (ListView) main.findViewById(R.id.listView);
        int berlin = 0;
        // Only the suffix is matched because the text before the zone name is not fixed. If no row
        // matches, getItem runs past the end of the adapter and the test errors.
        while (!zones.getAdapter().getItem(berlin).toString().endsWith(") Europe/Berlin")) {
            berlin++;
        }
        shadowOf(zones).performItemClick(berlin);
        screen(main, SettingsFragment.class);
        // The second child of the time zone row displays the chosen zone name.
        assertEquals("Europe/Berlin", ((TextView) ((ViewGroup) main.findViewById(R.id.time_zone)).getChildAt(1)).getText().toString());

        main.findViewById(R.id.settings_email_notifications).performClick();
        screen(main, EmailNotificationsFragment.class);
        ListView options = (ListView) main.findViewById(R.id.listView);
        // Only rows that are currently attached can be searched, so the loop waits until all four
        // email options are laid out.
        waitFor(() -> options.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            TextView label = (TextView) options.getChildAt(i).findViewById(R.id.text);
            // Only the "Trainer updates" row is flipped. Badges is left alone and is checked at
            // the end to confirm it stays selected.
            if (label.getText().toString().equals("Trainer updates")) {
                options.getChildAt(i).findViewById(R.id.switcher).performClick();
            }
        }
        // Done on the email screen returns to Settings, and the second Done saves Settings and
        // goes on to the dashboard.
        menu(main, R.id.done);
        screen(main, SettingsFragment.class);

        menu(main, R.id.done);
        screen(main, DashboardParentFragment.class);
        User user = User.currentUser();
        assertTrue(user.getUsesMetric());
        // After the displayStats toggle the user's privacy level is expected to be 0.
        assertEquals(0L, (long) user.getPrivacyLevel());
        assertFalse(user.getReceiveNewsletter());
        assertEquals("Europe/Berlin", user.getTimeZone());

        final boolean[] fetched = {false};
        // A one-element array lets the lambda set the flag. This fresh fetch reads what the server
        // stored instead of trusting the local copy.
        UserRequest.getUserSettings(() -> fetched[0] = true);
        waitFor(() -> fetched[0]);
        UserSettingsObject saved = UserSettingsCache.getSharedInstance().getData();
        assertFalse(saved.isVibrate_on_timer_expired());
        assertFalse(saved.isPush_notifications());
        assertTrue(emailOption(saved, "email_trainer_updates"));
        assertTrue(emailOption(saved, "email_badges"));
    }

    /**
     * Backing out with no edits must not ask anything, while backing out after edits asks and the
     * negative answer discards them.
     */
    @Test
    public void leavingAsksToSaveOnlyAfterAChange() throws Exception {
        MainActivity main = settings();
        main.onBackPressed();
        // Nothing has changed yet, so Back goes straight to the dashboard without a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen(main, DashboardParentFragment.class);

        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(4);
        screen(main, SettingsFragment.class);
        // The value before any edits is kept so the end of the test can show that discarding left
        // the cached settings as they were.
        boolean vibrate = UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired();
        // a background refresh of the user comes before the edits
        final boolean[] refreshed = {false};
        User.refreshCurrent().done(result -> refreshed[0] = true);
        waitFor(() -> refreshed[0]);
        // Idling runs the refresh's main-thread callbacks, so the edits are made on a screen that
        // has already seen the refreshed user.
        shadowOf(Looper.getMainLooper()).idle();
        toggle(main, R.id.units);
        toggle(main, R.id.vibrate_when_rest_timer_expires);
        main.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_save_settings), shadowOf(question).getMessage().toString());
        // the edits stay on the screen's copy of the user until saved
        assertFalse(User.currentUser().getUsesMetric());
        // The negative answer closes without saving, so neither User nor the cached settings
        // change.
        click(question, DialogInterface.BUTTON_NEGATIVE);
        screen(main, DashboardParentFragment.class);
        assertFalse(User.currentUser().getUsesMetric());
        assertEquals(vibrate, UserSettingsCache.getSharedInstance().getData().isVibrate_on_timer_expired());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndReturnsToTheLoginForm() throws Exception {
        MainActivity main = settings();
        // The URL is built while a user id still exists, because after logout there is no current
        // user to read it from.
        String userUrl = Api.getInstance().urlWithPath("users/" + User.currentUser().getUserId(), null);
        menu(main, R.id.logout);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.logout_message), shadowOf(question).getMessage().toString());
        // The positive button confirms the logout.
        click(question, DialogInterface.BUTTON_POSITIVE);

        assertNull(User.currentUser());
        // The user's JSON is also removed from the response cache, not only from memory.
        assertNull(Cache.getInstance().getJson(userUrl));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // A second null read shows that exactly one activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // The splash screen shows the login form's email field and login button because nobody is
        // signed in any more.
        assertTrue(splash.findViewById(R.id.email).isShown());
        assertTrue(splash.findViewById(R.id.login).isShown());
    }
}
