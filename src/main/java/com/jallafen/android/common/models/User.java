/*
 * Models an app user built from server JSON and manages the signed-in user's session. The
 * constructor reads snake_case keys into fields that keep non-null defaults when a key is absent.
 * The static methods wrap REST calls (list, fetch, update, sign-in, sign-up, trial start, password
 * recovery) in jdeferred promises that settle from Api callbacks. Session state is held in two
 * places kept in step: the static currentUser field and the raw JSON in StaticPrefs under
 * SERVICES_USER_CURRENT_KEY. Login, register, update, refresh, trial and logout each change both
 * and then trigger SERVICES_USER_DATA_CHANGED on Messenger, while currentUser() lazily restores
 * the field from storage without triggering.
 */
package com.jallafen.android.common.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserInfoCache;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.StaticPrefs;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

/**
 * Serializable is what lets clone() deep-copy through object streams, so every field type must
 * stay serializable, including the inner UserRepMax lists and Joda DateTime values.
 */
public class User implements Serializable {

    private static final String TAG = "User";

    // current user memory cache
    public static User currentUser = null;

    /**
     * Event name triggered on Messenger after login, register, an update of the current user, a
     * successful trial start, refreshCurrent() and logout, so listeners know to reread
     * currentUser().
     */
    public static final String SERVICES_USER_DATA_CHANGED = "services::user::data::changed";
    /**
     * StaticPrefs key holding the raw JSON of the signed-in user; currentUser() rebuilds the
     * object from it, the session methods overwrite it, and logout() removes it.
     */
    public static final String SERVICES_USER_CURRENT_KEY = "services::user::current";
    /**
     * StaticPrefs boolean set to true by login() when its params carry a non-empty fb_auth_token,
     * set to false by register(), and removed by logout().
     */
    public static final String SERVICES_USER_CURRENT_FACEBOOK_KEY = "services::user::current::facebook";

    // properties
    protected Long userId = 0L;
    /**
     * Every field starts at a non-null default (0, 0.0, empty string, empty list, false or the
     * epoch), and the constructor overwrites a field only when the JSON value is non-null, so
     * getters return defaults for absent keys; setters can still store null.
     */
    protected Long lastBadgeId = 0L;
    protected Long gymId = 0L;
    protected Long rkId = 0L;
    protected Long level = 0L;
    protected Long privacyLevel = 0L;
    protected Long pointsUntilNextLevel = 0L;
    protected Long rank = 0L;
    protected Long points = 0L;
    protected Long numWorkouts = 0L;
    protected Long totalWeight = 0L;
    protected Long totalCardio = 0L;
    protected Long totalCalories = 0L;
    protected Long weight = 0L;
    protected Long height = 0L;
    protected Float levelCompletion = 0.0f;
    protected String firstName = "";
    protected String lastName = "";
    protected String nickname = "";
    protected String email = "";
    protected String authToken = "";
    protected String gender = "";
    protected String zipCode = "";
    protected String aboutMe = "";
    protected String imageUrl = "";
    protected String apiBaseUrl = "";
    protected String webBaseUrl = "";
    protected String timeZone = "";
    protected String rkAccessToken = "";
    /**
     * Never empty right after construction, because the constructor appends the default trainer id
     * when the JSON gives none.
     */
    protected List<Long> trainerIds = new ArrayList<Long>();
    protected List<Long> badges = new ArrayList<Long>();
    protected List<User.UserRepMax> repMaxes = new ArrayList<User.UserRepMax>();
    protected Boolean isTrainer = false;
    protected Boolean isPremium = false;
    protected Boolean usesMetric = false;
    protected Boolean receiveNewsletter = false;
    /**
     * The epoch (DateTime(0)) stands for "not supplied"; submissionJson() sends it back as
     * birthdate 0.
     */
    protected DateTime birthdate = new DateTime(0);
    protected DateTime createdAt = new DateTime(0);
    protected DateTime updatedAt = new DateTime(0);

