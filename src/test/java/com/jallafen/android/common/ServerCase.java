package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.calendar.CalendarCache;

import com.jallafen.android.common.models.User;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it, no stored
 * user, calendar days, user listeners or FileProvider paths kept from an earlier test; waitFor runs
 * the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Settings.setApiBaseUrl(server.baseUrl());
        // Cleared before each test so a login from an earlier test does not carry over; logIn sets
        // it again.
        User.currentUser = null;
        CalendarCache.clearMap();
        // the screens that earlier tests left resumed no longer hear of the user's changes
        Field messenger = Messenger.class.getDeclaredField("instance");
        messenger.setAccessible(true);
        messenger.set(null, null);
        // FileProvider keeps the paths of the first app it served; each test's app has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * What this test started in the background ends in it: its push tasks run to their end against
     * its own server and its pending requests are cancelled, so none answers into the next test's app.
     */
    @After
    public void stopServer() throws Exception {
        // An empty task on the serial executor ends only after every task queued before it. get()
        // therefore returns once the earlier push tasks are done, and fails the test after 15
        // seconds.
        FutureTask<Object> afterPushTasks = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterPushTasks);
        afterPushTasks.get(15, TimeUnit.SECONDS);
        if (AppRequest.getExecutor().getQueue() != null) {
            AppRequest.getExecutor().cancelRequests();
        }
        // Each client has its own dispatcher, so both are cancelled.
        Dispatcher[] api = {Api.getInstance().client.dispatcher(), Api.getInstance().patientClient.dispatcher()};
        for (Dispatcher calls : api) {
            calls.cancelAll();
        }
        // Both dispatchers share one 15-second budget, not 15 seconds each. A cancelled call is
        // still counted until its thread ends, so the wait follows the cancel.
        long end = System.currentTimeMillis() + 15000;
        for (Dispatcher calls : api) {
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        // The server stops last, once no call of this test can still reach it.
        server.stop();
    }

    /** Logs in through User.login (what SplashActivity calls) and waits until it is done. */
    public static void logIn(String email, String password) throws Exception {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        // The one-element array lets the callback hand its result out; waitFor returns once that
        // result is non-null.
        final Object[] done = {null};
        User.login(credentials).done(result -> done[0] = result);
        waitFor(() -> done[0]);
    }

    /**
     * Runs the main looper until the condition gives a non-null, non-false value; returns it. While
     * it waits, the looper's clock moves on, so delayed posts run too.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // This is a wall-clock deadline, while the looper's own clock moves 100 ms on each pass.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first lets a condition already met by pending posts return without moving the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Boolean.FALSE counts as not yet, so boolean conditions and nullable values work
            // alike; a true condition returns Boolean.TRUE.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives background threads time to deliver their answers between
            // passes.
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
