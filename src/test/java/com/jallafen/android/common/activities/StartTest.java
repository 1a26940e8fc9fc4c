/*
 * Drives the login screen under Robolectric against the server that ServerCase supplies. Each test
 * builds a SplashActivity, fills its email and password fields, clicks a button, then polls with
 * waitFor until a message or a started activity appears. The tests cover refusal of an empty
 * field, the server's login error, and sign-up followed by password recovery. The last test logs
 * in, enters MainActivity and clicks its drawer rows in turn to swap the content fragment. The
 * tests read User.currentUser() to tell whether a login took place.
 */
package com.jallafen.android.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.jallafen.android.common.R;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.fragments.userprof.ProfileFragment;
import com.jallafen.android.common.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerCase {

    /**
     * Builds and fully sets up a fresh SplashActivity, then types into its two fields; nothing is
     * sent until a button is clicked.
     */
    private SplashActivity splash(String email, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.email)).setText(email);
        ((EditText) splash.findViewById(R.id.password)).setText(password);
        return splash;
    }

    /**
     * The status label holds both the local validation alert and any text the server sends back.
     */
    private static String message(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        SplashActivity splash = splash("alex@example.com", "");
        splash.findViewById(R.id.login).performClick();
        // The alert comes from a string resource, and no current user is set, so the refusal
        // happens before any login.
        assertEquals(splash.getString(R.string.alert_empty_field), message(splash));
        assertNull(User.currentUser());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final SplashActivity splash = splash("alex@example.com", "wrong");
        splash.findViewById(R.id.login).performClick();
        // While a request runs, the label ends in an ellipsis and the lambda returns null, so only
        // the settled text is compared.
        assertEquals("Invalid email or password.", waitFor(() -> message(splash).endsWith("…") ? null : message(splash)));
        // A refused login starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signUpReachesMainAndPasswordResetShowsTheServersAnswer() throws Exception {
        final SplashActivity splash = splash("new@example.com", "secret123");
        splash.findViewById(R.id.register).performClick();
        // Sign-up counts as finished once any activity is started; the new account is then the
        // current user.
        waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals("new@example.com", User.currentUser().getEmail());

        // Logs out so that the second splash starts without a current user.
        User.logout();
        // Recovery needs only the email, so the password is left empty.
        final SplashActivity other = splash("nobody@example.com", "");
        other.findViewById(R.id.recover).performClick();
        // Waits for a non-empty answer that is no longer the in-progress text; its wording is not
        // checked.
        waitFor(() -> !message(other).endsWith("…") && !message(other).isEmpty());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void loginReachesTheDashboardAndTheDrawerOpensEachScreen() throws Exception {
        final SplashActivity splash = splash("alex@example.com", "password1");
        splash.findViewById(R.id.login).performClick();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alex@example.com", User.currentUser().getEmail());

        // Clears only the in-memory field, yet a splash built afterwards still goes straight to
        // MainActivity, so the session is found without this field.
        User.currentUser = null;
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Reuses the intent the splash started, so MainActivity gets the same extras.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(content(main) instanceof DashboardParentFragment);

        ListView menu = (ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView);
        Class<?>[] screens = {ProfileFragment.class, SettingsFragment.class, DebugFragment.class, DashboardParentFragment.class};
        // Rows pair by index with the screens array: rows 3, 4 and 5 open profile, settings and
        // debug, and row 1 returns to the dashboard.
        int[] rows = {3, 4, 5, 1};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(menu).performItemClick(rows[i]);
            final Class<?> screen = screens[i];
            // Each swap is polled for before the next row is clicked.
            waitFor(() -> screen.isInstance(content(main)));
        }
    }
}