    // rep max record
    public class UserRepMax implements Serializable {
        /**
         * UserRepMax is a non-static inner class, so each instance holds a reference to its
         * enclosing User and is written together with it when clone() serializes the object.
         */
        protected Long exerciseId = 0L;
        protected Long reps = 0L;
        protected Long weight = 0L;

        /**
         * Reads exercise_id, reps and weight; a missing or JSON-null key leaves that field at 0.
         */
        public UserRepMax(JSONObject jsonObject) {
            // fastjson getLong returns null for an absent key or a JSON null, which is why each
            // value is tested before it is assigned.
            if (jsonObject.getLong("exercise_id") != null) this.exerciseId = jsonObject.getLong("exercise_id");
            if (jsonObject.getLong("reps") != null) this.reps = jsonObject.getLong("reps");
            if (jsonObject.getLong("weight") != null) this.weight = jsonObject.getLong("weight");
        }

        // accessors
        public Long getExerciseId() { return this.exerciseId; }
        public Long getReps() { return this.reps; }
        public Long getWeight() { return this.weight; }
    }

    // constructor
    public User(JSONObject jsonObject) {
        // id
        if (jsonObject.getLong("id") != null) this.userId = jsonObject.getLong("id");
        // Each key is read twice, once for the null test and once for the assignment. For example,
        // {"id":7} with no last_badge_id sets userId to 7 and keeps lastBadgeId at 0.
        if (jsonObject.getLong("last_badge_id") != null) this.lastBadgeId = jsonObject.getLong("last_badge_id");
        if (jsonObject.getLong("gym_id") != null) this.gymId = jsonObject.getLong("gym_id");
        if (jsonObject.getLong("rk_id") != null) this.rkId = jsonObject.getLong("rk_id");
        if (jsonObject.getLong("privacy_level") != null) this.privacyLevel = jsonObject.getLong("privacy_level");
        if (jsonObject.getLong("level") != null) this.level = jsonObject.getLong("level");
        if (jsonObject.getLong("points_until_next_level") != null) this.pointsUntilNextLevel = jsonObject.getLong("points_until_next_level");
        if (jsonObject.getLong("rank") != null) this.rank = jsonObject.getLong("rank");
        if (jsonObject.getLong("points") != null) this.points = jsonObject.getLong("points");
        if (jsonObject.getLong("num_workouts") != null) this.numWorkouts = jsonObject.getLong("num_workouts");
        if (jsonObject.getLong("total_weight") != null) this.totalWeight = jsonObject.getLong("total_weight");
        if (jsonObject.getLong("total_cardio") != null) this.totalCardio = jsonObject.getLong("total_cardio");
        if (jsonObject.getLong("total_calories") != null) this.totalCalories = jsonObject.getLong("total_calories");
        if (jsonObject.getLong("weight") != null) this.weight = jsonObject.getLong("weight");
        if (jsonObject.getLong("height") != null) this.height = jsonObject.getLong("height");
        if (jsonObject.getFloat("level_completion") != null) this.levelCompletion = jsonObject.getFloat("level_completion");
        if (jsonObject.getString("first_name") != null) this.firstName = jsonObject.getString("first_name");
        if (jsonObject.getString("last_name") != null) this.lastName = jsonObject.getString("last_name");
        if (jsonObject.getString("nickname") != null) this.nickname = jsonObject.getString("nickname");
        if (jsonObject.getString("email") != null) this.email = jsonObject.getString("email");
        if (jsonObject.getString("auth_token") != null) this.authToken = jsonObject.getString("auth_token");
        if (jsonObject.getString("gender") != null) this.gender = jsonObject.getString("gender");
        if (jsonObject.getString("zip_code") != null) this.zipCode = jsonObject.getString("zip_code");
        if (jsonObject.getString("about_me") != null) this.aboutMe = jsonObject.getString("about_me");
        // The server key profile_image feeds imageUrl; the names differ.
        if (jsonObject.getString("profile_image") != null) this.imageUrl = jsonObject.getString("profile_image");
        if (jsonObject.getString("api_base_url") != null) this.apiBaseUrl = jsonObject.getString("api_base_url");
        if (jsonObject.getString("web_base_url") != null) this.webBaseUrl = jsonObject.getString("web_base_url");
        if (jsonObject.getString("time_zone") != null) this.timeZone = jsonObject.getString("time_zone");
        if (jsonObject.getString("rk_access_token") != null) this.rkAccessToken = jsonObject.getString("rk_access_token");

        // trainer ids
        if (jsonObject.getJSONArray("trainer_ids") != null) {
            // Ids are appended in array order to the initially empty list; a JSON null element
            // would be appended as null.
            JSONArray jsonArray = jsonObject.getJSONArray("trainer_ids");
            for (int i = 0; i < jsonArray.size(); i++) {
                Long trainerId = jsonArray.getLong(i);
                this.trainerIds.add(trainerId);
            }
        }

        // badges
        if (jsonObject.getJSONArray("badges") != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("badges");
            for (int i = 0; i < jsonArray.size(); i++) {
                Long badgeId = jsonArray.getLong(i);
                this.badges.add(badgeId);
            }
        }

        // rep maxes
        if (jsonObject.get("rep_maxes") != null) {
            // Presence is tested with get(), so any non-null value enters this branch, and each
            // element is then read as an object. The list is replaced rather than appended to.
            this.repMaxes = new ArrayList<User.UserRepMax>();
            JSONArray jsonArray = jsonObject.getJSONArray("rep_maxes");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject repMaxObj = jsonArray.getJSONObject(i);
                User.UserRepMax userRepMax = new User.UserRepMax(repMaxObj);
                this.repMaxes.add(userRepMax);
            }
        }

