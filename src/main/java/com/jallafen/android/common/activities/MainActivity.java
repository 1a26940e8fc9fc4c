package com.jallafen.android.common.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.NotificationAdapter;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.MenuFragment;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.objects.user.NotificationObject;
import com.jallafen.android.common.requests.UserRequest;
import com.jallafen.android.common.responses.NotificationResponseHelper;
import com.jallafen.android.common.views.notifications.NotificationBadgeView;
import com.jallafen.android.common.views.notifications.NotificationPopupListView;
import com.lorretor.android.dialogs.DialogModule;
import com.lorretor.android.drawerlayout.DrawerLayoutModule;
import com.lorretor.android.module.FuzzModuleHandler;

/**
 * The single host of the app's screens: the drawer with the menu, the content, the bottom bar and
 * the action bar.
 */
public class MainActivity extends FragmentActivity implements DrawerLayout.DrawerListener
{
	private final FuzzModuleHandler mModuleHandler = FuzzModuleHandler.createInstance();
	private final DrawerLayoutModule mDrawerLayoutModule = new DrawerLayoutModule();
	private final DialogModule mDialogModule = new DialogModule();
	private NotificationAdapter mNotificationAdapter;

	/**
	 * Puts the extras DrawerLayoutModule reads: the drawer and the menu fragment.
	 */
	public static Intent putDrawerExtras(Intent intent)
	{
		intent.putExtra(DrawerLayoutModule.INTENT_DRAWER_ID, R.id.drawer_layout);
		intent.putExtra("menu_fragment_load", MenuFragment.class.getName());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An intent built without putDrawerExtras gets the extras here, before the modules'
		// onCreate runs two lines below.
		if (!getIntent().hasExtra(DrawerLayoutModule.INTENT_DRAWER_ID))
			putDrawerExtras(getIntent());
		// Modules are registered before the handler's onCreate so each one receives every
		// lifecycle call from the start.
		mModuleHandler.registerModule(mDrawerLayoutModule).registerModule(mDialogModule);
		mModuleHandler.onCreate(this, savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// the badge in the action bar shows the unread count of this list
		mNotificationAdapter = new NotificationAdapter();
		// invalidateOptionsMenu rebuilds the menu, and with it a new badge holding the current
		// unread count.
		mNotificationAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				invalidateOptionsMenu();
			}
		});

		// Only on first creation: after recreation the fragment manager restores the content
		// fragment, and the notification intent was already applied.
		if (savedInstanceState == null)
		{
			mDrawerLayoutModule.replaceFragment(DashboardParentFragment.class, null, false, R.id.ContentView, getString(R.string.tag_dashboard));
			if (getIntent().hasExtra("notificationUrl"))
				NotificationResponseHelper.applyNotificationIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Later getIntent calls, such as the ShowNotification check in onCreateOptionsMenu, must
		// see this intent; the menu rebuild below runs that check again.
		setIntent(intent);
		if (intent.hasExtra("notificationUrl"))
			NotificationResponseHelper.applyNotificationIntent(intent);
		invalidateOptionsMenu();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		mModuleHandler.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mModuleHandler.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mModuleHandler.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// Modules are paused before the activity, the reverse of the resume order; stop and
		// destroy follow the same order.
		mModuleHandler.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mModuleHandler.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mModuleHandler.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mModuleHandler.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		mModuleHandler.onCreateOptionsMenu(menu);

		NotificationBadgeView badge = new NotificationBadgeView(this);
		badge.setNotificationCount(mNotificationAdapter.getUnreadCount());
		badge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNotifications();
			}
		});
		menu.add(Menu.NONE, R.id.notifications, Menu.NONE, R.string.notifications).setActionView(badge)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// a push message of a type with others pending asks for the list
		if (getIntent().getBooleanExtra("ShowNotification", false))
		{
			// Removed before the click, so later menu rebuilds, such as one per adapter change,
			// don't open the list again.
			getIntent().removeExtra("ShowNotification");
			badge.invokeClick();
		}
		return true;
	}

	private void showNotifications()
	{
		NotificationPopupListView popup = new NotificationPopupListView(this);
		popup.setAdapter(mNotificationAdapter);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked notification's time is both ends of the range; the list is refreshed
				// once the request is done.
				long time = ((NotificationObject) parent.getItemAtPosition(position)).getTime();
				UserRequest.readNotifications(time, time, new Runnable()
				{
					@Override
					public void run()
					{
						mNotificationAdapter.refresh(null);
					}
				});
			}
		});
		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer module gets the first look at every item; a home press it leaves is taken as
		// back.
		if (mDrawerLayoutModule.onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first, then goes to the content fragment, which returns true
		// when it used the press, and only then leaves the screen.
		if (isDrawerOpen())
		{
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
			return;
		}
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ContentView);
		if (fragment instanceof AppFragment && ((AppFragment) fragment).onBackPressed())
			return;
		super.onBackPressed();
	}

	public DialogModule getDialogModule()
	{
		return mDialogModule;
	}

	public DrawerLayoutModule getDrawerLayoutModule()
	{
		return mDrawerLayoutModule;
	}

	public boolean isDrawerOpen()
	{
		// Null when the current layout has no drawer; the drawer then counts as closed.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		return drawer != null && drawer.isDrawerOpen(GravityCompat.START);
	}

	public void showBottomBar(String label, View.OnClickListener listener)
	{
		// The layout must contain R.id.bottomBar; there is no null check here.
		Button bottomBar = findViewById(R.id.bottomBar);
		bottomBar.setText(label);
		bottomBar.setOnClickListener(listener);
		bottomBar.setVisibility(View.VISIBLE);
	}

	public void hideBottomBar()
	{
		findViewById(R.id.bottomBar).setVisibility(View.GONE);
	}

	public void setShowLoad(boolean showLoad)
	{
		findViewById(R.id.loadingBar).setVisibility(showLoad ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the screen chosen in the drawer menu above the dashboard, so back leads to the
	 * dashboard, and closes the drawer.
	 */
	public void showScreen(Class<?> fragmentClass, String tag)
	{
		// Popping every entry, the first included, leaves at most one screen above the dashboard,
		// which was added without a back stack entry; choosing the dashboard itself only pops.
		getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (fragmentClass != DashboardParentFragment.class)
			mDrawerLayoutModule.replaceFragment(fragmentClass, null, true, R.id.ContentView, tag);
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
	}

	@Override
	public void onDrawerStateChanged(int newState)
	{
	}
}
