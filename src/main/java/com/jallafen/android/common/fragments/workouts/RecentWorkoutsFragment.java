/*
 * Shows a user's recent workouts and opens the log screen for a tapped one. Once the view exists,
 * the fragment builds a RecentWorkoutsDataSource. That adapter fetches the user and the workout
 * list as two separate requests and rebuilds one section of rows once both have arrived and at
 * least one workout exists. The fragment is both its request delegate and its selection delegate.
 * updateMainUi refreshes the user badge only when the adapter can show data, and selected()
 * handles only log taps on workout rows, sending them to LogWorkoutFragment.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.UserMnemonicView;
import com.jallafen.android.common.views.workouts.FavoriteWorkoutsWorkoutCellView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Needs userId and date arguments. Both are handed to the data source and passed on to the log
 * screen; date falls back to a lenient day when absent.
 */
public class RecentWorkoutsFragment extends ContentFragment {

    private static final String TAG = RecentWorkoutsFragment.class.getSimpleName();

    /**
     * Required argument. It selects whose profile and workouts are fetched and decides whether the
     * user badge appears.
     */
    @PIArg(nonNull = true, required = true)
    private Long userId;
    /**
     * Required argument, replaced in onCreate when still null. Here it is only passed through to
     * the data source and to the log screen.
     */
    @PIArg(nonNull = true, required = true)
    private DateTime date;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already on while the base class runs its
        // creation step.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // Fallback after argument loading, so that putSerializable in selected() and the data
        // source get a non-null date.
        if (date == null) {
            date = DateUtils.getLenientDay();
        }

        mTitle = getString(R.string.recent_workouts);
        mLayout = R.layout.fragment_workouts;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(R.string.no_recent_workouts_found);