        // bools
        if (jsonObject.getBoolean("is_trainer") != null) this.isTrainer = jsonObject.getBoolean("is_trainer");
        // The server key premium feeds isPremium, and trial() patches the same key in the stored
        // JSON.
        if (jsonObject.getBoolean("premium") != null) this.isPremium = jsonObject.getBoolean("premium");
        if (jsonObject.getBoolean("uses_metric") != null) this.usesMetric = jsonObject.getBoolean("uses_metric");
        if (jsonObject.getBoolean("receive_newsletter") != null) this.receiveNewsletter = jsonObject.getBoolean("receive_newsletter");

        // dates
        if (jsonObject.getLong("birthdate") != null) {
            // The server sends Unix seconds and Joda expects milliseconds, so 1500 becomes
            // DateTime(1500000), which is 25 minutes after the epoch.
            Long ts = jsonObject.getLong("birthdate");
            if (ts != null) this.birthdate = new DateTime(ts * 1000);
        }
        if (jsonObject.getLong("created_at") != null) {
            Long ts = jsonObject.getLong("created_at");
            if (ts != null) this.createdAt = new DateTime(ts * 1000);
        }
        if (jsonObject.getLong("updated_at") != null) {
            Long ts = jsonObject.getLong("updated_at");
            if (ts != null) this.updatedAt = new DateTime(ts * 1000);
        }

