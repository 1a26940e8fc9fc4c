package com.jallafen.android.common.fragments;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.lorretor.android.powerinflater.view.PIView;

/**
 * A screen driven by a ScreenDataSourceAdapter: shows the loading state while it requests and the
 * empty text when it has nothing to show, again each time the adapter's rows change. The adapter
 * is kept when the view is rebuilt.
 */
public class ContentFragment extends AppFragment implements ScreenDataSourceAdapter.ScreenDataSourceDelegate, ScreenDataSourceAdapter.SelectionDelegate
{
	private static final String TAG = "ContentFragment";

	protected ScreenDataSourceAdapter adapter;

	@PIView protected TextView emptyTextView;

	/**
	 * Holds the adapter that was actually registered. onStop then unregisters that one even if
	 * adapter has been replaced since.
	 */
	private ScreenDataSourceAdapter mObserved;
	private final DataSetObserver mRowsObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			updateMainUi();
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		mObserved = adapter;
		if (mObserved != null)
			mObserved.registerDataSetObserver(mRowsObserver);
	}

	@Override
	public void onStop()
	{
		// Only an adapter registered in onStart is unregistered. A null adapter there means there
		// is nothing to undo.
		if (mObserved != null)
			mObserved.unregisterDataSetObserver(mRowsObserver);
		mObserved = null;
		super.onStop();
	}

	protected void updateMainUi()
	{
		boolean loading = adapter != null && adapter.isLoading();
		setShowLoad(loading);
		if (emptyTextView != null)
		{
			// The empty text stays hidden with no adapter or while loading. It shows when the
			// adapter can't show data or has no rows.
			boolean empty = adapter != null && !loading && (!adapter.canShowData() || adapter.getCount() == 0);
			emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void didStartRequest(ScreenDataSourceAdapter dataSource, String requestKey)
	{
		updateMainUi();
	}

	@Override
	public void didResolveRequest(ScreenDataSourceAdapter dataSource, String requestKey)
	{
		updateMainUi();
	}

	@Override
	public void didUpdateData(ScreenDataSourceAdapter dataSource, String dataKey)
	{
		updateMainUi();
	}

	@Override
	public void selected(String action, String type, String value)
	{
		Log.i(TAG, action + " " + type + " " + value);
	}
}
