/*
 * Base row view for screen data: it stores the row's map and holds the selection and message
 * delegates through weak references, so a row does not keep them alive. Every constructor calls
 * setupUI after super for subclasses to override. Subclasses forward events through
 * notifySelectionDelegate and postMessage, which do nothing when a delegate was never given or has
 * been collected.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ItemView extends LinearLayout
{
	private static final String TAG = ItemView.class.getSimpleName();

	/**
	 * Raw map passed to setData; this class only stores and returns it.
	 */
	protected Map data;

	private WeakReference<ScreenDataSourceAdapter.SelectionDelegate> selectionDelegateRef;
	private WeakReference<MessageDelegate> messageDelegateRef;

	public ItemView(Context context, ScreenDataSourceAdapter.SelectionDelegate selectionDelegate,
			MessageDelegate messageDelegate)
	{
		super(context);
		selectionDelegateRef = new WeakReference<>(selectionDelegate);
		messageDelegateRef = new WeakReference<>(messageDelegate);
		// setupUI runs while a subclass is still being constructed, so overrides must not rely on
		// the subclass's own field initializers.
		setupUI(context);
	}

	public ItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// No delegates are given here, so both references stay null; the getters and the notify
		// methods check for that.
		setupUI(context);
	}

	public ItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setupUI(context);
	}

	protected void setupUI(Context context)
	{
	}

	protected ScreenDataSourceAdapter.SelectionDelegate getSelectionDelegate()
	{
		// No delegate references exist when inflated from XML
		return selectionDelegateRef == null ? null : selectionDelegateRef.get();
	}

	protected MessageDelegate getMessageDelegate()
	{
		return messageDelegateRef == null ? null : messageDelegateRef.get();
	}

	public Map getData()
	{
		return data;
	}

	public void setData(Map data)
	{
		this.data = data;
	}

	protected void notifySelectionDelegate(String screenName, String screenType, String parentScreenType)
	{
		if (selectionDelegateRef == null)
		{
			return;
		}

		// Read once into a local, so the referent cannot be cleared between the null check and the
		// call.
		ScreenDataSourceAdapter.SelectionDelegate selectionDelegate = selectionDelegateRef.get();
		if (selectionDelegate == null)
		{
			return;
		}

		selectionDelegate.selected(screenName, screenType, parentScreenType);
	}

	protected void postMessage(String message, Object object)
	{
		if (messageDelegateRef == null)
		{
			return;
		}

		MessageDelegate delegate = messageDelegateRef.get();
		if (delegate == null)
		{
			return;
		}

		delegate.handleMessage(message, object);
	}
}