        // add default trainer if needed
        if (this.trainerIds.size() < 1) {
            // A missing or empty trainer_ids array leaves the user with the resource-defined
            // default trainer. hasAssignedTrainer() depends on this to tell "only the default"
            // apart from a real assignment.
            Long trainerId = this.defaultTrainerId();
            this.trainerIds.add(trainerId);
        }
    }

    // accessors
    public Long getUserId() { return this.userId; }
    /**
     * Getters hand out the field objects themselves; the list getters return the live lists, so a
     * caller that edits one changes this User.
     */
    public Long getLastBadgeId() { return this.lastBadgeId; }
    public Long getGymId() { return this.gymId; }
    public Long getRkId() { return this.rkId; }
    public Long getPrivacyLevel() { return this.privacyLevel; }
    public Long getRank() { return this.rank; }
    public Long getPoints() { return this.points; }
    public Long getNumWorkouts() { return this.numWorkouts; }
    public Long getTotalWeight() { return this.totalWeight; }
    public Long getTotalCardio() { return this.totalCardio; }
    public Long getTotalCalories() { return this.totalCalories; }
    public Long getWeight() { return this.weight; }
    public Long getHeight() { return this.height; }
    public Long getLevel() { return this.level; }
    public Long getPointsUntilNextLevel() { return this.pointsUntilNextLevel; }
    public Float getLevelCompletion() { return this.levelCompletion; }
    public String getAuthToken() { return this.authToken; }
    public String getFirstName() { return this.firstName; }
    public String getLastName() { return this.lastName; }
    public String getEmail() { return this.email; }
    public String getNickname() { return this.nickname; }
    public String getGender() { return this.gender; }
    public String getZipCode() { return this.zipCode; }
    public String getAboutMe() { return this.aboutMe; }
    public String getImageUrl() { return this.imageUrl; }
    public String getApiBaseUrl() { return this.apiBaseUrl; }
    public String getWebBaseUrl() { return this.webBaseUrl; }
    public String getTimeZone() { return this.timeZone; }
    public String getRkAccessToken() { return this.rkAccessToken; }
    public List<Long> getTrainerIds() { return this.trainerIds; }
    public List<Long> getBadges() { return this.badges; }
    public List<User.UserRepMax> getRepMaxes() { return this.repMaxes; }
    public Boolean getIsTrainer() { return this.isTrainer; }
    public Boolean getIsPremium() { return this.isPremium; }
    public Boolean getUsesMetric() { return this.usesMetric; }
    public Boolean getReceiveNewsletter() { return this.receiveNewsletter; }
    public DateTime getBirthdate() { return this.birthdate; }
    public DateTime getCreatedAt() { return this.createdAt; }
    public DateTime getUpdatedAt() { return this.updatedAt; }
    /**
     * Setters change only this object. submissionJson() reads these same fields, and nothing in
     * this class sends them to the server by itself.
     */
    public void setFirstName(String aFirstName) { this.firstName = aFirstName; }
    public void setLastName(String aLastName) { this.lastName = aLastName; }
    public void setNickname(String aNickname) { this.nickname = aNickname; }
    public void setRkId(Long aRkId) { this.rkId = aRkId; }
    public void setPrivacyLevel(Long aPrivacyLevel) { this.privacyLevel = aPrivacyLevel; }
    public void setGender(String aGender) { this.gender = aGender; }
    public void setZipCode(String aZipCode) { this.zipCode = aZipCode; }
    public void setAboutMe(String aAboutMe) { this.aboutMe = aAboutMe; }
    public void setTimeZone(String aTimeZone) { this.timeZone = aTimeZone; }
    public void setRkAccessToken(String aRkAccessToken) { this.rkAccessToken = aRkAccessToken; }
    public void setUsesMetric(Boolean aUsesMetric) { this.usesMetric = aUsesMetric; }
    public void setReceiveNewsletter(Boolean aReceiveNewsletter) { this.receiveNewsletter = aReceiveNewsletter; }
    public void setBirthdate(DateTime aBirthdate) { this.birthdate = aBirthdate; }

    // display name
    public String getDisplayName() {
        // Joins first and last name with one space, and falls back to the nickname only when both
        // are empty. For example, "Ann"/"Lee" gives "Ann Lee", "Ann"/"" gives "Ann", and ""/""
        // with nickname "ak" gives "ak".
        String result = "";

        if (this.firstName.length() > 0) {
            result += this.firstName;
        }

        // The separator is added only when a first name is already in result and a last name
        // follows, so no stray leading or trailing space appears.
        if (result.length() > 0 && this.lastName.length() > 0) {
            result += " ";
        }

        if (this.lastName.length() > 0) {
            result += this.lastName;
        }

        if (result.length() < 1 && this.nickname != null && this.nickname.length() > 0) {
            result = this.nickname;
        }

        return result;
    }

    // initials
    public String initials() {
        // Splits the display name on whitespace runs and takes the first letter of the first and
        // last words, upper-cased. For example, "ann lee smith" gives "AS".
        String displayName = this.getDisplayName();
        String[] nameParts = displayName.split("\\s+");

        // "".split returns a single empty string, so a blank display name returns "" here. A
        // display name that starts with whitespace also yields an empty first part and returns "".
        if (nameParts.length == 0 || nameParts[0].length() == 0) {
            return "";
        }

        String firstInitial = nameParts[0].substring(0, 1).toUpperCase();
        String lastInitial = nameParts[nameParts.length - 1].substring(0, 1).toUpperCase();

        // A one-word name such as "Ann" gives just "A" rather than "AA".
        if (nameParts.length == 1) {
            return firstInitial;
        }

        return firstInitial + lastInitial;
    }

    // has assigned trainer
    public Boolean hasAssignedTrainer() {
        // The list can be empty only if a caller cleared it through getTrainerIds(), since the
        // constructor always leaves at least one id.
        if (this.trainerIds.size() < 1) return false;

        Long trainerId = this.defaultTrainerId();

        // A list holding exactly the default id counts as unassigned. For example, with default 5,
        // [5] gives false, while [5, 12] and [12] give true.
        if (this.trainerIds.size() == 1 && this.trainerIds.get(0).equals(trainerId)) return false;

        return true;
    }

    // default trainer id
    private Long defaultTrainerId() {
        // Reads the integer resource R.integer.default_trainer_id through the Application
        // singleton's resources and boxes it as a Long, so every User construction without trainer
        // ids touches app resources.
        int defaultTrainerId = Application.getInstance().getResources().getInteger(R.integer.default_trainer_id);
        return new Long(defaultTrainerId);
    }

    // is private
    public Boolean isPrivate() { return (this.privacyLevel == 0); }

    // index
    public static Promise index(Map<String, Object> params, final Api.HTTPCachePolicy cachePolicy) {
        // Each static API method creates a Deferred, gives Api a callback that rejects with the
        // Throwable or resolves with the ApiResponse, and returns the promise at once, before the
        // request completes.
        final Deferred deferred = new DeferredObject();
        // GET on the users collection; params go to Api exactly as given, including null, unlike
        // show() which substitutes an empty map.
        String url = Api.getInstance().urlWithPath("users", null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                } else {
                    // The body must be a JSON array. Each element becomes a User via
                    // Api.jsonArrayToList, and the list is stored as the response result, so
                    // callers read it from getResult().
                    JSONArray jsonArray = (JSONArray)apiResponse.getJson();
                    apiResponse.setResult(Api.jsonArrayToList(jsonArray, User.class));
                    deferred.resolve(apiResponse);
                }
            }
        });

        return deferred.promise();
    }

    // show
    public static Promise show(final Object id, Map<String, Object> params, final Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();

        // params
        if (params == null) {
            // A null params map is replaced with an empty one before the request is made.
            params = new HashMap<String, Object>();
        }

        // id is an Object and is concatenated as text, so a Long 42 or a String "42" both produce
        // the path users/42.
        String url = Api.getInstance().urlWithPath("users/" + id, null);
        Api.getInstance().get(url, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                } else {
                    JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                    // The body must be a single JSON object; the parsed User becomes the response
                    // result.
                    apiResponse.setResult(new User(jsonObject));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    // update
    public static Promise update(final Long userId, Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        String url = Api.getInstance().urlWithPath("users/" + userId, null);
        // PUT with the caller's params. The PUT response body is not used; the promise settles
        // only after the follow-up fetch below.
        Api.getInstance().put(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                } else {
                    // Re-fetches the user with the Ignore cache policy, and that fetch's response
                    // is what the promise resolves with, so getResult() holds the re-read User.
                    User.show(userId, null, Api.HTTPCachePolicy.Ignore).then(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // Only when the updated id equals the current user's id (compared as
                            // int values) are the stored JSON and the in-memory currentUser
                            // replaced, before listeners are notified.
                            if (userId.intValue() == User.currentUser.userId.intValue()) {
                                Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                                JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, jsonObject);
                                User.currentUser = (User) apiResponse.getResult();
                                Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);
                            }
                            deferred.resolve(result);
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            // A failed re-fetch rejects the whole update even though the PUT
                            // itself succeeded.
                            deferred.reject(result);
                        }
                    });
                }
            }
        });
        return deferred.promise();
    }

    // update with image
    public static Promise update(final Long userId, Bitmap bitmap) {
        final Deferred deferred = new DeferredObject();

        // The bitmap is encoded as PNG; for that lossless format Android ignores the quality
        // argument of 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // Multipart form with a single part named user[profile_image], file name profile.png,
        // content type image/png.
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), bytes);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user[profile_image]", "profile.png", imageBody)
                .build();

        String url = Api.getInstance().urlWithPath("users/" + userId, null);
        // The request is built by hand and sent through Api.request because the body is multipart
        // rather than a params map for Api.put.
        Request request = new Request.Builder().url(url).put(body).build();
        Api.getInstance().request(request, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                } else {
                    // From here the flow matches the params-based update: re-fetch, then sync the
                    // session only when this is the current user.
                    User.show(userId, null, Api.HTTPCachePolicy.Ignore).then(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            if (userId.intValue() == User.currentUser.userId.intValue()) {
                                Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                                JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, jsonObject);
                                User.currentUser = (User) apiResponse.getResult();
                                Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);
                            }
                            deferred.resolve(result);
                        }
                    }).fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            deferred.reject(result);
                        }
                    });
                }
            }
        });

        return deferred.promise();
    }

    // login
    public static Promise login(final Map<String, Object> params) {
        // The promise is taken before the request starts; it is the same object the Deferred later
        // settles.
        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/sign_in", null);
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                    return;
                    
                }

                JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                // currentUser is set from the sign-in body at once, so it holds that data while
                // the full profile fetch runs. Only the fetched profile is written to StaticPrefs.
                User.currentUser = new User(jsonObject);

                // The id comes from the sign-in body, and the profile is fetched with the Ignore
                // cache policy.
                User.show(jsonObject.getLong("id"), null, Api.HTTPCachePolicy.Ignore).done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                        String fbToken = (String) params.get("fb_auth_token");
                        // Facebook sign-in is detected only by a non-empty fb_auth_token in the
                        // params the caller passed in.
                        Boolean usesFacebook = (fbToken != null && fbToken.length() > 0);

                        // Storage and the in-memory user are updated first, then Crashlytics, push
                        // registration and Resource.run. The data-changed event is triggered last,
                        // so listeners already see the new state.
                        StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, (JSONObject)apiResponse.getJson());
                        StaticPrefs.putBoolean(User.SERVICES_USER_CURRENT_FACEBOOK_KEY, usesFacebook);
                        User.currentUser = (User)apiResponse.getResult();
                        FirebaseCrashlytics.getInstance().setUserId("" + User.currentUser.getUserId());
                        PushUtils.checkPushRegistration();
                        Resource.getInstance().run();
                        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
                        deferred.resolve(result);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        // If the profile fetch fails, login rejects even though sign-in succeeded,
                        // and currentUser keeps the sign-in data without any stored copy.
                        deferred.reject(result);
                    }
                });
            }
        });
        return promise;
    }

    // register
    public static Promise register(final Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        // POST to the users collection creates the account; the response is handled exactly like
        // login's, except for the Facebook flag.
        String url = Api.getInstance().urlWithPath("users", null);
        Api.getInstance().post(url, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                    return;
                }

                JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                User.currentUser = new User(jsonObject);

                User.show(jsonObject.getLong("id"), null, Api.HTTPCachePolicy.Ignore).done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        Api.ApiResponse apiResponse = (Api.ApiResponse) result;

                        StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, (JSONObject)apiResponse.getJson());
                        // Registration always records a non-Facebook session.
                        StaticPrefs.putBoolean(User.SERVICES_USER_CURRENT_FACEBOOK_KEY, false);
                        User.currentUser = (User)apiResponse.getResult();
                        FirebaseCrashlytics.getInstance().setUserId("" + User.currentUser.getUserId());
                        PushUtils.checkPushRegistration();
                        Resource.getInstance().run();
                        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
                        deferred.resolve(result);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        deferred.reject(result);
                    }
                });
            }
        });
        return promise;
    }

    // trial
    public static Promise trial() {
        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/start_trial", null);
        // The trial start sends no params.
        Api.getInstance().post(url, null, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                    return;
                }

                // update premium record
                JSONObject jsonObject = (JSONObject) apiResponse.getJson();
                // A success value of 1 marks the trial as started. The promise resolves with the
                // raw response whatever the value is, so callers must check success themselves.
                Integer success = jsonObject.getInteger("success");
                if (success == 1) {
                    // Patches the stored JSON and the in-memory flag in place instead of
                    // re-fetching. This requires both a stored user and a non-null currentUser,
                    // that is, a signed-in session.
                    jsonObject = (JSONObject)StaticPrefs.getJson(User.SERVICES_USER_CURRENT_KEY);
                    jsonObject.put("premium", 1);
                    StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, jsonObject);
                    User.currentUser.isPremium = true;
                    Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);
                }

                deferred.resolve(apiResponse);
            }
        });
        return promise;
    }

    // recover
    public static Promise recover(String userEmail) {
        final Deferred deferred = new DeferredObject();
        Promise promise = deferred.promise();

        String url = Api.getInstance().urlWithPath("users/password", null);
        // The body is the JSON object {"email": userEmail}; the response is passed through
        // unparsed.
        JSONObject json = new JSONObject();
        json.put("email", userEmail);

        Api.getInstance().post(url, json, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                if (e != null) {
                    deferred.reject(e);
                    return;
                }
                deferred.resolve(apiResponse);
            }
        });
        return promise;
    }

    // refresh current
    public static Promise refreshCurrent() {
        // currentUser() may first restore the user from storage. When there is still no user, the
        // method resolves with null at once and makes no request.
        if (currentUser() == null) {
            final Deferred deferred = new DeferredObject();
            deferred.resolve(null);
            return deferred.promise();
        }

        // The DonePipe replaces the fetch's result, so on success the returned promise resolves
        // with null after storage and currentUser are updated. A failed fetch passes through as a
        // rejection.
        return User.show(User.currentUser.getUserId(), null, Api.HTTPCachePolicy.Ignore).then(new DonePipe<Object, Object, Throwable, Object>() {
            @Override
            public Promise<Object, Throwable, Object> pipeDone(Object result) {
                Api.ApiResponse apiResponse = (Api.ApiResponse)result;
                JSONObject jsonObject = (JSONObject)apiResponse.getJson();

                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, jsonObject);
                User.currentUser = (User)apiResponse.getResult();
                Messenger.getInstance().trigger(User.SERVICES_USER_DATA_CHANGED);

                Deferred deferred = new DeferredObject();
                deferred.resolve(null);
                return deferred.promise();
            }
        });
    }

    // logout
    public static void logout() {
        // The session is cleared in storage and memory before the service resets, and the
        // data-changed event comes last so listeners observe a null user.
        StaticPrefs.remove(User.SERVICES_USER_CURRENT_KEY);
        User.currentUser = null;
        StaticPrefs.remove(User.SERVICES_USER_CURRENT_FACEBOOK_KEY);
        FirebaseCrashlytics.getInstance().setUserId("");
        // The Facebook SDK logout runs whether or not the session came from Facebook.
        LoginManager.getInstance().logOut();
        Resource.getInstance().reset();
        Debug.getInstance().reset();
        Cache.getInstance().reset();
        UserPlan.resetCaches();
        PushUtils.deregister();
        Messenger.getInstance().trigger(SERVICES_USER_DATA_CHANGED);
    }

    // current user
    public static User currentUser() {
        // Lookup order: the in-memory field, then the stored JSON, then a cached response for the
        // id held in UserInfoCache.
        if (User.currentUser != null) {
            return User.currentUser;
        }

        JSONObject jsonObject = (JSONObject) StaticPrefs.getJson(User.SERVICES_USER_CURRENT_KEY);
        // The UserInfoCache id is read on every restore attempt, even when the stored JSON alone
        // would be enough.
        long userId = UserInfoCache.getSharedInstance().getData().getId();

        if (jsonObject != null) {
            User.currentUser = new User(jsonObject);
        } else if (userId > 0) {
            // Builds the same URL string that show() requests for this id and asks Cache for JSON
            // stored under it.
            String url = Api.getInstance().urlWithPath("users/" + userId, null);
            jsonObject = (JSONObject)Cache.getInstance().getJson(url);
            if (jsonObject != null) {
                User.currentUser = new User(jsonObject);
                // Copies the cached JSON into StaticPrefs, so the next restore takes the
                // stored-JSON branch.
                StaticPrefs.putJson(User.SERVICES_USER_CURRENT_KEY, jsonObject);
            }
        }

        // Returns null when neither source has data; no network request is made here.
        return User.currentUser;
    }

    // submission json
    public JSONObject submissionJson() {
        // Holds only the user-editable fields, using the same keys the constructor reads. Ids,
        // statistics, email, auth token and premium status are never sent.
        JSONObject jsonObject = new JSONObject();

        this.addToDictionary(jsonObject, "rk_id", this.rkId);
        this.addToDictionary(jsonObject, "privacy_level", this.privacyLevel);
        this.addToDictionary(jsonObject, "first_name", this.firstName);
        this.addToDictionary(jsonObject, "last_name", this.lastName);
        this.addToDictionary(jsonObject, "nickname", this.nickname);
        this.addToDictionary(jsonObject, "gender", this.gender);
        this.addToDictionary(jsonObject, "zip_code", this.zipCode);
        this.addToDictionary(jsonObject, "about_me", this.aboutMe);
        this.addToDictionary(jsonObject, "time_zone", this.timeZone);
        this.addToDictionary(jsonObject, "rk_access_token", this.rkAccessToken);
        this.addToDictionary(jsonObject, "uses_metric", this.usesMetric);
        this.addToDictionary(jsonObject, "receive_newsletter", this.receiveNewsletter);
        // Converts milliseconds back to the seconds the server uses, so 1500000 becomes 1500. The
        // default epoch birthdate is sent as 0.
        this.addToDictionary(jsonObject, "birthdate", this.birthdate.getMillis() / 1000);

        return jsonObject;
    }

    /**
     * Skips null values, so a field cleared to null through a setter is left out of the payload
     * rather than sent as null.
     */
    private void addToDictionary(JSONObject jsonObject, String key, Object value) {
        if (value != null) {
            jsonObject.put(key, value);
        }
    }

    // deep copy through serialization
    @Override
    public User clone() {
        // Deep copy through Java serialization: the copy gets its own lists, UserRepMax objects
        // and dates, so editing it does not affect the original.
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);

            out.writeObject(this);

            ByteArrayInputStream copyBIS = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream copyIn = new ObjectInputStream(copyBIS);

            // readObject creates fresh instances of the whole object graph written above.
            return (User)copyIn.readObject();
        } catch (Exception exc) {
            // Any failure is logged with an empty tag and the method returns null, so callers must
            // handle a null copy.
            Log.e("", "" + exc.getMessage());
            Log.e("", "" + Log.getStackTraceString(exc));
        }

        return null;
    }
}