        // When the fragment still holds an adapter with showable data, for example after its view
        // is recreated, that adapter is reattached and the UI redrawn without a new fetch.
        // Otherwise a fresh data source is built and starts loading.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Allow fragment to display left toolbar caret
        showBackCaret();
        getMainActivity().hideBottomBar();

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        // Reports a screen view to Tag Manager under the class's simple name, and leaves the same
        // name in the Crashlytics log.
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While the navigation drawer is open, the menu's native click handlers are not wired.
        if (getMainActivity().isDrawerOpen()) return;

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // The badge needs the fetched user, which is only guaranteed once canShowData is true.
        if (adapter != null && adapter.canShowData()) {
            updateUserUi();
        }
    }

    protected void updateUserUi() {
        // Hides the badge when there is no id or when the id is the current user's. The ids are
        // compared by intValue, so two Long objects holding 42 match even though they are
        // different objects.
        boolean shouldHideUser = (userId == null || userId.intValue() == User.currentUser().getUserId().intValue());
        userMnemonicView.setVisibility(shouldHideUser ? View.GONE : View.VISIBLE);
        userMnemonicView.setUser(getAdapter().user);
    }

    @Override
    public void selected(String action, String type, String value) {
        // Only "log" actions on "workout" rows are handled here; every other selection goes to the
        // base class's handling.
        if (!action.equals("log") || !type.equals("workout")) {
            super.selected(action, type, value);
            return;
        }

        // value is the user workout id, written as text when the row was built. A non-numeric
        // string would make Long.parseLong throw NumberFormatException.
        Long userWorkoutId = Long.parseLong(value);

        Bundle args = new Bundle();
        // userId is unboxed here. The log screen receives the same user and date plus the tapped
        // workout id.
        args.putLong("userId", userId);
        args.putSerializable("date", date);
        args.putLong("userWorkoutId", userWorkoutId);
        replaceFragment(LogWorkoutFragment.class, args, true,
                getString(R.string.tag_log_workout));
    }

    /**
     * Adapter that loads the user and the user's workouts as two independent requests. Each is
     * tracked by its own loading, loaded and failed flags under REQUEST_USER or REQUEST_WORKOUTS,
     * and the results are turned into a single section of rows.
     */
    private class RecentWorkoutsDataSource extends ScreenDataSourceAdapter
            implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

        private static final int REQUEST_USER = 1;
        private static final int REQUEST_WORKOUTS = 2;

        private User user;

        private List<UserWorkout> userWorkouts;
        private Long userId;
        private DateTime date;

        public RecentWorkoutsDataSource(Context context, ScreenDataSourceDelegate delegate,
                                        SelectionDelegate selectionDelegate, Long userId, DateTime date) {
            super(context, delegate, selectionDelegate);
            this.userId = userId;
            this.date = date;

            // Start the first request shortly after construction.
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    requestData();
                }
            };
            // new Handler() binds to the constructing thread's looper, so requestData runs only
            // after the constructor returns and after initDataSource has set the adapter on the
            // list.
            new Handler().postDelayed(task, 10);
        }

        @Override
        public void requestData() {
            requestUser();
            requestWorkouts();
        }


        private void requestUser() {
            // A request already in flight is not started a second time. For a new attempt, the
            // loaded and failed flags are reset before the call.
            if (isLoading(REQUEST_USER)) return;
            setLoading(REQUEST_USER);
            clearLoaded(REQUEST_USER);
            clearFailed(REQUEST_USER);

            notifyDelegateRequestStarted("user");

            User.show(userId, null, Api.HTTPCachePolicy.XOR)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object userResult) {
                            setLoaded(REQUEST_USER);
                            Api.ApiResponse response = (Api.ApiResponse) userResult;
                            processUserResponse((User) response.getResult());
                            notifyDelegateDataUpdated("user");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            setFailed(REQUEST_USER);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            // Runs after either done or fail, so the loading flag is cleared and
                            // the delegate hears "user" resolved in both cases.
                            clearLoading(REQUEST_USER);
                            notifyDelegateRequestResolved("user");
                        }
                    });
        }


        private void requestWorkouts() {
            if (isLoading(REQUEST_WORKOUTS)) return;
            setLoading(REQUEST_WORKOUTS);
            clearLoaded(REQUEST_WORKOUTS);
            clearFailed(REQUEST_WORKOUTS);

            notifyDelegateRequestStarted("userWorkouts");

            // Sends per set to 30 and user_id to the workout index, preferring fresh data under
            // this cache policy name.
            UserWorkout.index(new HashMap<String, Object>() {{
                put("per", 30);
                put("user_id", userId);
            }}, Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object userWorkoutsResult) {
                            // Unlike requestUser, this clears the loading flag inside done and
                            // fail, so the flag is already off before the rows are rebuilt.
                            clearLoading(REQUEST_WORKOUTS);
                            setLoaded(REQUEST_WORKOUTS);
                            Api.ApiResponse response = (Api.ApiResponse) userWorkoutsResult;
                            processUserWorkoutsResponse((List<UserWorkout>) response.getResult());
                            notifyDelegateDataUpdated("userWorkouts");
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object result) {
                            clearLoading(REQUEST_WORKOUTS);
                            setFailed(REQUEST_WORKOUTS);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolved, Object rejected) {
                            notifyDelegateRequestResolved("userWorkouts");
                        }
                    });
        }

        /**
         * Stores the user and asks the base class to rebuild the view model. The rebuild returns
         * early until the workouts have arrived too.
         */
        private void processUserResponse(User user) {
            this.user = user;
            generateViewModel();
        }


        private void processUserWorkoutsResponse(List<UserWorkout> workouts) {
            this.userWorkouts = workouts;
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Rows are built only once the user is known and at least one workout exists;
            // otherwise the existing sections are left untouched.
            if (!canShowData()) return;
            this.sections = new ArrayList<>();

            final List<Object> rows = new ArrayList<>();
            // Each row carries the cell view class, the workout, and a tap map. The tap map's
            // action, type and value match what the fragment's selected() handles.
            for (final UserWorkout userWorkout : userWorkouts) {
                rows.add(new HashMap<String, Object>() {{
                    put("type", FavoriteWorkoutsWorkoutCellView.class);
                    put("userWorkout", userWorkout);
                    put("tap", new HashMap() {{
                        put("action", "log");
                        put("type", "workout");
                        // The id becomes its decimal text here, for example 17 becomes "17", and
                        // selected() parses it back with Long.parseLong.
                        put("value", userWorkout.getUserWorkoutId() + "");
                    }});
                }});
            }

            // All rows go into one section that has no header entry.
            this.sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});

            this.notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            // Either response still missing, or an empty workout list, counts as nothing to show.
            return user != null && userWorkouts != null &&
                    userWorkouts.size() > 0;
        }
    }

    private RecentWorkoutsDataSource getAdapter() {
        return (RecentWorkoutsDataSource) adapter;
    }

    protected void initDataSource() {
        // The fragment passes itself as both the request delegate and the selection delegate.
        adapter = new RecentWorkoutsDataSource(listView.getContext(), this, this, userId, date);
        listView.setAdapter(adapter);
    }
}
