/*
 * Checks the session round trip against the test server. Logging in keeps the user, the web base
 * URL it brings and the user's settings. These survive clearing the in-memory current user.
 * User.logout then drops the user, its cached response and that URL.
 */
package com.jallafen.android.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Settings;

import org.junit.Test;

public class UserTest extends ServerCase {

    @Test
    public void loginStoresTheUserAndItsSettingsAndLogoutForgetsThem() throws Exception {
        UserSettingsCache.getSharedInstance().erase();
        logIn("alex@example.com", "password1");

        // User.currentUser() must rebuild the user from what login stored, since nothing is left
        // in memory.
        User.currentUser = null; // as after a fresh start
        assertEquals("alex@example.com", User.currentUser().getEmail());
        assertEquals(server.baseUrl() + "/pages", Settings.webBaseUrl());
        // The settings may not be cached when logIn returns, so the test polls for them rather
        // than reading them once.
        assertTrue(waitFor(() -> UserSettingsCache.getSharedInstance().getData()).isPush_notifications());

        String userUrl = Api.getInstance().urlWithPath("users/1", null);
        assertTrue(Cache.getInstance().contains(userUrl));
        User.logout();
        assertNull(User.currentUser());
        // Logout must evict the user's cached response as well as forget the user, or the next
        // user could read it.
        assertFalse(Cache.getInstance().contains(userUrl));
        assertEquals("http://localhost:8080/pages", Settings.webBaseUrl());
    }
}
