/*
 * Fills a local cache of API responses and images ahead of use for the logged-in user by running
 * five stages in a chain: seed from a bundled asset file, account listings, a server sync diff,
 * per-user data, and images. Each stage builds a set of URLs and saves it in StaticPrefs under
 * RESOURCE_URL_LIST with a stage tag, so an interrupted stage resumes with the URLs it has left.
 * The set is drained one random URL at a time through a Handler. Each API response is stored in
 * Cache and parsed for follow-up URLs that join the same set, so the crawl fans out until nothing
 * new turns up. A failure rejects the chain, and run() retries it after a doubling delay;
 * regaining the internet connection also restarts it.
 */
package com.jallafen.android.common.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.exercises.ExerciseHistoryDataSource;
import com.jallafen.android.common.fragments.groups.GroupsHomeDataSource;
import com.jallafen.android.common.fragments.groups.MyGroupsDataSource;
import com.jallafen.android.common.fragments.plans.PlansAllDataSource;
import com.jallafen.android.common.fragments.plans.PlansHomeDataSource;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.fragments.workouts.ScheduledWorkoutsDataSource;
import com.jallafen.android.common.fragments.workouts.UserWorkoutDataSource;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.receivers.NetworkReceiver;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

/**
 * Singleton that also listens for connectivity changes, so a regained connection restarts the
 * chain.
 */
public class Resource implements NetworkReceiver.InternetConnectionChangedListener {
    private static final String TAG = "Resource";
    /**
     * Timestamp keys in StaticPrefs. The three ending in _DELETEME drive decisions: a seeded value
     * above zero skips seeding, the augmented value decides whether account URLs are fetched
     * again, and the synced value becomes the sync request's if-modified-since. Within this class
     * the other five are only written when their stage succeeds and cleared by reset().
     */
    public static final String RESOURCE_SEEDED_TIMESTAMP_DELETEME = "RESOURCE_SEEDED_TIMESTAMP";
    public static final String RESOURCE_AUGMENTED_TIMESTAMP_DELETEME = "RESOURCE_AUGMENTED_TIMESTAMP";
    public static final String RESOURCE_SYNCED_TIMESTAMP_DELETEME = "RESOURCE_SYNCED_TIMESTAMP";
    public static final String RESOURCE_SEED_RESOURCES_TIMESTAMP = "RESOURCE_SEED_RESOURCES_TIMESTAMP";
    public static final String RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP = "RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP";
    public static final String RESOURCE_SYNC_RESOURCES_TIMESTAMP = "RESOURCE_SYNC_RESOURCES_TIMESTAMP";
    public static final String RESOURCE_USER_RESOURCES_TIMESTAMP = "RESOURCE_USER_RESOURCES_TIMESTAMP";
    public static final String RESOURCE_IMAGE_RESOURCES_TIMESTAMP = "RESOURCE_IMAGE_RESOURCES_TIMESTAMP";
    /**
     * Event name sent through Messenger once the last seed line has been read, just before seeding
     * resolves.
     */
    public static final String SERVICES_RESOURCE_SEED_FINISHED = "services::resource::seed::finished";
    /**
     * Key of the saved, JSON-encoded list of URLs the current stage still has to load. It is
     * rewritten after each URL is settled, so it shrinks as the stage progresses and survives a
     * process restart.
     */
    public static final String RESOURCE_URL_LIST = "RESOURCE_URL_LIST";
    public static final String RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES = "RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES";
    public static final String RESOURCE_URL_LIST_TYPE_SYNC_RESOURCES = "RESOURCE_URL_LIST_TYPE_SYNC_RESOURCES";
    public static final String RESOURCE_URL_LIST_TYPE_USER_RESOURCES = "RESOURCE_URL_LIST_TYPE_USER_RESOURCES";
    public static final String RESOURCE_URL_LIST_TYPE_IMAGE_RESOURCES = "RESOURCE_URL_LIST_TYPE_IMAGE_RESOURCES";
    /**
     * Key naming which stage owns the saved URL list. A stage passes straight through when the tag
     * names another stage, so a restarted chain reaches the stage that was interrupted.
     */
    public static final String RESOURCE_URL_LIST_TYPE = "RESOURCE_URL_LIST_TYPE";
    /**
     * Created lazily by getInstance(); the retry Runnable calls run() through it.
     */
    private static Resource instance;
    /**
     * Set for the life of one chain and cleared in the always callback. run() returns early while
     * it is set, so a reconnect or a pending retry cannot start a second chain beside the first.
     */
    private boolean isRunning;
    /**
     * Created in the constructor, so it posts to the looper of whichever thread first calls
     * getInstance(). Every seed line, API fetch, image fetch and retry is posted here.
     */
    private Handler handler;
    /**
     * Milliseconds before the next retry. It starts at 5000, doubles after each failed chain up to
     * 3600000, and goes back to 5000 when a chain completes.
     */
    private Long retryDelay;

    /**
     * Synchronized so that concurrent first calls create only one instance. Creating it also
     * starts a chain, through the constructor.
     */
    public static synchronized Resource getInstance() {
        if (instance == null) {
            instance = new Resource();
            Log.i(TAG, "Resource");
        }
        return instance;
    }

    /**
     * Registers for connectivity changes before calling run(), which does nothing yet if no user
     * is logged in.
     */
    private Resource() {
        handler = new Handler();
        retryDelay = 5000L;
        NetworkReceiver.getSharedReceiver().addInternetConnectionChangedListener(this);
        run();
    }

