/*
 * Runs MainActivity against the test server to check notifications from end to end. This covers
 * the action-bar badge's unread count, and the popup list's order, read styling, tap-to-read,
 * pull-to-refresh and empty state. It also covers FCM pushes that post and open notifications, and
 * push-token registration and removal. Every test starts with startMain for a user whose server
 * data sets the expected counts. Because the app's requests finish asynchronously, results are
 * checked by polling with waitFor. State is read back from the server through api(), and tokens()
 * learns the token count from a DELETE of a token no one holds.
 */
package com.jallafen.android.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.views.notifications.NotificationBadgeView;
import com.jallafen.android.common.views.notifications.NotificationPopupListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NotificationsTest extends NotifyCase {

    // the action bar's badge text, "" while it is hidden, null before the action bar has it
    private static String badge(MainActivity main) {
        // The badge view is absent until the action bar has been built, which is why this can
        // return null.
        View badge = find(main.getWindow().getDecorView(), NotificationBadgeView.class, null);
        TextView count = badge == null ? null : (TextView) badge.findViewById(R.id.badgeImage);
        // Mapping a hidden count to "" lets tests wait for "no unread" separately from "badge not
        // there yet".
        return count == null ? null : count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static ListView openList(MainActivity main) {
        // Clicking the badge shows a NotificationPopupListView dialog, so the latest dialog is the
        // list just opened.
        find(main.getWindow().getDecorView(), NotificationBadgeView.class, null).performClick();
        return (ListView) ((NotificationPopupListView) ShadowDialog.getLatestDialog()).findViewById(R.id.listView);
    }

    private static int background(ListView list, int row) {
        // A fresh row view is built from the adapter, so its background shows the row's current
        // read state rather than a stale one.
        return ((ColorDrawable) list.getAdapter().getView(row, null, list).getBackground()).getColor();
    }

    @Test
    public void badgeCountsUnreadAndTheListShowsNewestFirstReadApartAndTapMarksRead() throws Exception {
        final MainActivity main = startMain("alex@example.com", "password1");
        // This user's data holds two notifications, one unread, so the badge settles on "1".
        waitFor(() -> "1".equals(badge(main)));
        ListView list = openList(main);
        assertEquals(2, list.getCount());
        NotificationObject first = (NotificationObject) list.getItemAtPosition(0);
        assertTrue(first.getTime() > ((NotificationObject) list.getItemAtPosition(1)).getTime());
        assertFalse(first.isRead());
        // Unread and read rows must differ in colour. Row 0 is the unread, newest one.
        assertNotEquals(background(list, 0), background(list, 1));

        // Tapping the unread row has three effects: the badge hides, both rows take the same read
        // colour, and the server's first notification becomes read.
        shadowOf(list).performItemClick(0);
        waitFor(() -> "".equals(badge(main)));
        assertEquals(background(list, 1), background(list, 0));
        assertTrue(((JSONArray) api("GET", "notifications")).getJSONObject(0).getBooleanValue("read"));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        final MainActivity main = startMain("casey@example.com", "password3");
        waitFor(() -> "1".equals(badge(main)));
        ListView list = openList(main);
        // Marking everything read over the range 0 to Long.MAX_VALUE, outside the app, leaves the
        // open list stale until it is refreshed.
        api("PUT", "notifications/read?from=0&to=" + Long.MAX_VALUE); // read elsewhere
        PullToRefreshLayout pull = (PullToRefreshLayout) ((View) list.getParent());
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 10: a touch at y 5, a small move to 60, a
        // long drag to 2000, then release. All four share one timestamp.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        // The badge clears only once the refresh has fetched the now-read list.
        waitFor(() -> "".equals(badge(main)));
        assertTrue(((NotificationObject) list.getItemAtPosition(0)).isRead());
    }

    @Test
    public void emptyListShowsItsText() throws Exception {
        final MainActivity main = startMain("taylor@example.com", "password2");
        waitFor(() -> "".equals(badge(main)));
        ListView list = openList(main);
        // With no notifications, the list is hidden and the dialog shows its empty text instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.noNotificationsText).getVisibility());
    }

    private int tokens() throws Exception {
        // a DELETE of a token that no one has answers how many the user has
        return ((JSONObject) api("DELETE", "push_tokens?token=none")).getIntValue("tokens");
    }

    private void push(String url, String message, String time) {
        // These extras stand for an FCM data message. The "type" extra is what groups pushes into
        // one stacked notification.
        Intent intent = new Intent().putExtra("url", url).putExtra("message", message).putExtra("title", "Focus").putExtra("type", "general");
        if (time != null) {
            intent.putExtra("time", time);
        }
        // Creating the service and calling startCommand with start id 1 hands it the intent as a
        // push delivery.
        Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification posted() {
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> all = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted, so a second push of the same type has to update
        // it rather than add another.
        assertEquals(1, all.size());
        return all.get(0);
    }

    // what the platform does on a tap: sends the PendingIntent, which starts MainActivity
    private static MainActivity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the activity through create, start and resume, so it handles the tap intent
        // as a real launch would.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void pushMessageOpensItsLinkAndMarksItReadAndStackedOnesOpenTheList() throws Exception {
        startMain("alex@example.com", "password1");
        // Waiting for the token keeps the push from arriving before the app has registered.
        waitFor(() -> tokens() == 1);
        // Sending the newest server notification's time with the push ties it to that
        // notification, which is later expected to turn read.
        String time = ((JSONArray) api("GET", "notifications")).getJSONObject(0).getString("time");
        final String url = server.baseUrl() + "/pages/recovery";
        push(url, "Rest well today.", time);
        Notification notification = posted();
        assertEquals("Rest well today.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is what MainActivity receives on a tap, so the type and time must
        // survive into it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("general", intent.getStringExtra("type"));
        assertEquals(time, intent.getStringExtra("time"));

        final MainActivity opened = tap(notification);
        // The test waits until the content fragment is a WebFragment and takes it from waitFor.
        WebFragment web = (WebFragment) waitFor(() -> content(opened) instanceof WebFragment ? content(opened) : null);
        assertEquals(url, shadowOf(find(web.getView(), WebView.class, null)).getLastLoadedUrl());
        // Opening a push's link must also mark the matching notification read on the server.
        waitFor(() -> ((JSONArray) api("GET", "notifications")).getJSONObject(0).getBooleanValue("read"));

        // two of a type are stacked in one notification, and a tap opens the list
        push(url, "One", null);
        push(url, "Two", null);
        // A stacked notification's number counts the pushes folded into it.
        assertEquals(2, posted().number);
        final MainActivity second = tap(posted());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationPopupListView);
        // A stacked tap must open the list dialog, not a web page for either push.
        assertFalse(content(second) instanceof WebFragment);
    }

    @Test
    public void aTokenRefusedWhileLoggedOutIsRegisteredAtTheNextLogin() throws Exception {
        // settings kept from an earlier session, and a new token while no one is logged in
        UserSettingsCache.getSharedInstance().setData(new UserSettingsObject(JSON.parseObject("{\"push_notifications\": 1}")));
        // No one is logged in yet, so registering this token cannot succeed now.
        Robolectric.buildService(FCMInstanceIDService.class).create().get().onNewToken("new");
        // A PushUtils log entry shows the registration attempt has run before the login starts.
        waitFor(() -> !ShadowLog.getLogsForTag("PushUtils").isEmpty()); // the registration has run
        startMain("alex@example.com", "password1");
        // The token kept from the refused attempt must be sent once the user logs in.
        waitFor(() -> tokens() == 1);
    }

    @Test
    public void pushTokenIsRegisteredAndTurningPushOffInSettingsDeregisters() throws Exception {
        final MainActivity main = startMain("alex@example.com", "password1");
        waitFor(() -> tokens() == 1);
        ListView menu = (ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView);
        // Row 4 of the side menu opens the settings screen.
        shadowOf(menu).performItemClick(4);
        waitFor(() -> content(main) instanceof SettingsFragment);
        // Push is on for this user, so the click switches it off. It takes effect only after Done
        // saves.
        find(main.findViewById(R.id.push_notifications), Switch.class, null).performClick();
        find(main.getWindow().getDecorView(), ActionMenuView.class, null).getMenu().performIdentifierAction(R.id.done, 0);
        // Saving with push off must delete the registered token on the server.
        waitFor(() -> tokens() == 0);
    }
}
