/*
 * Keeps the running Application in a static field set in onCreate, and the static resource getters
 * read through it. Those getters throw a NullPointerException if called before onCreate has run.
 * onCreate sets up process-wide services in a fixed order, starting with the time zone provider
 * property and ending with the connectivity receiver and the resource crawl.
 */
package com.jallafen.android.common.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.activeandroid.manager.DBManagerRuntime;
import com.jallafen.android.common.receivers.NetworkReceiver;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.FastDateTimeZoneProvider;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.lorretor.android.common.GlobalContext;

public class Application extends android.app.Application {

    private static Application instance;

    // FileUtils reads assets/db.dsl's timestamp only when this is set
    public static boolean useModifiedSince = false;

    public static Application getInstance() {
        return instance;
    }

    public static String getResourceString(int resId) {
        return instance.getResources().getString(resId);
    }

    public static int getColorForResource(int resId) {
        return instance.getResources().getColor(resId);
    }

    public static float getDimension(int resId) {
        return instance.getResources().getDimension(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code that runs during the setup below can already use the
        // static getters.
        instance = this;
        // Joda-Time reads this property when it first loads its zone provider, so it has to be set
        // before any DateTimeZone is used.
        System.setProperty("org.joda.time.DateTimeZone.Provider", FastDateTimeZoneProvider.class.getName());
        GlobalContext.initialize(this);
        DBManagerRuntime.initialize(this);
        FuzzyCookieMonster.getCookieManager();
        Alarm.getInstance(this);
        // Registered on the application for the life of the process; nothing here unregisters it.
        registerReceiver(NetworkReceiver.getSharedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // a stored user's background crawl resumes at start
        Resource.getInstance();
    }
}
