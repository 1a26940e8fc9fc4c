package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.calendar.CalendarCache;

import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it, no stored
 * user or calendar days kept from an earlier test; waitFor runs the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Settings.setApiBaseUrl(server.baseUrl());
        User.currentUser = null;
        CalendarCache.clearMap();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through User.login (what SplashActivity calls) and waits until it is done. */
    public static void logIn(String email, String password) throws Exception {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        final Object[] done = {null};
        User.login(credentials).done(result -> done[0] = result);
        waitFor(() -> done[0]);
    }

    /**
     * Runs the main looper until the condition gives a non-null, non-false value; returns it. While
     * it waits, the looper's clock moves on, so delayed posts run too.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Logs in, then starts MainActivity as SplashActivity does. */
    public static MainActivity startMain(String email, String password) throws Exception {
        logIn(email, password);
        return Robolectric.buildActivity(MainActivity.class, MainActivity.putDrawerExtras(new Intent())).setup().get();
    }

    /** The screen shown in MainActivity's content. */
    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.ContentView);
    }
}
