/*
 * Holds one lazily created settings cache: getSharedInstance builds it on the first call and
 * returns that same object on every later call.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.user.UserSettingsObject;

/**
 * The user's settings, in the file "usersettings" (filled by UserRequest.getUserSettings).
 */
public class UserSettingsCache extends SingleObjectCache<UserSettingsObject> {

    private static UserSettingsCache cache;

    public UserSettingsCache() {
        super("usersettings");
    }

    public static UserSettingsCache getSharedInstance() {
        if (cache == null) {
            cache = new UserSettingsCache();
        }
        return cache;
    }
}
