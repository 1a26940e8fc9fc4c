/*
 * Checks how Api's cache policies choose between a cached copy of group 1 and the server's answer,
 * by calling Group.show after signing in. Each test may first seed the cache entry for the group's
 * URL with a "stale" name, then asserts which name comes back and what the cache holds afterwards.
 * show turns the done/fail callbacks into one returned value, the name or the failure, so every
 * assertion reads synchronously.
 */
package com.jallafen.android.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.models.Group;
import com.jallafen.android.common.services.Api.HTTPCachePolicy;

import org.junit.Before;
import org.junit.Test;

/** Api.get's cache policies, through Group.show against the stand-in server. */
public class ApiTest extends ServerCase {
    /**
     * Group 1's detail URL as urlWithPath builds it with no parameters; it is the cache key for
     * every read and write here.
     */
    private String url;

    @Before
    public void signIn() throws Exception {
        logIn("alex@example.com", "password1");
        url = Api.getInstance().urlWithPath("groups/1", null);
        // Each test starts with no entry for the URL, so a test that never calls cache sees a real
        // miss.
        Cache.getInstance().remove(url);
    }

    private void cache(String name) {
        // A minimal group body whose name marks the answer as coming from the cache.
        Cache.getInstance().putString(url, "{\"id\":1,\"name\":\"" + name + "\"}", null);
    }

    // the group's name, or the failure
    private static Object show(Object id, HTTPCachePolicy policy) throws Exception {
        // A one-element array so the callbacks can set it; it ends holding either the name String
        // or the failure.
        final Object[] outcome = {null};
        Group.show(id, null, policy).done(r -> outcome[0] = ((Group) ((Api.ApiResponse) r).getResult()).getName())
                .fail(e -> outcome[0] = e);
        return waitFor(() -> outcome[0]);
    }

    private Object cachedName() {
        return ((JSONObject) Cache.getInstance().getJson(url)).getString("name");
    }

    @Test
    public void freshComesFromTheServerAndIsCached() throws Exception {
        cache("stale");
        // PriorityFresh answers from the server despite the stale copy, and its answer replaces
        // the cached copy.
        assertEquals("Morning Runners", show(1, HTTPCachePolicy.PriorityFresh));
        assertEquals("Morning Runners", cachedName());
    }

    @Test
    public void cachedCopyComesFirst() throws Exception {
        cache("stale");
        assertEquals("stale", show(1, HTTPCachePolicy.Exclusive));
        // XOR leaves the cache as it was after a hit, while PriorityCache answers stale and the
        // cache later turns to the server's name.
        assertEquals("stale", show(1, HTTPCachePolicy.XOR));
        assertEquals("stale", cachedName());
        assertEquals("stale", show(1, HTTPCachePolicy.PriorityCache));
        waitFor(() -> cachedName().equals("Morning Runners"));
    }

    @Test
    public void serverDownFallsBackToTheCache() throws Exception {
        cache("stale");
        server.stop();
        // With the server down, PriorityFresh falls back to the stale copy; Ignore has no fallback
        // and fails.
        assertEquals("stale", show(1, HTTPCachePolicy.PriorityFresh));
        assertTrue(show(1, HTTPCachePolicy.Ignore) instanceof Exception);
    }

    @Test
    public void missGoesToTheServerOrFails() throws Exception {
        // On a miss, Exclusive fails, while XOR goes to the server: its error for group 9, group
        // 1's name for group 1, then cached.
        assertTrue(show(1, HTTPCachePolicy.Exclusive) instanceof Exception);
        assertEquals("groups 9 not found", ((Exception) show(9, HTTPCachePolicy.XOR)).getMessage());
        assertEquals("Morning Runners", show(1, HTTPCachePolicy.XOR));
        assertEquals("Morning Runners", cachedName());
    }
}
