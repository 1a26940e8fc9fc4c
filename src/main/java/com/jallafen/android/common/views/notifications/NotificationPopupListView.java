/*
 * A translucent dialog that shows notifications in a pull-to-refresh list and fills the screen
 * below the status bar plus a 48dp bar. Pulling asks the NotificationAdapter to refresh; when that
 * finishes, the refresh indicator stops and the activity's options menu is invalidated. setAdapter
 * sets whether the list or the empty text is shown, and registers an observer that repeats that
 * choice after each data change. The context must be an Activity, because it is cast to one.
 */
package com.jallafen.android.common.views.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.NotificationAdapter;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.lorretor.android.util.NullUtils;
import com.lorretor.android.util.ViewUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NotificationPopupListView extends Dialog
{
	@PIView PullToRefreshLayout pullToRefresh;
	@PIView ListView listView;

	/**
	 * Shows the list when it has items and the noNotificationsText view when it has none. It reads
	 * listView's adapter, so it only works once setAdapter has attached one.
	 */
	private DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			ViewUtils.setViewVisibilityWithCondition(listView.getAdapter().getCount() > 0, listView);
			ViewUtils.setViewVisibilityWithCondition(getWindow().getDecorView(), listView.getAdapter().getCount() == 0, R.id.noNotificationsText);
		}
	};

	public NotificationPopupListView(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		setupUI(context);
	}

	protected void setupUI(final Context context)
	{
		RelativeLayout rootLayout = (RelativeLayout) PowerInflater.inflate(this, context, R.layout.view_notification_popup_list);

		// A non-Activity context makes this cast throw ClassCastException.
		Activity activity = (Activity)context;
		ActionBarPullToRefresh.from(activity)
			.allChildrenArePullable()
			.listener(new OnRefreshListener()
			{
				@Override
				public void onRefreshStarted(View view)
				{
					((NotificationAdapter) listView.getAdapter()).refresh(new Runnable()
					{
						@Override
						public void run()
						{
							// Both fields are checked before the refresh is finished.
							if (NullUtils.objectNotNull(pullToRefresh, listView))
							{
								pullToRefresh.setRefreshComplete();
								((Activity) context).invalidateOptionsMenu();
							}
						}
					});
				}
			})
			.setup(pullToRefresh);

		// For example, a 75px status bar plus 48dp at density 3 (144px) gives 219px.
		int startingHeight = DeviceInfo.getStatusBarHeight(context) + DeviceInfo.dip(48, context);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setContentView(rootLayout);

		// The height is the screen height minus that offset, for example 2000 − 219 = 1781px.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, metrics.heightPixels - startingHeight);
		// Removes the dimming so the screen behind stays fully visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Moves the dialog below the actionbar
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.y = startingHeight;
		getWindow().setAttributes(wmlp);

		setCanceledOnTouchOutside(true);
	}

	public void setAdapter(NotificationAdapter adapter)
	{

		// Visibility is set here first, because the observer only reacts to later data changes.
		ViewUtils.setViewVisibilityWithCondition(adapter.getCount() > 0, listView);
		ViewUtils.setViewVisibilityWithCondition(getWindow().getDecorView(), adapter.getCount() == 0, R.id.noNotificationsText);

		listView.setAdapter(adapter);
		adapter.registerDataSetObserver(mObserver);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		listView.setOnItemClickListener(listener);
	}
}
