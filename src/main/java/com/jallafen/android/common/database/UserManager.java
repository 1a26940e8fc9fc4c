/*
 * Supplies user objects, either from the server or through the inherited fetch path, and can
 * gather several users by id. requestObject wraps the user info returned for one id.
 * fetchAllTaggedUsers starts one fetch per id, adds each result to a shared list and answers once
 * the list size equals the number of ids.
 */
package com.jallafen.android.common.database;

import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.manager.DBManager;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.jallafen.android.common.objects.search.UserObject;
import com.jallafen.android.common.objects.user.UserInfoObject;
import com.jallafen.android.common.requests.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class UserManager extends DBManager<UserObject> {

    /**
     * Shared instance, created lazily on first access.
     */
    private static UserManager manager;

    public static UserManager getSharedInstance() {
        if (manager == null) {
            manager = new UserManager();
        }
        return manager;
    }

    public UserManager() {
        super(UserObject.class);
    }

    @Override
    public void requestObject(final ObjectReceiver<UserObject> objectReceiver, Object... extras) {
        // Only the first extra is used, in its string form.
        UserRequest.getUserWithId(String.valueOf(extras[0]), new ObjectReceiver<UserInfoObject>() {
            @Override
            public void onObjectReceived(UserInfoObject userInfo) {
                UserObject userObject = new UserObject(userInfo);

                if(objectReceiver != null) {
                    objectReceiver.onObjectReceived(userObject);
                }
            }
        });
    }

    @Override
    public UserObject getObjectById(Object... uids) {
        return super.getObjectById(new String[] { "uid" }, uids);
    }

    public void fetchAllTaggedUsers(final CollectionReceiver<UserObject> userObjectCollectionReceiver, final List<Long> ids) {
        final ArrayList<UserObject> users = new ArrayList<UserObject>();

        // A null id list is answered at once, on the calling thread, with an empty list, so the
        // receiver must not be null here.
        if(ids == null) {
            userObjectCollectionReceiver.onCollectionReceived(users);
        } else {
            processOnBackground(new DBRequest(DBRequestInfo.create("fetch Tagged Users", DBRequest.PRIORITY_UI)) {
                public void run() {
                    // An empty but non-null list starts no fetch, so the receiver is never called.
                    // Duplicate ids are fetched separately, and each adds its own entry.
                    for (Long id : ids) {
                        UserManager.this.fetchObject(new ObjectReceiver<UserObject>() {
                            @Override
                            public void onObjectReceived(UserObject object) {
                                users.add(object);

                                // Results arrive in completion order, not id order; for ids [7, 3]
                                // the list may hold user 3 first. The check passes when the last
                                // outstanding fetch lands.
                                if (users.size() == ids.size()) {
                                    UserManager.this.processOnForeground(new Runnable() {
                                        @Override
                                        public void run() {
                                            userObjectCollectionReceiver.onCollectionReceived(users);
                                        }
                                    });
                                }
                            }
                        }, id);
                    }
                }
            });
        }
    }
}
