/*
 * Shows the user's badges in a grid. onCreate selects the shared grid layout, and setupGridView,
 * annotated @PIMethod, fills and spaces the GridView it is given. onResume sets the back caret and
 * hides the bottom bar, then logs the screen view to Tag Manager and the Crashlytics log.
 */
package com.jallafen.android.common.fragments.userprof;

import android.os.Bundle;
import android.widget.GridView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.profile.BadgeAdapter;
import com.jallafen.android.common.fragments.AppFragment;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.util.ViewUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ProfileBadgesFragment extends AppFragment {

    private static final String TAG = "ProfileBadgesFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_gridview;
	}

    @PIMethod
	private void setupGridView(final GridView gridView) {
        final BadgeAdapter adapter = new BadgeAdapter();
        // The column count is measured inside post, so it runs after the current layout pass, when
        // the grid has a size to fit badge-height cells into.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setNumColumns(ViewUtils.getNumberThatFits(gridView, adapter.getCount(), (int) getResources().getDimension(R.dimen.view_badge_height), 2));
            }
        });
        // The dp values are converted to pixels for this device; the top padding matches the
        // vertical spacing and the sides match the horizontal spacing, with no bottom padding.
        int paddingVertical = DeviceInfo.dip(5, getActivity());
        int paddingHorizontal = DeviceInfo.dip(10, getActivity());
        gridView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
        gridView.setVerticalSpacing(paddingVertical);
        gridView.setHorizontalSpacing(paddingHorizontal);
        gridView.setAdapter(adapter);
    }
	
    @Override
    public void onResume() {
        super.onResume();
        showBackCaret(getString(R.string.badges));
        getMainActivity().hideBottomBar();
        TagManager tagManager = TagManager.getInstance(getContext());
        // The screenName pushed with the screenView event is this class's TAG.
        tagManager.getDataLayer().pushEvent("screenView", DataLayer.mapOf("screenName", TAG));

        FirebaseCrashlytics.getInstance().log(TAG);
    }
}
