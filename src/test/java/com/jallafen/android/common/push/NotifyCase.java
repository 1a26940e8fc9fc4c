package com.jallafen.android.common.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Helpers of the notification, web page, debug and timer tests: log in through User.login, start
 * MainActivity as SplashActivity does, find views, let the app's clock run, and ask the stand-in
 * server what it holds.
 */
public abstract class NotifyCase extends ServerCase {

    /** The first view of the type under root (with that text, when text is given). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, root is cast to TextView, so the type must be TextView or a
        // subclass.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth-first, children in order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing under root matches.
        return null;
    }

    /** Taps the row or button that holds the text. */
    protected static void tap(View root, String text) {
        // The text must be under root, and some view at or above it must have a click listener.
        View view = find(root, TextView.class, text);
        // A label inside a row has no listener of its own, so the tap goes to the nearest parent
        // that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Lets the app's clock run on (for delayed work), the stand-in server answering meanwhile. It is
     * read as it goes, since each frame that a view schedules also moves it on.
     */
    protected static void elapse(long millis) throws InterruptedException {
        // The end is fixed once. The clock is read again each pass because idling and view frames
        // both move it, possibly past the step asked for.
        long end = SystemClock.uptimeMillis() + millis;
        for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
            // The clock moves in steps of at most 100 ms. For example, 250 ms runs as 100, 100 and
            // 50, or fewer steps if frames move the clock further.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(end - now, 100)));
            // A real sleep gives the server's thread time to answer between steps.
            Thread.sleep(5);
        }
    }

    /** A call to the stand-in server as the current user, e.g. to see what it stored. */
    protected Object api(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // Needs a logged-in user, whose token the server checks.
        c.setRequestProperty("API-TOKEN", User.currentUser().getAuthToken());
        try (InputStream in = c.getInputStream()) {
            // May return an object or an array, whichever the body holds.
            return JSON.parse(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
