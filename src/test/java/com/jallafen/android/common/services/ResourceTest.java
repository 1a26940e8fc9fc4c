package com.jallafen.android.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.jallafen.android.common.ServerCase;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.utils.StaticPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceTest extends ServerCase {

    // lets the main looper's clock move on, for Resource's delayed steps
    private static boolean tick() {
        // Steps 20 ms. It always returns true, so it can lead an && in a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    // a fresh process: an earlier test's Resource may wait on steps that the looper reset dropped
    @Before
    public void freshResource() throws Exception {
        // Clears the singleton so the next getInstance builds a new Resource.
        Field instance = Resource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Api api() {
        return Api.getInstance();
    }

    @Test
    public void seedsThenCrawlsIntoTheCacheAndResumesAnInterruptedStage() throws Exception {
        BufferedReader seed = new BufferedReader(new InputStreamReader(Application.getInstance().getAssets().open("seed.txt")));
        // The seed's first line is a timestamp. Each later line holds a URL as its second
        // space-separated field.
        long seededAt = Long.parseLong(seed.readLine());
        List<String> seedUrls = new ArrayList<>();
        for (String line; (line = seed.readLine()) != null; ) {
            seedUrls.add(line.split(" ")[1]);
        }
        // the seed's URLs are what urlWithPath makes for the default base URL
        StaticPrefs.remove(Settings.SETTINGS_API_BASE_URL_KEY);
        String base = Settings.apiBaseUrl();
        for (String url : seedUrls) {
            // Each seed URL is the base URL, a "/" and a path, so stripping those must give the
            // same URL back.
            assertEquals(url, api().urlWithPath(url.substring(base.length() + 1), null));
        }
        // Only after that check is the app pointed at the stub server.
        Settings.setApiBaseUrl(server.baseUrl());

        logIn("alex@example.com", "password1"); // which runs Resource
        // Waits until the image stage has stored its timestamp.
        waitFor(() -> tick() && StaticPrefs.getLong(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP, 0L) > 0);
        // The stored seed time is the one on the seed file's first line.
        assertEquals(seededAt, (long) StaticPrefs.getLong(Resource.RESOURCE_SEEDED_TIMESTAMP_DELETEME, 0L));
        for (String url : seedUrls) {
            assertTrue(url, Cache.getInstance().contains(url));
        }
        // listings, and the details they lead to
        assertTrue(Cache.getInstance().contains(api().urlWithPath("muscle_groups", null)));
        assertTrue(Cache.getInstance().contains(api().urlWithPath("workout-plans/1", null)));
        assertTrue(Cache.getInstance().contains(api().urlWithPath("exercises/1", null)));

        // the user stage was cut off with one URL left: run() goes on with that list alone
        String userPlansUrl = api().urlWithPath("user_plans", UserPlansDataSource.apiParamsUserPlans());
        String groupUrl = api().urlWithPath("groups/2", null);
        // Removed so that a full rerun of the user stage would bring it back. Staying absent shows
        // only the stored list was fetched.
        Cache.getInstance().remove(userPlansUrl);
        // Kept, to show the resume leaves the account stage alone.
        Long accountLoadedAt = StaticPrefs.getLong(Resource.RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP, 0L);
        // and one URL whose server answers 404 with an HTML page: it is dropped
        HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gone.start();
        String goneUrl = "http://127.0.0.1:" + gone.getAddress().getPort() + "/gone";
        // The stored list the resumed stage works through: one good URL and one that fails.
        StaticPrefs.putJson(Resource.RESOURCE_URL_LIST, new JSONArray(Arrays.asList(groupUrl, goneUrl)));
        StaticPrefs.putString(Resource.RESOURCE_URL_LIST_TYPE, Resource.RESOURCE_URL_LIST_TYPE_USER_RESOURCES);
        // Cleared so that the later wait only passes once the image stage has run again.
        StaticPrefs.remove(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
        // a new process with the stored user: the app's start resumes the crawl
        freshResource();
        Application.getInstance().onCreate();
        // The list type cleared marks the resumed stage as finished.
        waitFor(() -> tick() && Cache.getInstance().contains(groupUrl) && StaticPrefs.getString(Resource.RESOURCE_URL_LIST_TYPE, null) == null);
        gone.stop(0);
        assertFalse(Cache.getInstance().contains(userPlansUrl));
        // Unchanged, so the account stage did not run again.
        assertEquals(accountLoadedAt, StaticPrefs.getLong(Resource.RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP, 0L));
        waitFor(() -> tick() && StaticPrefs.getLong(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP, 0L) > 0);

        // the account stage was cut off before the exercises listing: the image stage fails, and its retry runs
        Map<String, Object> summary = new HashMap<>();
        summary.put("summary", "true");
        summary.put("fetch_all", "true");
        // The same params that urlWithPath is given for the exercises listing, so this is the
        // cached key.
        Cache.getInstance().remove(api().urlWithPath("exercises", summary));
        StaticPrefs.putJson(Resource.RESOURCE_URL_LIST, new JSONArray(Collections.singletonList(groupUrl)));
        StaticPrefs.putString(Resource.RESOURCE_URL_LIST_TYPE, Resource.RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES);
        StaticPrefs.remove(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
        freshResource();
        Application.getInstance().onCreate();
        // Passes only once the retried image stage stores its timestamp.
        waitFor(() -> tick() && StaticPrefs.getLong(Resource.RESOURCE_IMAGE_RESOURCES_TIMESTAMP, 0L) > 0);
    }
}
