/*
 * Shows the current user's image, name and points, plus the current workout plan. updateMainUi
 * runs when the view is created, and whenever mUserInfoRunnable runs while a view exists. It fills
 * the header from User.currentUser(), refreshes the adapter with the plans already known, then
 * reloads the plans. The reload fetches the user-plans list, takes the first entry's
 * workout_plan_id and loads that Plan; showPlans stores the result and refreshes the adapter
 * again. An error, an empty list or a failed plan load all end in an empty plan list. Tapping the
 * item opens WebFragment with the plan's name and link, when a plan is known.
 */
package com.jallafen.android.common.fragments.userprof;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.profile.ProfileAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.plans.UserPlansDataSource;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.RoundedTransformation;
import com.jallafen.android.common.views.AsyncImageView;
import com.jallafen.android.common.views.ProfileItemCell;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * The current user's profile: image, name and points, the current workout plan through
 * ProfileAdapter, and the way to the edit and badges screens.
 */
public class ProfileFragment extends AppFragment implements ProfileAdapter.OnClickListener {

    private static final String TAG = "ProfileFragment";

    /**
     * Static, so one rounded transformation with a 5 dip radius, sized from the application
     * context, is shared by every instance.
     */
    private static RoundedTransformation mTransformation = new RoundedTransformation(DeviceInfo.dip(5, Application.getInstance()), 0);

    private ProfileAdapter mAdapter;
    /**
     * Starts empty, so the adapter and onClick work before the first load finishes. Each load
     * replaces the list rather than adding to it.
     */
    private List<Plan> mPlans = new ArrayList<Plan>();

    @PIView
    private AsyncImageView userImage;
    @PIView
    private TextView userName;
    @PIView
    private TextView userPoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_profile;
        mTitle = getString(R.string.menu_profile);
        mUserInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // updateMainUi writes to the PIView fields, so it runs only while a view exists.
                if (getView() != null) {
                    updateMainUi();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateMainUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened from the dashboard it goes back there; opened from the menu it is a top screen
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            showBackCaret();
        }
        else {
            hideBackCaret();
        }
        getMainActivity().hideBottomBar();
        TagManager.getInstance(getContext()).getDataLayer().pushEvent("screenView", DataLayer.mapOf("screenName", TAG));
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @PIMethod
    private void setupListView(ListView listView) {
        // The adapter is created once and kept, so a recreated view reattaches the same adapter
        // with its data.
        if (mAdapter == null) {
            mAdapter = new ProfileAdapter();
            mAdapter.setOnClickListener(this);
        }
        listView.setAdapter(mAdapter);
    }

    @PIMethod
    private void onClickEditProfile() {
        replaceFragment(ProfileEditFragment.class, null, true, getString(R.string.tag_profile_edit));
    }

    @PIMethod
    private void onClickBadges() {
        replaceFragment(ProfileBadgesFragment.class, null, true, getString(R.string.tag_profile_badges));
    }

    @Override
    public void onClick(int position, ProfileItemCell cell) {
        // The only item is the plan; with a plan it opens the plan's page
        if (!mPlans.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("Title", mPlans.get(0).getName());
            args.putString("Url", mPlans.get(0).getLink());
            replaceFragment(WebFragment.class, args, true, getString(R.string.tag_web));
        }
    }

    private void updateMainUi() {
        User user = User.currentUser();
        // With no current user, the header is left as it is and no plan request is made.
        if (user == null) {
            return;
        }
        // An empty or missing image URL falls back to the default drawable, which is also the
        // placeholder.
        if (StringUtils.stringNotNullOrEmpty(user.getImageUrl())) {
            userImage.setImage(user.getImageUrl());
        }
        else {
            userImage.setImage(R.drawable.default_image_lg);
        }
        userImage.transform(mTransformation)
                .setPlaceHolder(R.drawable.default_image_lg)
                .resize((int) Application.getDimension(R.dimen.edit_profile_image_width), (int) Application.getDimension(R.dimen.edit_profile_image_height))
                .load();
        userName.setText(user.getDisplayName());
        userPoints.setText(getString(R.string.profile_points, user.getPoints()));
        // The adapter is refreshed right away with the plans already held, so the earlier plan
        // stays visible until the reload replaces it.
        mAdapter.refresh(user, mPlans);
        // Every updateMainUi call starts a new request; calls are not de-duplicated.
        loadPlans(user);
    }

    /**
     * The current plan is the workout plan of the user's first user plan.
     */
    private void loadPlans(final User user) {
        Api.getInstance().get(Api.getInstance().urlWithPath("user_plans", null), UserPlansDataSource.apiParamsUserPlans(), Api.HTTPCachePolicy.PriorityFresh, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable e, Api.ApiResponse apiResponse) {
                // A request error is treated the same as an empty list: both lead to no plan.
                JSONArray userPlans = e == null ? (JSONArray) apiResponse.getJson() : null;
                if (userPlans == null || userPlans.isEmpty()) {
                    showPlans(user, new ArrayList<Plan>());
                    return;
                }
                // Only the first user plan counts. Its workout_plan_id selects the Plan that is
                // loaded.
                Plan.show(userPlans.getJSONObject(0).getLong("workout_plan_id"), null, Api.HTTPCachePolicy.XOR).done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        List<Plan> plans = new ArrayList<Plan>();
                        plans.add((Plan) ((Api.ApiResponse) result).getResult());
                        showPlans(user, plans);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        showPlans(user, new ArrayList<Plan>());
                    }
                });
            }
        });
    }

    private void showPlans(User user, List<Plan> plans) {
        // Stored for onClick, and passed along with the user so the adapter shows both together.
        mPlans = plans;
        mAdapter.refresh(user, plans);
    }
}
