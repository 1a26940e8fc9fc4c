/*
 * Persists the user record under the file name userinfo through SingleObjectCache, and falls back
 * to a shared guest record when none is held. The static helpers read flags from whatever getData
 * returns, so with no stored user they report the guest's values.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.user.UserInfoObject;
import com.lorretor.android.util.StringUtils;

public class UserInfoCache extends SingleObjectCache<UserInfoObject> {

    private static UserInfoCache cache;

    public UserInfoCache() {
        super("userinfo");
    }

    public static UserInfoCache getSharedInstance() {
        if (cache == null) {
            cache = new UserInfoCache();
        }
        return cache;
    }


    //region guest user
    public static UserInfoObject guestObject;

    private static UserInfoObject setupGuest() {
        if (guestObject == null) guestObject = UserInfoObject.getGuest();
        return guestObject;
    }

    @Override
    public UserInfoObject getData() {
        // The guest is placed in memory only and not saved, so hasData turns true without a file
        // being written.
        if (mObject == null) mObject = setupGuest();
        return super.getData();
    }

    @Override
    public void setData(UserInfoObject object) {
        super.setData(object);
        if (object == null) return;
        if (Long.valueOf(object.getId()) < 1){

        }
    }

    //endregion

    public static boolean usesMetric(){
        UserInfoObject obj = getSharedInstance().getData();
        return obj != null && obj.isUses_metric();
    }

    public static boolean isPremium() {
        UserInfoObject obj = getSharedInstance().getData();
        return obj != null && obj.isPremium();
    }

    public static boolean isLoggedIn() {
        UserInfoObject obj = getSharedInstance().getData();
        // Needs a non-empty auth token and an email other than the literal GUEST.
        return obj != null && StringUtils.stringNotNullOrEmpty(obj.getAuth_token()) && !"GUEST".equals(obj.getEmail());
    }

}
