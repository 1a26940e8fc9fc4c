/*
 * Shows a debug status row: whenever data is set, it reads five stored timestamps and the current
 * debug log list, then fills the labels bound by PowerInflater. Each timestamp label gets a
 * formatted local date-time, or a blank when the timestamp is unset, and the last label gets the
 * log count. The base constructor calls setupUI, which inflates the layout, so the labels are
 * bound before setData can refresh them.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.utils.StaticPrefs;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DebugStatusCellView extends ItemView
{
	private static final String TAG = DebugStatusCellView.class.getSimpleName();

	/**
	 * These fields must stay without initializers: the base constructor binds them through setupUI
	 * before this class's field initializers run, and an initializer such as = null would reset
	 * them afterwards.
	 */
	@PIView
	private TextView seedRecourcesLabelView;
	@PIView
	private TextView acctRecourcesLabelView;
	@PIView
	private TextView syncedRecourcesLabelView;
	@PIView
	private TextView userRecourcesLabelView;
	@PIView
	private TextView imageRecourcesLabelView;
	@PIView
	private TextView logsLabelView;

	public DebugStatusCellView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
			MessageDelegate messageDelegate)
	{
		super(context, selectionDelegate, messageDelegate);
	}

	@Override
	protected void setupUI(Context context)
	{
		PowerInflater.inflate(this, context, R.layout.view_debug_status_cell);
	}

	@Override
	public void setData(Map data)
	{
		super.setData(data);
		// The refresh does not read the map. It reads only the stored preferences and the debug
		// log list, so every setData call redraws all six labels.
		updateMainUi();
	}

	private void updateMainUi()
	{
		// Each stored value is treated as epoch milliseconds by new Date and printed with this
		// pattern in the device's default time zone and locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long seedDate = StaticPrefs.getLong("RESOURCE_SEEDED_TIMESTAMP", 0L);
		Long accountDate = StaticPrefs.getLong("RESOURCE_AUGMENTED_TIMESTAMP", 0L);
		Long syncedDate = StaticPrefs.getLong("RESOURCE_SYNCED_TIMESTAMP", 0L);
		Long userResourcesDate = StaticPrefs.getLong("RESOURCE_USER_RESOURCES_TIMESTAMP", 0L);
		Long imageResourcesDate = StaticPrefs.getLong("RESOURCE_IMAGE_RESOURCES_TIMESTAMP", 0L);
		List logs = Debug.getInstance().getLogs();
		// A value of 0 or less, including the 0L default returned for a missing key, leaves the
		// label blank instead of showing the epoch start.
		if (seedDate > 0)
		{
			seedRecourcesLabelView.setText(simpleDateFormat.format(new Date(seedDate)));
		}
		else
		{
			seedRecourcesLabelView.setText("");
		}
		if (accountDate > 0)
		{
			acctRecourcesLabelView.setText(simpleDateFormat.format(new Date(accountDate)));
		}
		else
		{
			acctRecourcesLabelView.setText("");
		}
		if (syncedDate > 0)
		{
			syncedRecourcesLabelView.setText(simpleDateFormat.format(new Date(syncedDate)));
		}
		else
		{
			syncedRecourcesLabelView.setText("");
		}
		if (userResourcesDate > 0)
		{
			userRecourcesLabelView.setText(simpleDateFormat.format(new Date(userResourcesDate)));
		}
		else
		{
			userRecourcesLabelView.setText("");
		}
		if (imageResourcesDate > 0)
		{
			imageRecourcesLabelView.setText(simpleDateFormat.format(new Date(imageResourcesDate)));
		}
		else
		{
			imageRecourcesLabelView.setText("");
		}
		// The count is joined to an empty string because setText(int) would treat a bare int as a
		// string resource id.
		logsLabelView.setText("" + logs.size());
	}
}
