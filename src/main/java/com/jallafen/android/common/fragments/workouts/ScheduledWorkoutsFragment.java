/*
 * Shows a user's scheduled workouts grouped by day around a given date, backed by
 * ScheduledWorkoutsDataSource, and opens PlanWorkoutFragment for a tapped workout. A missing date
 * falls back to a lenient day. An adapter that already has data is reattached instead of
 * refetched, and the user badge appears only for someone other than the current user.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.fragments.plans.PlanWorkoutFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.UserMnemonicView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ScheduledWorkoutsFragment extends ContentFragment {

    private static final String TAG = ScheduledWorkoutsFragment.class.getSimpleName();

    /**
     * Required argument. It selects whose events are fetched and decides whether the user badge is
     * shown.
     */
    @PIArg(nonNull = true, required = true)
    private Long userId;
    @PIArg(nonNull = true, required = true)
    private DateTime date;

    @PIView
    private StickyListHeadersListView listView;
    @PIView
    private UserMnemonicView userMnemonicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turned on before super.onCreate so the flag is already in place while the base class
        // creates the fragment.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        // Fallback after argument loading, so that both the data source and putSerializable
        // receive a date.
        if (date == null) {
            date = DateUtils.getLenientDay();
        }

        mTitle = getString(R.string.scheduled_workouts);
        mLayout = R.layout.fragment_workouts;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView.setText(R.string.no_scheduled_workouts_found);

        // Reuses a kept adapter that already holds showable data, for example after the view is
        // recreated. Otherwise a new data source is created and starts its requests.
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
        // Reports the screen view to Tag Manager under the class's simple name and logs that name
        // to Crashlytics.
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu's native click handlers stay unwired while the navigation drawer is open.
        if (getMainActivity().isDrawerOpen()) return;

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        // The badge reads the user from the data source, which is non-null once canShowData holds.
        if (adapter != null && adapter.canShowData()) {
            updateUserUi();
        }
    }

    protected void updateUserUi() {
        // The badge is hidden for a missing id or the current user. The ids are compared by
        // intValue rather than as Long objects.
        boolean shouldHideUser = (userId == null || userId.intValue() == User.currentUser().getUserId().intValue());
        userMnemonicView.setVisibility(shouldHideUser ? View.GONE : View.VISIBLE);
        userMnemonicView.setUser(getAdapter().getUser());
    }

    @Override
    public void selected(String action, String type, String value) {
        // Only "view" actions on "workout" items open a plan workout; anything else goes to the
        // base class.
        if (!action.equals("view") || !type.equals("workout")) {
            super.selected(action, type, value);
            return;
        }

        // value must be a decimal id, otherwise Long.parseLong throws NumberFormatException.
        Long planWorkoutId = Long.parseLong(value);

        Bundle args = new Bundle();
        // Unboxes userId. The plan screen gets the same user and date along with the selected plan
        // workout id.
        args.putLong("userId", userId);
        args.putSerializable("date", date);
        args.putLong("planWorkoutId", planWorkoutId);
        replaceFragment(PlanWorkoutFragment.class, args, true,
                getString(R.string.tag_select_workout));
    }

    private ScheduledWorkoutsDataSource getAdapter() {
        return (ScheduledWorkoutsDataSource) adapter;
    }

    protected void initDataSource() {
        // The fragment serves as both the request delegate and the selection delegate of the new
        // data source.
        adapter = new ScheduledWorkoutsDataSource(listView.getContext(), this, this, userId, date);
        listView.setAdapter(adapter);
    }
}
