/*
 * Checks how BadgeManager and the notification request keep server data in the local database for
 * a logged-in user. Badges are requested as a list and then looked up by id. A single badge
 * missing from the table is fetched on its own and then stored. Notifications are fetched once
 * while the server runs and again after it stops, and the second answer comes from the stored
 * rows.
 */
package com.jallafen.android.common.database;

import static org.junit.Assert.assertEquals;

import com.activeandroid.manager.SingleDBManager;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.objects.user.BadgeObject;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.requests.UserRequest;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The persistence stand-in (com.activeandroid) as BadgeManager and NotificationManager use it. */
public class PersistenceTest extends ServerCase {

    /**
     * Every test needs a logged-in session before it makes requests.
     */
    @Before
    public void logInAlex() throws Exception {
        logIn("alex@example.com", "password1");
    }

    @Test
    public void badgesAreStoredAndLookedUpByTheirId() throws Exception {
        BadgeManager badges = BadgeManager.getSharedInstance();
        // Empties the badge table so that the counts below reflect only this request.
        SingleDBManager.getSharedInstance().deleteAll(BadgeObject.class);
        // A one-slot array lets the lambda hand its result out to the polling check.
        final Object[] received = {null};
        badges.requestBadges(list -> received[0] = list);
        assertEquals(4, ((List<?>) waitFor(() -> received[0])).size());
        // The callback and the stored rows are checked separately: the rows are polled for after
        // the list has arrived.
        waitFor(() -> badges.getAll().size() == 4);
        assertEquals("Week Streak", badges.getObjectById(2L).getName());

        // a badge that is not stored is fetched from the server, stored, then handed on
        SingleDBManager.getSharedInstance().deleteAll(BadgeObject.class);
        final BadgeObject[] badge = {null};
        badges.fetchObject(found -> badge[0] = found, 3L);
        assertEquals("Heavy Lifter", waitFor(() -> badge[0]).getName());
        // The table was emptied before the fetch, so only the fetched badge is stored and the
        // count is one.
        assertEquals(1, badges.getAll().size());
    }

    @Test
    public void notificationsAreStoredNewestFirstAndServedOffline() throws Exception {
        final Object[] received = {null};
        UserRequest.getUserNotifications(list -> received[0] = list);
        assertEquals(2, ((List<?>) waitFor(() -> received[0])).size());

        // With the server stopped, the same two items can only come from what the first call
        // stored.
        server.stop();
        final List<NotificationObject>[] stored = new List[1];
        UserRequest.getUserNotifications(list -> stored[0] = list);
        waitFor(() -> stored[0]);
        assertEquals(2, stored[0].size());
        // Index 0 holds the newest notification.
        assertEquals("You earned the <b>Week Streak</b> badge!", stored[0].get(0).getString());
    }
}
