/*
 * Subclasses set mLayout before the view is built, and call setLoadArgs(true) before onCreate to
 * have their @PIArg fields filled from the arguments. While resumed, the fragment is registered
 * with MainActivity's drawer module and subscribed to user data changes. onPause undoes both and
 * drops every pending post on the handler. getMainActivity casts the host, so these fragments only
 * work inside MainActivity.
 */
package com.jallafen.android.common.fragments;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.activities.SplashActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Messenger;
import com.lorretor.android.drawerlayout.DrawerLayoutModule;
import com.lorretor.android.powerinflater.bundle.Bundler;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.NetworkUtils;

/**
 * Base screen: inflates and binds mLayout, loads its @PIArg arguments when asked, keeps the action
 * bar title and caret, and reruns mUserInfoRunnable and mUserSettingsRunnable when the user data
 * changes.
 */
public class AppFragment extends Fragment implements DrawerLayoutModule.ActionBarListener
{
	/**
	 * The layout resource that onCreateView inflates; a subclass must set it before the view is
	 * created.
	 */
	protected int mLayout;
	@PIArg protected String mTitle;
	/**
	 * Tied to the main looper, so the user-data runnables and setShowLoad run on the UI thread
	 * whichever thread posts them.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected Runnable mUserInfoRunnable;
	protected Runnable mUserSettingsRunnable;

	private boolean mLoadArgs = false;
	/**
	 * Kept so that actionBarForFragment restores the caret each time the drawer closes.
	 */
	private boolean mShowBackCaret = false;

	private final Messenger.Listener mUserListener = new Messenger.Listener()
	{
		@Override
		public void onMessage(String message)
		{
			// The runnables are posted rather than run, so they execute on the main thread after
			// onMessage returns, unless onPause clears them first.
			if (mUserInfoRunnable != null)
				handler.post(mUserInfoRunnable);
			if (mUserSettingsRunnable != null)
				handler.post(mUserSettingsRunnable);
		}
	};

	public void setLoadArgs(boolean loadArgs)
	{
		mLoadArgs = loadArgs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mLoadArgs && getArguments() != null)
			Bundler.loadBundle(this, getArguments());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The fragment is the binding target and the activity supplies the context.
		return PowerInflater.inflate(this, getActivity(), mLayout);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getMainActivity().getDrawerLayoutModule().registerFragment(this);
		// Subscribed only between onResume and onPause, so a paused screen never reruns its user
		// runnables.
		Messenger.getInstance().subscribe(User.SERVICES_USER_DATA_CHANGED, mUserListener);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getMainActivity().getDrawerLayoutModule().unregisterFragment(this);
		Messenger.getInstance().unsubscribe(User.SERVICES_USER_DATA_CHANGED, mUserListener);
		// Removes every pending post on this handler, including user-data runnables and any
		// setShowLoad that has not run yet.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		PowerInflater.nullOutViews(this);
	}

	public MainActivity getMainActivity()
	{
		return (MainActivity) getActivity();
	}

	public ActionBar getActionBar()
	{
		return getActivity().getActionBar();
	}

	@Override
	public void actionBarForFragment(boolean isOpening)
	{
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// An opening drawer, or a fragment with no title, shows the app name; a closed drawer with
		// mTitle "Settings" shows "Settings".
		actionBar.setTitle(isOpening || mTitle == null ? getString(R.string.app_name) : mTitle);
		// With the caret shown and the drawer closed, this passes false, so the up caret stays in
		// place of the drawer icon.
		getMainActivity().getDrawerLayoutModule().getToggle().setDrawerIndicatorEnabled(isOpening || !mShowBackCaret);
	}

	public void showBackCaret()
	{
		mShowBackCaret = true;
		getMainActivity().getDrawerLayoutModule().getToggle().setDrawerIndicatorEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void showBackCaret(String title)
	{
		// Stored so that actionBarForFragment shows this title again after the drawer closes.
		mTitle = title;
		showBackCaret();
		getActionBar().setTitle(title);
	}

	public void hideBackCaret()
	{
		mShowBackCaret = false;
		getMainActivity().getDrawerLayoutModule().getToggle().setDrawerIndicatorEnabled(true);
	}

	public void setShowLoad(final boolean showLoad)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked because the post may run after the fragment has left its activity.
				if (getMainActivity() != null)
					getMainActivity().setShowLoad(showLoad);
			}
		});
	}

	public void supportInvalidateOptionsMenu()
	{
		if (getActivity() != null)
			getActivity().invalidateOptionsMenu();
	}

	public void showLoginDialog()
	{
		getMainActivity().getDialogModule().makeQuestion(getString(R.string.alert_login_required), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the positive button goes to the splash; MainActivity is finished, leaving
				// the splash in its place.
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					startActivity(new Intent(getActivity(), SplashActivity.class));
					getActivity().finish();
				}
			}
		});
	}

	public boolean canPerformActionWithLoggedIn()
	{
		if (User.currentUser() == null)
		{
			showLoginDialog();
			return false;
		}
		return true;
	}

	public boolean canPerformActionWithLoggedInAndNetwork()
	{
		// The login check comes first, so with no user only the login dialog appears, never the
		// network one.
		if (!canPerformActionWithLoggedIn())
			return false;
		if (!NetworkUtils.haveNetworkConnection(getActivity()))
		{
			getMainActivity().getDialogModule().makeDialog(getString(R.string.alert_no_network), null);
			return false;
		}
		return true;
	}

	public void replaceFragment(Class<?> fragmentClass, Bundle args, boolean addToBackStack, String tag)
	{
		// Always replaces the content of MainActivity's R.id.ContentView, through the drawer
		// module.
		getMainActivity().getDrawerLayoutModule().replaceFragment(fragmentClass, args, addToBackStack, R.id.ContentView, tag);
	}

	public void replaceChildFragment(Class<?> fragmentClass, Bundle args, boolean addToBackStack, int containerId, String tag)
	{
		Fragment fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
		androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag);
		// The back stack entry is named by the same tag as the fragment.
		if (addToBackStack)
			transaction.addToBackStack(tag);
		transaction.commit();
	}

	/**
	 * @return true when the fragment consumed the back press
	 */
	public boolean onBackPressed()
	{
		// By default the fragment consumes nothing, and the caller handles the back press.
		return false;
	}
}