    /**
     * Starts the five-stage chain unless no user is logged in or a chain is already running. Each
     * DonePipe starts the next stage only after the previous stage's promise resolves, and the
     * first rejection skips the remaining stages and goes straight to fail. A stage that finds the
     * saved list tagged for another stage resolves at once, which is how a resumed chain reaches
     * the stage that was interrupted.
     */
    public void run() {
        if (User.currentUser() == null) {
            return;
        }

        if (isRunning) {
            return;
        }

        isRunning = true;

        seedResources().then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return loadAccountResources();
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return loadSyncResources();
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                return loadUserResources();
            }
        }).then(new DonePipe() {
            @Override
            public Promise pipeDone(Object result) {
                // A listing missing from the cache fails the stage instead of leaving the chain unsettled
                try {
                    return loadImageResources();
                } catch (RuntimeException e) {
                    return new DeferredObject().reject(e);
                }
            }
        }).done(new DoneCallback() {
            // A full pass resets the backoff, so the next failure waits 10000 ms again.
            public void onDone(Object result) {
                retryDelay = 5000L;
                Log.i(TAG, "done");
                Debug.getInstance().add(Debug.Level.info, TAG, "done");
            }
        }).fail(new FailCallback() {
            public void onFail(Object result) {
                // back off exponentially, capped at one hour
                retryDelay = Math.min(retryDelay * 2L, 3600000L);
                // Every stage rejects with a Throwable or a subclass of it, which is what this
                // cast relies on.
                Throwable throwable = (Throwable)result;
                Log.e(TAG, "" + throwable.getMessage());
                Log.e(TAG, "" + Log.getStackTraceString(throwable));
                Debug.getInstance().add(Debug.Level.error, TAG, "" + throwable.getMessage());
                Debug.getInstance().add(Debug.Level.error, TAG, "" + Log.getStackTraceString(throwable));

                // Worked backoff: the first failure waits 10000 ms, then 20000, then 40000, and so
                // on. The tenth failure in a row would give 5120000 and is capped to 3600000. The
                // retry goes through the singleton, so the isRunning guard still applies to it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        instance.run();
                    }
                }, retryDelay);
            }
        }).always(new AlwaysCallback() {
            // Clears the flag whether the chain resolved or rejected, so a later run() can start a
            // new chain.
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                isRunning = false;
            }
        });
    }

    /**
     * Cancels every queued or running call on Api's patientClient, drops the four cached group and
     * plan listings, and removes the saved URL list, its stage tag and all eight timestamps. The
     * next run() therefore seeds from the asset file again and rebuilds every stage's URL list
     * from scratch. A chain cut off mid-fetch rejects through onFailure and schedules its usual
     * retry.
     */
    public void reset() {
        Api.getInstance().patientClient.dispatcher().cancelAll();

        Cache cache = Cache.getInstance();

        // The URLs are rebuilt from the same data-source parameters the stages use, so they equal
        // the keys the cached listings were stored under.
        Map<String, Object> groupsHomeParams = GroupsHomeDataSource.apiParamsGroups();
        Map<String, Object> myGroupsParams = MyGroupsDataSource.apiParamsGroups();
        Map<String, Object> plansHomeParams = PlansHomeDataSource.apiParamsPlans();
        Map<String, Object> plansAllParams = PlansAllDataSource.apiParamsPlans();

        String groupsHomeUrl = Api.getInstance().urlWithPath("groups", groupsHomeParams);
        String myGroupsUrl = Api.getInstance().urlWithPath("groups", myGroupsParams);
        String plansHomeUrl = Api.getInstance().urlWithPath("workout-plans", plansHomeParams);
        String plansAllUrl = Api.getInstance().urlWithPath("workout-plans", plansAllParams);

        cache.remove(groupsHomeUrl);
        cache.remove(myGroupsUrl);
        cache.remove(plansHomeUrl);
        cache.remove(plansAllUrl);

        StaticPrefs.remove(RESOURCE_URL_LIST);
        StaticPrefs.remove(RESOURCE_URL_LIST_TYPE);
        StaticPrefs.remove(RESOURCE_SEEDED_TIMESTAMP_DELETEME);
        StaticPrefs.remove(RESOURCE_AUGMENTED_TIMESTAMP_DELETEME);
        StaticPrefs.remove(RESOURCE_SYNCED_TIMESTAMP_DELETEME);

        StaticPrefs.remove(RESOURCE_SEED_RESOURCES_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_SYNC_RESOURCES_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_USER_RESOURCES_TIMESTAMP);
        StaticPrefs.remove(RESOURCE_IMAGE_RESOURCES_TIMESTAMP);
    }

    /**
     * Stage one. It skips itself once RESOURCE_SEEDED_TIMESTAMP_DELETEME is above zero. Otherwise
     * it streams seed.txt from the app assets into Cache line by line and, on success, stores the
     * file's header timestamp under both seed keys. Any exception while opening the asset becomes
     * a rejection that wraps it.
     */
    private Promise seedResources() {
        final Deferred deferred = new DeferredObject();

        Long resourcesSeededTimestamp = StaticPrefs.getLong(RESOURCE_SEEDED_TIMESTAMP_DELETEME, 0L);
        if (resourcesSeededTimestamp > 0) {
            Log.i(TAG, "resources seeded on " + resourcesSeededTimestamp + ", skipping");
            Debug.getInstance().add(Debug.Level.info, TAG, "resources seeded on " + resourcesSeededTimestamp + ", skipping");
            deferred.resolve(null);
            return deferred.promise();
        }

        try {
            Application application = Application.getInstance();
            AssetManager assetManager = application.getAssets();
            InputStream inputStream = assetManager.open("seed.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line is the seed timestamp, which readSeedTimestamp() reads separately, so
            // it is skipped here before the resource lines.
            bufferedReader.readLine();

            readSeedLines(bufferedReader).done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    // If the header could not be parsed this stores 0, and the check above then
                    // seeds again on the next run.
                    Long resourcesSeededTimestamp = readSeedTimestamp();
                    StaticPrefs.putLong(RESOURCE_SEEDED_TIMESTAMP_DELETEME, resourcesSeededTimestamp);
                    StaticPrefs.putLong(RESOURCE_SEED_RESOURCES_TIMESTAMP, resourcesSeededTimestamp);
                    deferred.resolve(null);
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object result) {
                    Throwable throwable = (Throwable)result;
                    deferred.reject(throwable);
                }
            });
        }
        catch (Throwable throwable) {
            Log.e(TAG, "" + throwable.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(throwable));
            deferred.reject(new Throwable("Failed to seed: seed file not found", throwable));
            return deferred.promise();
        }

        return deferred.promise();
    }

    /**
     * Stage two fetches the home and all workout-plan listings, the full exercise summary and the
     * muscle groups. Before the first successful pass all four are queued; after it, only those
     * that Cache lacks. The list and its tag are saved before loading so a restart resumes with
     * what is left, and both are removed on success.
     */
    private Promise loadAccountResources() {
        final Deferred deferred = new DeferredObject();

        List<String> urlList = (List<String>)StaticPrefs.getJson(RESOURCE_URL_LIST);
        String urlListType = StaticPrefs.getString(RESOURCE_URL_LIST_TYPE, null);
        // Another stage owns the saved list, so this stage passes without touching the list or its
        // own timestamps.
        if (urlListType != null && !urlListType.equals(RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES)) {
            deferred.resolve(null);
            return deferred.promise();
        }

        Set<String> urlSet = new HashSet<>();

        // Resume case: the saved list is reused as it stands. A tag that matches but has no list
        // falls through to the else branch and is rebuilt.
        if (urlListType != null && urlListType.equals(RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES) && urlList != null) {
            urlSet = new HashSet<>(urlList);
        }
        else {
            Map<String, Object> plansHomeParams = PlansHomeDataSource.apiParamsPlans();
            Map<String, Object> plansAllParams = PlansAllDataSource.apiParamsPlans();

            String plansHomeUrl = Api.getInstance().urlWithPath("workout-plans", plansHomeParams);
            String plansAllUrl = Api.getInstance().urlWithPath("workout-plans", plansAllParams);
            // The same summary and fetch_all parameters appear in the image stage and in
            // processSyncData. The resulting URLs match, and so share one cache entry, only while
            // the three stay identical.
            final Map<String, Object> exercisesParams = new HashMap<String, Object>() {{
                put("summary", "true");
                put("fetch_all", "true");
            }};
            String exercisesUrl = Api.getInstance().urlWithPath("exercises", exercisesParams);

            String muscleGroupsUrl = Api.getInstance().urlWithPath("muscle_groups", null);

            Cache cache = Cache.getInstance();
            Long resourcesAugmentedTimestamp = StaticPrefs.getLong(RESOURCE_AUGMENTED_TIMESTAMP_DELETEME, 0L);
            // Example: with the augmented timestamp already set and only the muscle-group listing
            // absent from Cache, the set holds just that one URL. If nothing is absent the set is
            // empty and loadApiResources resolves at once.
            if (resourcesAugmentedTimestamp < 1 || !cache.contains(plansHomeUrl)) {
                urlSet.add(plansHomeUrl);
            }
            if (resourcesAugmentedTimestamp < 1 || !cache.contains(plansAllUrl)) {
                urlSet.add(plansAllUrl);
            }
            if (resourcesAugmentedTimestamp < 1 || !cache.contains(exercisesUrl)) {
                urlSet.add(exercisesUrl);
            }
            if (resourcesAugmentedTimestamp < 1 || !cache.contains(muscleGroupsUrl)) {
                urlSet.add(muscleGroupsUrl);
            }

            // Saving before any fetch lets the next run() continue this stage instead of
            // rebuilding it.
            StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urlSet)));
            StaticPrefs.putString(RESOURCE_URL_LIST_TYPE, RESOURCE_URL_LIST_TYPE_ACCOUNT_RESOURCES);
        }

        loadApiResources(urlSet).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                StaticPrefs.remove(RESOURCE_URL_LIST);
                StaticPrefs.remove(RESOURCE_URL_LIST_TYPE);

                // Wall-clock milliseconds. Once this is above zero, later passes queue only the
                // listings Cache lacks.
                Long resourcesAugmentedTimestamp = System.currentTimeMillis();
                StaticPrefs.putLong(RESOURCE_AUGMENTED_TIMESTAMP_DELETEME, resourcesAugmentedTimestamp);
                StaticPrefs.putLong(RESOURCE_ACCOUNT_RESOURCES_TIMESTAMP, resourcesAugmentedTimestamp);
                deferred.resolve(null);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred.promise();
    }

    /**
     * Stage three queues one sync request. Its response lists changed exercises, plans and
     * workouts, and processSyncData turns those ids into further URLs in the same set.
     */
    private Promise loadSyncResources() {
        final Deferred deferred = new DeferredObject();

        List<String> urlList = (List<String>)StaticPrefs.getJson(RESOURCE_URL_LIST);
        String urlListType = StaticPrefs.getString(RESOURCE_URL_LIST_TYPE, null);
        if (urlListType != null && !urlListType.equals(RESOURCE_URL_LIST_TYPE_SYNC_RESOURCES)) {
            deferred.resolve(null);
            return deferred.promise();
        }

        Set<String> urlSet = new HashSet<>();

        if (urlListType != null && urlListType.equals(RESOURCE_URL_LIST_TYPE_SYNC_RESOURCES) && urlList != null) {
            urlSet = new HashSet<>(urlList);
        }
        else {
            Long resourcesSeededTimestamp = StaticPrefs.getLong(RESOURCE_SEEDED_TIMESTAMP_DELETEME, 0L);
            Long resourcesSyncedTimestamp = StaticPrefs.getLong(RESOURCE_SYNCED_TIMESTAMP_DELETEME, 0L);

            Map<String, Object> syncParams = new HashMap<>();
            // Before the first sync the request is flagged initial and measured from the seed
            // file's timestamp; after that it is measured from the last successful sync.
            if (resourcesSyncedTimestamp < 1) {
                syncParams.put("initial", "1");
            }
            else {
                resourcesSeededTimestamp = resourcesSyncedTimestamp;
            }
            // Dividing converts milliseconds to seconds. Never synced and seeded at 1234567000 ms
            // sends initial=1 and 1234567. After a sync at 1234999000 ms, the next request sends
            // 1234999 and no initial flag. If no seed timestamp was stored either, 0 is sent.
            syncParams.put("if-modified-since", resourcesSeededTimestamp / 1000);
            String syncUrl = Api.getInstance().urlWithPath("sync", syncParams);
            urlSet.add(syncUrl);

            StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urlSet)));
            StaticPrefs.putString(RESOURCE_URL_LIST_TYPE, RESOURCE_URL_LIST_TYPE_SYNC_RESOURCES);
        }

        loadApiResources(urlSet).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                StaticPrefs.remove(RESOURCE_URL_LIST);
                StaticPrefs.remove(RESOURCE_URL_LIST_TYPE);

                Long resourcesSyncedTimestamp = System.currentTimeMillis();
                StaticPrefs.putLong(RESOURCE_SYNCED_TIMESTAMP_DELETEME, resourcesSyncedTimestamp);
                StaticPrefs.putLong(RESOURCE_SYNC_RESOURCES_TIMESTAMP, resourcesSyncedTimestamp);
                deferred.resolve(null);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred.promise();
    }

    /**
     * Stage four queues nine per-user URLs: user plans, a page of 30 of the user's workouts,
     * workout and exercise favorites, a page of 50 exercise-history rows ordered by workout date
     * descending, both group listings, the day-strip calendar and the scheduled workouts. Unlike
     * stage two it does not check Cache first, so every fresh pass fetches them again.
     */
    private Promise loadUserResources() {
        final Deferred deferred = new DeferredObject();

        List<String> urlList = (List<String>)StaticPrefs.getJson(RESOURCE_URL_LIST);
        String urlListType = StaticPrefs.getString(RESOURCE_URL_LIST_TYPE, null);
        if (urlListType != null && !urlListType.equals(RESOURCE_URL_LIST_TYPE_USER_RESOURCES)) {
            deferred.resolve(null);
            return deferred.promise();
        }

        Set<String> urlSet = new HashSet<>();

        if (urlListType != null && urlListType.equals(RESOURCE_URL_LIST_TYPE_USER_RESOURCES) && urlList != null) {
            urlSet = new HashSet<>(urlList);
        }
        else {
            Map<String, Object> userPlansParams = UserPlansDataSource.apiParamsUserPlans();
            String userPlansUrl = Api.getInstance().urlWithPath("user_plans", userPlansParams);

            // The current user's id goes into the workouts query and the exercise-history path.
            final Long currentUserId = User.currentUser().getUserId();

            final Map<String, Object> userWorkoutHistoryParams = new HashMap<String, Object>() {{
                put("per", 30);
                put("user_id", currentUserId);
            }};
            String workoutHistoryUrl = Api.getInstance().urlWithPath("workouts", userWorkoutHistoryParams);

            Map<String, Object> workoutFavoritesParams = new HashMap<String, Object>() {{
                put("type", "workout");
                put("fetch_all", "true");
            }};
            String workoutFavoritesUrl = Api.getInstance().urlWithPath("favorites", workoutFavoritesParams);

            Map<String, Object> userExerciseHistoryParams = new HashMap<String, Object>() {{
                put("per", 50);
                put("q[s]", "workout_workout_date desc");
            }};
            // History is addressed by the user's id in the path rather than by a query parameter.
            String userExerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
            String userExerciseHistoryUrl = Api.getInstance().urlWithPath(userExerciseHistoryPath, userExerciseHistoryParams);

            Map<String, Object> exerciseFavoritesParams = new HashMap<String, Object>() {{
                put("type", "exercise");
                put("fetch_all", "true");
            }};
            String exerciseFavoritesUrl = Api.getInstance().urlWithPath("favorites", exerciseFavoritesParams);

            Map<String, Object> groupsHomeParams = GroupsHomeDataSource.apiParamsGroups();
            String groupsHomeUrl = Api.getInstance().urlWithPath("groups", groupsHomeParams);

            Map<String, Object> myGroupsParams = MyGroupsDataSource.apiParamsGroups();
            String myGroupsUrl = Api.getInstance().urlWithPath("groups", myGroupsParams);

            // One shared now means the day strip and the scheduled-workouts query are built for
            // the same instant.
            DateTime now = DateTime.now();
            Map<String, Object> dashboardDayStripParams = DashboardDayStripView.apiParamsEventsForDate(now);
            String dashboardDayStripUrl = Api.getInstance().urlWithPath("calendar", dashboardDayStripParams);

            Map<String, Object> scheduledWorkoutsParams = ScheduledWorkoutsDataSource.apiParamsEventsForUser(currentUserId, now);
            String scheduledWorkoutsUrl = Api.getInstance().urlWithPath("calendar", scheduledWorkoutsParams);

            urlSet.add(userPlansUrl);
            urlSet.add(workoutHistoryUrl);
            urlSet.add(workoutFavoritesUrl);
            urlSet.add(userExerciseHistoryUrl);
            urlSet.add(exerciseFavoritesUrl);
            urlSet.add(groupsHomeUrl);
            urlSet.add(myGroupsUrl);
            urlSet.add(dashboardDayStripUrl);
            urlSet.add(scheduledWorkoutsUrl);

            StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urlSet)));
            StaticPrefs.putString(RESOURCE_URL_LIST_TYPE, RESOURCE_URL_LIST_TYPE_USER_RESOURCES);
        }

        loadApiResources(urlSet).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                StaticPrefs.remove(RESOURCE_URL_LIST);
                StaticPrefs.remove(RESOURCE_URL_LIST_TYPE);

                Long resourcesUserTimestamp = System.currentTimeMillis();
                StaticPrefs.putLong(RESOURCE_USER_RESOURCES_TIMESTAMP, resourcesUserTimestamp);
                deferred.resolve(null);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred.promise();
    }

    /**
     * Stage five collects thumbnail, small and large plan image URLs from the cached exercise
     * summary and both plan listings. It keeps only non-empty URLs that AsyncImageView does not
     * already hold and downloads them through Picasso. An image that appears in both plan listings
     * is queued once, because the URLs go into a set.
     */
    private Promise loadImageResources() {
        final Deferred deferred = new DeferredObject();

        List<String> urlList = (List<String>)StaticPrefs.getJson(RESOURCE_URL_LIST);
        String urlListType = StaticPrefs.getString(RESOURCE_URL_LIST_TYPE, null);
        if (urlListType != null && !urlListType.equals(RESOURCE_URL_LIST_TYPE_IMAGE_RESOURCES)) {
            deferred.resolve(null);
            return deferred.promise();
        }

        Set<String> urlSet = new HashSet<>();

        if (urlListType != null && urlListType.equals(RESOURCE_URL_LIST_TYPE_IMAGE_RESOURCES) && urlList != null) {
            urlSet = new HashSet<>(urlList);
        }
        else {
            Cache cache = Cache.getInstance();

            final Map<String, Object> exercisesParams = new HashMap<String, Object>() {{
                put("summary", "true");
                put("fetch_all", "true");
            }};
            String exercisesUrl = Api.getInstance().urlWithPath("exercises", exercisesParams);

            // These casts assume the exercises and plan listings are already in the cache from the
            // earlier stages. If an entry is missing or is not an array, the loop throws, and run()
            // turns that into the stage's rejection.
            JSONArray exercisesData = (JSONArray)cache.getJson(exercisesUrl);

            for (int i = 0; i < exercisesData.size(); i++) {
                JSONObject exerciseData = (JSONObject)exercisesData.get(i);

                String exerciseImageUrl = exerciseData.getString("thumbnail");
                if (StringUtils.isNotEmpty(exerciseImageUrl) && !AsyncImageView.isCached(exerciseImageUrl)) {
                    urlSet.add(exerciseImageUrl);
                }
            }

            Map<String, Object> workoutPlansHomeParams = PlansHomeDataSource.apiParamsPlans();
            String workoutPlansHomeUrl = Api.getInstance().urlWithPath("workout-plans", workoutPlansHomeParams);

            JSONArray workoutPlansHomeData = (JSONArray)cache.getJson(workoutPlansHomeUrl);

            for (int i = 0; i < workoutPlansHomeData.size(); i++) {
                JSONObject workoutPlanData = (JSONObject)workoutPlansHomeData.get(i);

                // The small and large fields are checked separately, so one plan can add zero, one
                // or two URLs.
                String workoutPlanPreviewImageUrl = workoutPlanData.getString("ios_small_plan_image");
                if (StringUtils.isNotEmpty(workoutPlanPreviewImageUrl) && !AsyncImageView.isCached(workoutPlanPreviewImageUrl)) {
                    urlSet.add(workoutPlanPreviewImageUrl);
                }

                String workoutPlanImageUrl = workoutPlanData.getString("ios_large_plan_image");
                if (StringUtils.isNotEmpty(workoutPlanImageUrl) && !AsyncImageView.isCached(workoutPlanImageUrl)) {
                    urlSet.add(workoutPlanImageUrl);
                }
            }

            Map<String, Object> workoutPlansAllParams = PlansAllDataSource.apiParamsPlans();
            String workoutPlansAllUrl = Api.getInstance().urlWithPath("workout-plans", workoutPlansAllParams);

            JSONArray workoutPlansAllData = (JSONArray)cache.getJson(workoutPlansAllUrl);

            for (int i = 0; i < workoutPlansAllData.size(); i++) {
                JSONObject workoutPlanData = (JSONObject)workoutPlansAllData.get(i);

                String workoutPlanPreviewImageUrl = workoutPlanData.getString("ios_small_plan_image");
                if (StringUtils.isNotEmpty(workoutPlanPreviewImageUrl) && !AsyncImageView.isCached(workoutPlanPreviewImageUrl)) {
                    urlSet.add(workoutPlanPreviewImageUrl);
                }

                String workoutPlanImageUrl = workoutPlanData.getString("ios_large_plan_image");
                if (StringUtils.isNotEmpty(workoutPlanImageUrl) && !AsyncImageView.isCached(workoutPlanImageUrl)) {
                    urlSet.add(workoutPlanImageUrl);
                }
            }

            StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urlSet)));
            StaticPrefs.putString(RESOURCE_URL_LIST_TYPE, RESOURCE_URL_LIST_TYPE_IMAGE_RESOURCES);
        }

        // Calls the Set overload, which downloads images rather than API JSON.
        loadImageResources(urlSet).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                StaticPrefs.remove(RESOURCE_URL_LIST);
                StaticPrefs.remove(RESOURCE_URL_LIST_TYPE);

                Long resourcesImageTimestamp = System.currentTimeMillis();
                StaticPrefs.putLong(RESOURCE_IMAGE_RESOURCES_TIMESTAMP, resourcesImageTimestamp);
                deferred.resolve(null);
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                deferred.reject(result);
            }
        });

        return deferred.promise();
    }

    /**
     * Reopens seed.txt and parses its first line as a Long. Any failure, such as a missing file or
     * a non-numeric header, is logged and yields 0.
     */
    private Long readSeedTimestamp() {
        Long ret = 0L;

        try {
            Application application = Application.getInstance();
            AssetManager assetManager = application.getAssets();
            InputStream inputStream = assetManager.open("seed.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = bufferedReader.readLine();
            ret = new Long(line);
        }
        catch (Exception exception) {
            Log.e(TAG, "" + exception.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(exception));
        }

        return ret;
    }

    /**
     * Wraps the line-by-line reader in a promise that resolves at end of file and rejects on a
     * read error or a malformed line.
     */
    private Promise readSeedLines(final BufferedReader bufferedReader) {
        final Deferred deferred = new DeferredObject();
        readSeedLine(bufferedReader, deferred);
        return deferred.promise();
    }

    /**
     * Reads one line at once, then posts its parsing and caching to the handler 10 ms later. That
     * Runnable calls readSeedLine again, so the file is consumed as a chain of posted tasks, and
     * other work queued on the handler's thread can run between lines.
     */
    private void readSeedLine(final BufferedReader bufferedReader, final Deferred deferred) {
        String line = "";

        try {
            // End of file: announce completion through Messenger, then resolve so that
            // seedResources records the timestamp.
            if ((line = bufferedReader.readLine()) == null) {
                Messenger.getInstance().trigger(SERVICES_RESOURCE_SEED_FINISHED);
                deferred.resolve(null);
                return;
            }
        }
        catch (IOException ioException) {
            Log.e(TAG, "" + ioException.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(ioException));
            deferred.reject(new Throwable("Failed to seed: file read error", ioException));
            return;
        }

        // The Runnable needs an effectively final copy of the line.
        final String lineCopy = line;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The line holds three fields separated by single spaces: an optional first token,
                // the URL, and the rest of the line as JSON. For the line "a b c d", group 2 is
                // "b" and group 3 is "c d", since the last group may contain spaces. Group 1 is
                // not used.
                Pattern pattern = Pattern.compile("^([^ ]+)? ([^ ]+)? (.+)$");
                Matcher matcher = pattern.matcher(lineCopy);
                if (matcher.find() == false) {
                    Throwable throwable = new Throwable("Failed to read seed line: unexpected format");
                    deferred.reject(throwable);
                    return;
                }

                String seedUrl = matcher.group(2);
                String seedJson = matcher.group(3);

                Cache cache = Cache.getInstance();

                Log.i(TAG, "seed resources " + seedUrl);
                Debug.getInstance().add(Debug.Level.info, TAG, "seed resources " + seedUrl);
                Map<String, Serializable> attributes = new HashMap<String, Serializable>();
                attributes.put("url", seedUrl);
                // Stored as a raw string under the URL, which is the same kind of key
                // loadApiResources uses for its responses.
                cache.putString(seedUrl, seedJson, attributes);

                readSeedLine(bufferedReader, deferred);
            }
        }, 10L);
    }

    /**
     * Starts draining urls. The set is changed in place as URLs are fetched and follow-ups are
     * added, and the promise settles when the set is empty or on the first hard failure.
     */
    private Promise loadApiResources(Set<String> urls) {
        Deferred deferred = new DeferredObject();
        loadApiResources(urls, deferred);
        return deferred.promise();
    }

    /**
     * One step of the drain. Emptiness, login and connectivity are checked on every step, so
     * losing the connection or the user between two fetches rejects the stage with its URLs still
     * queued.
     */
    private void loadApiResources(final Set<String> urls, final Deferred deferred) {
        if (urls.size() < 1) {
            deferred.resolve(null);
            return;
        }

        if (User.currentUser() == null) {
            deferred.reject(new Throwable("Refusing to load API resource: not logged in"));
            return;
        }

        if (!isConnected()) {
            deferred.reject(new Throwable("Failed to load API resource: no internet connection"));
            return;
        }

        // Posting with a 1 ms delay hands control back to the handler's looper between fetches
        // instead of deepening the call stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // The random pick means the queue has no fixed order, so a retried stage may try
                // different URLs first.
                int i = random.nextInt(urls.size());
                final String urlString = (String)urls.toArray()[i];
                // Removed before the request. The saved list is rewritten only after a URL is
                // settled, so while this request is in flight the saved copy still contains it,
                // and a restart fetches it again.
                urls.remove(urlString);

                Log.i(TAG, "load API resource " + urlString);
                Debug.getInstance().add(Debug.Level.info, TAG, "load API resource " + urlString);

                Request request = new Request.Builder()
                        .url(urlString)
                        .get()
                        .build();

                // OkHttp calls back on its own thread. On success the next step is started from
                // there and posted straight back to the handler.
                Api.getInstance().patientClient.newCall(request).enqueue(new Callback() {
                    // Transport errors, including calls cancelled by reset(), put the URL back and
                    // reject the whole stage.
                    public void onFailure(Call call, IOException ioException) {
                        urls.add(urlString);
                        deferred.reject(ioException);
                    }

                    public void onResponse(Call call, Response response) {
                        Throwable throwable = null;

                        try {
                            String responseBody = response.body().string();

                            JSON json = null;
                            if (responseBody != null) {
                                try {
                                    json = (JSON) JSON.parse(responseBody);
                                } catch (Exception e) {
                                    // not JSON, e.g. an HTML error page; the status decides below
                                }
                            }

                            Integer responseCode = response.code();

                            // A 404 counts as settled: the URL is dropped, the shorter list is
                            // saved and the drain continues without caching anything.
                            if (responseCode == 404) {
                                StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urls)));
                                loadApiResources(urls, deferred);
                                return;
                            }

                            // Any other status outside 200 to 299, or a success whose body is not
                            // JSON, fails the stage.
                            if (json == null || responseCode < 200 || responseCode > 299) {
                                throwable = new Exception("Failed to load API resource: unknown error");
                            }

                            if (throwable != null) {
                                urls.add(urlString);
                                deferred.reject(throwable);
                                return;
                            }

                            Cache cache = Cache.getInstance();
                            Map<String, Serializable> attributes = new HashMap<String, Serializable>();
                            attributes.put("url", urlString);
                            // Cached under the exact request URL, query string included. This is
                            // the key the stages and process methods test with cache.contains.
                            cache.putJson(urlString, json, attributes);

                            // Only the path is matched below, so query parameters never affect
                            // which follow-up parser runs.
                            URI uri = URI.create(urlString);

                            // Paths with an id are tested before their list path because the list
                            // substring also matches them: "/exercises/42" contains "/exercises",
                            // and processExercisesData casts its input to an array. Branches with
                            // an empty body add no follow-ups.
                            if (uri.getPath().contains("/exercises/")) {

                            }
                            else if (uri.getPath().contains("/exercises")) {
                                // Every follow-up set below is merged into urls, so fetched
                                // responses keep feeding the same drain until no new uncached URL
                                // appears.
                                Collection urlCollection = processExercisesData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/workout_exercises/")) {

                            }
                            else if (uri.getPath().contains("/workout_exercises")) {
                                Collection urlCollection = processWorkoutExercisesData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/workouts/")) {
                                Collection urlCollection = processWorkoutData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/workouts")) {
                                Collection urlCollection = processWorkoutsData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/plan_workouts/")) {
                                Collection urlCollection = processPlanWorkoutData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/plan_workouts")) {

                            }
                            else if (uri.getPath().contains("/user_plans/")) {

                            }
                            else if (uri.getPath().contains("/user_plans")) {
                                Collection urlCollection = processUserPlansData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/workout-plans/")) {
                                Collection urlCollection = processWorkoutPlanData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/workout-plans")) {
                                Collection urlCollection = processWorkoutPlansData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/favorites")) {
                                Collection urlCollection = processFavoritesData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/calendar")) {
                                Collection urlCollection = processCalendarData(json);
                                urls.addAll(urlCollection);
                            }
                            else if (uri.getPath().contains("/sync")) {
                                Collection urlCollection = processSyncData(json);
                                urls.addAll(urlCollection);
                            }

                            // Saving after each success keeps the saved list equal to the URLs
                            // still pending plus any just found.
                            StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urls)));
                            loadApiResources(urls, deferred);
                        }
                        catch (Exception exception) {
                            // Errors inside a process method, such as an unexpected JSON shape,
                            // land here, put the URL back and fail the stage.
                            urls.add(urlString);
                            deferred.reject(exception);
                        }
                    }
                });
            }
        }, 1);
    }

    /**
     * Same drain as loadApiResources, except that each URL is an image fetched through Picasso and
     * produces no follow-ups.
     */
    private Promise loadImageResources(Set<String> urls) {
        Deferred deferred = new DeferredObject();
        loadImageResources(urls, deferred);
        return deferred.promise();
    }

    private void loadImageResources(final Set<String> urls, final Deferred deferred) {
        if (urls.size() < 1) {
            deferred.resolve(null);
            return;
        }

        if (User.currentUser() == null) {
            deferred.reject(new Throwable("Refusing to load image resource: not logged in"));
            return;
        }

        if (!isConnected()) {
            deferred.reject(new Throwable("Failed to load image resource: no internet connection"));
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                int i = random.nextInt(urls.size());
                final String url = (String) urls.toArray()[i];
                urls.remove(url);

                Log.i(TAG, "load image resource " + url);
                Debug.getInstance().add(Debug.Level.info, TAG, "load image resource " + url);

                // Memory caching is turned off for reading and storing, and the network policy
                // skips any cached copy, so each image is downloaded fresh. fetch() loads the
                // image without a display target.
                AsyncImageView.getPicasso().load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).fetch(new com.squareup.picasso.Callback() {
                    // Success saves the remaining list and moves on to the next image.
                    public void onSuccess() {
                        StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urls)));
                        loadImageResources(urls, deferred);
                    }

                    public void onError(Exception exception) {
                        try {
                            // a positive HTTP code means the server answered, so skip this image
                            Field codeField = exception.getClass().getDeclaredField("code");
                            codeField.setAccessible(true);
                            int code = (int)codeField.get(exception);
                            if (code > 0) {
                                StaticPrefs.putJson(RESOURCE_URL_LIST, new JSONArray(new ArrayList(urls)));
                                loadImageResources(urls, deferred);
                                return;
                            }
                        }
                        catch (Exception innerException) {
                            //do nothing
                        }

                        // When the exception class has no code field, or the code is not positive,
                        // the URL goes back into the set and the stage rejects.
                        urls.add(url);
                        deferred.reject(exception);
                    }
                });
            }
        }, 1);
    }

    /**
     * Turns the exercise summary array into one detail URL per exercise id that Cache does not
     * already hold.
     */
    private Collection<String> processExercisesData(JSON result) {
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray exercisesData = (JSONArray)result;

        for (int i = 0; i < exercisesData.size(); i++) {
            JSONObject exerciseData = exercisesData.getJSONObject(i);

            String exercisePath = "exercises/" + exerciseData.getLong("id");
            String exerciseUrl = Api.getInstance().urlWithPath(exercisePath, null);
            if (!cache.contains(exerciseUrl)) {
                ret.add(exerciseUrl);
            }
        }

        return ret;
    }

    /**
     * For each workout-exercise row, queues up to three uncached URLs: the full workout with
     * all_fields, the user's history for that exercise, and the exercise detail. The history URLs
     * are themselves workout_exercises requests, so their responses come back through this method.
     * The cache check is what stops the fan-out once everything has been fetched.
     */
    private Collection<String> processWorkoutExercisesData(JSON result) {
        Long currentUserId = User.currentUser().getUserId();
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray workoutExercisesData = (JSONArray)result;

        for (int i = 0; i < workoutExercisesData.size(); i++) {
            JSONObject workoutExerciseData = workoutExercisesData.getJSONObject(i);

            Long workoutId = workoutExerciseData.getLong("workout_id");
            Map<String, Object> workoutParams = new HashMap<String, Object>() {{
                put("all_fields", "true");
            }};
            String workoutPath = "workouts/" + workoutId;
            String workoutUrl = Api.getInstance().urlWithPath(workoutPath, workoutParams);

            Long exerciseId = workoutExerciseData.getLong("exercise_id");
            Map<String, Object> exerciseHistoryParams = ExerciseHistoryDataSource.apiParamsExerciseHistory(exerciseId);
            String userExerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
            String exercisePath = "exercises/" + exerciseId;
            String userExerciseHistoryUrl = Api.getInstance().urlWithPath(userExerciseHistoryPath, exerciseHistoryParams);
            String exerciseUrl = Api.getInstance().urlWithPath(exercisePath, null);

            if (!cache.contains(workoutUrl)) {
                ret.add(workoutUrl);
            }

            if (!cache.contains(userExerciseHistoryUrl)) {
                ret.add(userExerciseHistoryUrl);
            }

            if (!cache.contains(exerciseUrl)) {
                ret.add(exerciseUrl);
            }
        }

        return ret;
    }

    /**
     * Walks the blocks, then each block's exercises, and queues the user's history for each
     * exercise id not yet cached. A workout without a blocks array throws here, and the caller
     * turns that into a stage rejection.
     */
    private Collection<String> processWorkoutData(JSON result) {
        Long currentUserId = User.currentUser().getUserId();
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONObject workoutData = (JSONObject)result;
        JSONArray workoutBlocks = workoutData.getJSONArray("blocks");

        for (int i = 0; i < workoutBlocks.size(); i++) {
            JSONObject workoutBlock = workoutBlocks.getJSONObject(i);

            JSONArray workoutExercises = workoutBlock.getJSONArray("exercises");

            for (int j = 0; j < workoutExercises.size(); j++) {
                JSONObject workoutExercise = workoutExercises.getJSONObject(j);

                Map<String, Object> exerciseHistoryParams = ExerciseHistoryDataSource.apiParamsExerciseHistory(workoutExercise.getLong("exercise_id"));
                String exerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
                String exerciseHistoryUrl = Api.getInstance().urlWithPath(exerciseHistoryPath, exerciseHistoryParams);

                if (!cache.contains(exerciseHistoryUrl)) {
                    ret.add(exerciseHistoryUrl);
                }
            }
        }

        return ret;
    }

    /**
     * Queues the all_fields detail URL for each workout in a listing, skipping those already
     * cached.
     */
    private Collection<String> processWorkoutsData(JSON result) {
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray workoutsData = (JSONArray)result;

        for (int i = 0; i < workoutsData.size(); i++) {
            JSONObject workoutData = workoutsData.getJSONObject(i);

            Map<String, Object> workoutParams = new HashMap<String, Object>() {{
                put("all_fields", "true");
            }};
            String workoutPath = "workouts/" + workoutData.getLong("id");
            String workoutUrl = Api.getInstance().urlWithPath(workoutPath, workoutParams);

            if (!cache.contains(workoutUrl)) {
                ret.add(workoutUrl);
            }
        }

        return ret;
    }

    /**
     * Same walk as processWorkoutData for a plan workout, except that a missing blocks array
     * counts as empty.
     */
    private Collection<String> processPlanWorkoutData(JSON result) {
        Long currentUserId = User.currentUser().getUserId();
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONObject workoutData = (JSONObject)result;
        JSONArray workoutBlocks = workoutData.getJSONArray("blocks");
        if (workoutBlocks == null) {
            workoutBlocks = new JSONArray();
        }

        for (int i = 0; i < workoutBlocks.size(); i++) {
            JSONObject workoutBlock = workoutBlocks.getJSONObject(i);

            JSONArray workoutExercises = workoutBlock.getJSONArray("exercises");

            for (int j = 0; j < workoutExercises.size(); j++) {
                JSONObject workoutExercise = workoutExercises.getJSONObject(j);

                Map<String, Object> exerciseHistoryParams = ExerciseHistoryDataSource.apiParamsExerciseHistory(workoutExercise.getLong("exercise_id"));
                String exerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
                String exerciseHistoryUrl = Api.getInstance().urlWithPath(exerciseHistoryPath, exerciseHistoryParams);

                if (!cache.contains(exerciseHistoryUrl)) {
                    ret.add(exerciseHistoryUrl);
                }
            }
        }

        return ret;
    }

    /**
     * Maps each user plan to its workout-plan detail URL by workout_plan_id. Those responses then
     * pass through processWorkoutPlanData.
     */
    private Collection<String> processUserPlansData(JSON result) {
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray userPlansData = (JSONArray)result;

        for (int i = 0; i < userPlansData.size(); i++) {
            JSONObject userPlanData = userPlansData.getJSONObject(i);

            String workoutPlanPath = "workout-plans/" + userPlanData.getLong("workout_plan_id");
            String workoutPlanUrl = Api.getInstance().urlWithPath(workoutPlanPath, null);
            if (!cache.contains(workoutPlanUrl)) {
                ret.add(workoutPlanUrl);
            }
        }

        return ret;
    }

    /**
     * From a plan's detail, queues each plan workout that has at least one block, plus the
     * exercise-history URL for each of its exercises. Workouts with no blocks are skipped
     * entirely, and missing workouts or exercises arrays count as empty.
     */
    private Collection<String> processWorkoutPlanData(JSON result) {
        Long currentUserId = User.currentUser().getUserId();
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONObject workoutPlanData = (JSONObject)result;
        JSONArray planWorkouts = workoutPlanData.getJSONArray("workouts");
        if (planWorkouts == null) {
            planWorkouts = new JSONArray();
        }

        for (int i = 0; i < planWorkouts.size(); i++) {
            JSONObject planWorkout = planWorkouts.getJSONObject(i);

            JSONArray workoutBlocks = planWorkout.getJSONArray("blocks");
            if (workoutBlocks == null || workoutBlocks.size() < 1) {
                continue;
            }

            String planWorkoutPath = "plan_workouts/" + planWorkout.getLong("id");
            String planWorkoutUrl = Api.getInstance().urlWithPath(planWorkoutPath, null);
            if (!cache.contains(planWorkoutUrl)) {
                ret.add(planWorkoutUrl);
            }

            for (int j = 0; j < workoutBlocks.size(); j++) {
                JSONObject workoutBlock = workoutBlocks.getJSONObject(j);

                JSONArray workoutExercises = workoutBlock.getJSONArray("exercises");
                if (workoutExercises == null) {
                    workoutExercises = new JSONArray();
                }

                for (int k = 0; k < workoutExercises.size(); k++) {
                    JSONObject workoutExercise = workoutExercises.getJSONObject(k);

                    Map<String, Object> exerciseHistoryParams = ExerciseHistoryDataSource.apiParamsExerciseHistory(workoutExercise.getLong("exercise_id"));
                    String exerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
                    String exerciseHistoryUrl = Api.getInstance().urlWithPath(exerciseHistoryPath, exerciseHistoryParams);

                    if (!cache.contains(exerciseHistoryUrl)) {
                        ret.add(exerciseHistoryUrl);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Queues the detail URL for each plan in a listing. Those responses then go through
     * processWorkoutPlanData.
     */
    private Collection<String> processWorkoutPlansData(JSON result) {
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray workoutPlansData = (JSONArray)result;

        for (int i = 0; i < workoutPlansData.size(); i++) {
            JSONObject workoutPlanData = workoutPlansData.getJSONObject(i);

            String workoutPlanPath = "workout-plans/" + workoutPlanData.getLong("id");
            String workoutPlanUrl = Api.getInstance().urlWithPath(workoutPlanPath, null);

            if (!cache.contains(workoutPlanUrl)) {
                ret.add(workoutPlanUrl);
            }
        }

        return ret;
    }

    /**
     * A favorite of type Workout queues the all_fields workout; a favorite of type Exercise queues
     * the user's history and the exercise detail. Other types add nothing.
     */
    private Collection<String> processFavoritesData(JSON result) {
        Long currentUserId = User.currentUser().getUserId();
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray favoritesData = (JSONArray)result;

        for (int i = 0; i < favoritesData.size(); i++) {
            JSONObject favoriteData = favoritesData.getJSONObject(i);

            Long favoriteableId = favoriteData.getLong("favoriteable_id");
            String favoriteableType = favoriteData.getString("favoriteable_type");

            if (favoriteableType.equals("Workout")) {
                Map<String, Object> workoutParams = new HashMap<String, Object>() {{
                    put("all_fields", "true");
                }};
                String workoutPath = "workouts/" + favoriteableId;
                String workoutUrl = Api.getInstance().urlWithPath(workoutPath, workoutParams);

                if (!cache.contains(workoutUrl)) {
                    ret.add(workoutUrl);
                }
            }
            else if (favoriteableType.equals("Exercise")) {
                Map<String, Object> exerciseHistoryParams = ExerciseHistoryDataSource.apiParamsExerciseHistory(favoriteableId);
                String userExerciseHistoryPath = "users/" + currentUserId + "/workout_exercises";
                String exercisePath = "exercises/" + favoriteableId;
                String userExerciseHistoryUrl = Api.getInstance().urlWithPath(userExerciseHistoryPath, exerciseHistoryParams);
                String exerciseUrl = Api.getInstance().urlWithPath(exercisePath, null);

                if (!cache.contains(userExerciseHistoryUrl)) {
                    ret.add(userExerciseHistoryUrl);
                }

                if (!cache.contains(exerciseUrl)) {
                    ret.add(exerciseUrl);
                }
            }
        }

        return ret;
    }

    /**
     * Calendar events of type workout point at plan workouts. Events of type logged-workout point
     * at recorded workouts, fetched with UserWorkoutDataSource's parameters. Other types are
     * ignored, and at most one of the two checks can match an event.
     */
    private Collection<String> processCalendarData(JSON result) {
        Cache cache = Cache.getInstance();
        Set<String> ret = new HashSet<>();

        JSONArray calendarData = (JSONArray)result;

        for (int i = 0; i < calendarData.size(); i++) {
            JSONObject calendarEventData = calendarData.getJSONObject(i);

            Long objectId = calendarEventData.getLong("object_id");
            String objectType = calendarEventData.getString("object_type");

            if (objectType.equals("workout")) {
                String planWorkoutPath = "plan_workouts/" + objectId;
                String planWorkoutUrl = Api.getInstance().urlWithPath(planWorkoutPath, null);
                if (!cache.contains(planWorkoutUrl)) {
                    ret.add(planWorkoutUrl);
                }
            }

            if (objectType.equals("logged-workout")) {
                Map<String, Object> workoutParams = UserWorkoutDataSource.apiParamsWorkout();
                String workoutPath = "workouts/" + objectId;
                String workoutUrl = Api.getInstance().urlWithPath(workoutPath, workoutParams);

                if (!cache.contains(workoutUrl)) {
                    ret.add(workoutUrl);
                }
            }
        }

        return ret;
    }

    /**
     * Unlike the other process methods, this one does not consult Cache, because ids reported by
     * sync are changed, so their URLs are queued even when a cached copy exists. Any changed
     * exercise also queues the full exercise summary, and any changed plan queues both plan
     * listings. Example: exercises [3, 8] with empty plans and workouts yields three URLs, the
     * summary and two details.
     */
    private Collection<String> processSyncData(JSON result) {
        Set<String> ret = new HashSet<>();

        JSONObject syncData = (JSONObject)result;

        JSONArray syncExercises = syncData.getJSONArray("exercises");
        if (syncExercises.size() > 0) {
            final Map<String, Object> allExercisesParams = new HashMap<String, Object>() {{
                put("summary", "true");
                put("fetch_all", "true");
            }};
            String allExercisesUrl = Api.getInstance().urlWithPath("exercises", allExercisesParams);
            ret.add(allExercisesUrl);
        }
        for (int i = 0; i < syncExercises.size(); i++) {
            Long exerciseId = syncExercises.getLong(i);
            String exercisePath = "exercises/" + exerciseId;
            String exerciseUrl = Api.getInstance().urlWithPath(exercisePath, null);
            ret.add(exerciseUrl);
        }

        JSONArray syncPlans = syncData.getJSONArray("plans");
        if (syncPlans.size() > 0) {
            Map<String, Object> workoutPlansHomeParams = PlansHomeDataSource.apiParamsPlans();
            Map<String, Object> workoutPlansAllParams = PlansAllDataSource.apiParamsPlans();
            String workoutPlansHomeUrl = Api.getInstance().urlWithPath("workout-plans", workoutPlansHomeParams);
            String workoutPlansAllUrl = Api.getInstance().urlWithPath("workout-plans", workoutPlansAllParams);
            ret.add(workoutPlansHomeUrl);
            ret.add(workoutPlansAllUrl);
        }
        for (int i = 0; i < syncPlans.size(); i++) {
            Long planId = syncPlans.getLong(i);
            String planPath = "workout-plans/" + planId;
            String planUrl = Api.getInstance().urlWithPath(planPath, null);
            ret.add(planUrl);
        }

        JSONArray syncWorkouts = syncData.getJSONArray("workouts");
        for (int i = 0; i < syncWorkouts.size(); i++) {
            Long workoutId = syncWorkouts.getLong(i);
            Map<String, Object> adminWorkoutParams = new HashMap<String, Object>() {{
                put("all_fields", "true");
            }};
            String workoutPath = "workouts/" + workoutId;
            String workoutUrl = Api.getInstance().urlWithPath(workoutPath, adminWorkoutParams);
            ret.add(workoutUrl);
        }

        return ret;
    }

    /**
     * Asks ConnectivityManager for the active network. No network, or one that is not connected,
     * counts as offline.
     */
    private boolean isConnected() {
        Application application = Application.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // interface InternetConnectionChangedListener

    @Override
    public void internetConnectionChanged(boolean connected) {
        // Only a regained connection restarts the chain, and run() ignores the call while a chain
        // is running or nobody is logged in. A lost connection needs no handling here because the
        // next fetch step checks isConnected() and rejects.
        if (connected) {
            run();
        }
    }
}
