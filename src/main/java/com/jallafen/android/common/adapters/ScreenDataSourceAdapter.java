/*
 * Base for sectioned list adapters with sticky headers, where each section is a map holding an
 * optional "header" map and a "rows" list of maps. A row or header map can name an ItemView
 * subclass under "type". Subclasses fill sections in generateViewModelDebounced, which
 * generateViewModel schedules 100 ms later so that bursts of calls collapse into one run. getView
 * and getHeaderView map a flat list position to a section and a row by walking the rows lists in
 * order. They then reuse or reflectively build an ItemView and give it the row or header data.
 * Request state is kept as bit flags, and the context and delegates are held only weakly.
 */
package com.jallafen.android.common.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.views.ItemView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class ScreenDataSourceAdapter extends BaseAdapter implements StickyListHeadersAdapter, MessageDelegate {
	protected static final String TAG = "ScreenDataSourceAdapter";

    /**
     * Each callback receives this adapter and a key string that the subclass chooses.
     */
    public interface ScreenDataSourceDelegate {

        void didStartRequest(ScreenDataSourceAdapter dataSource, String requestKey);
        void didResolveRequest(ScreenDataSourceAdapter dataSource, String requestKey);

        void didUpdateData(ScreenDataSourceAdapter dataSource, String dataKey);
    }

    public interface SelectionDelegate {

        void selected(String viewType, String actionKey, String data);
    }

    /**
     * Requests are meant to be distinct bit values, so one int can track several of them at once;
     * zero means none.
     */
    private static final int REQUEST_NONE = 0;
	
    // Loading Flags
	private int loading = REQUEST_NONE;	
	private int loaded = REQUEST_NONE;	
	private int failed = REQUEST_NONE;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * adapter. Here it delays and coalesces generateViewModel calls.
	 */
	protected Handler debouncer = new Handler();
    /**
     * Because this reference is weak, getContext can return null, and getString then returns an
     * empty string.
     */
    protected WeakReference<Context> contextRef;
    private WeakReference<ScreenDataSourceDelegate> dataSourceDelegateRef;
    private WeakReference<SelectionDelegate> selectionDelegateRef;
    private WeakReference<MessageDelegate> messageDelegateRef;
    /**
     * Each entry is one section map whose "header" maps to a Map and whose "rows" maps to a List
     * of Maps. Subclasses build these entries.
     */
    protected List<Map<String, Object>> sections = new ArrayList<>();

    protected Context getContext() {
        return contextRef.get();
    }

    /**
     * Returns null when the adapter was built with the MessageDelegate constructor, or once the
     * delegate has been garbage-collected.
     */
    protected SelectionDelegate getSelectionDelegate() {
        return selectionDelegateRef.get();
    }

    protected MessageDelegate getMessageDelegate() {
        return messageDelegateRef.get();
    }

    /**
     * canShowData gates both getCount and generateViewModel; when it returns false the list shows
     * no rows.
     */
    public abstract Boolean canShowData();

	// Constructor
    @Deprecated
	public ScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
		// With this constructor, postMessage does nothing, because the message reference holds
		// null.
		contextRef = new WeakReference<Context>(context);
		dataSourceDelegateRef = new WeakReference<>(dataSourceDelegate);
        messageDelegateRef = new WeakReference<>(null);
		selectionDelegateRef = new WeakReference<>(selectionDelegate);
	}

    public ScreenDataSourceAdapter(Context context, ScreenDataSourceDelegate dataSourceDelegate, MessageDelegate messageDelegate) {
        contextRef = new WeakReference<Context>(context);
        dataSourceDelegateRef = new WeakReference<>(dataSourceDelegate);
        messageDelegateRef = new WeakReference<>(messageDelegate);
        // With this constructor, selected() calls are dropped, because the selection reference
        // holds null.
        selectionDelegateRef = new WeakReference<>(null);
    }

    public void setLoading(int request) {
		// Bits are combined with OR. For example, setLoading(1) and then setLoading(4) leave
		// loading at 5.
		loading |= request;
	}
	
	public void setLoaded(int request) {
		loaded |= request;
	}
	
	public void setFailed(int request) {
		failed |= request;
	}
	
	public void clearLoading(int request) {
		// Only the given bits are cleared: from 5, clearLoading(1) leaves 4.
		loading &= ~request;
	}
	
	public void clearLoaded(int request) {
		loaded &= ~request;
	}
	
	public void clearFailed(int request) {
		failed &= ~request;
	}
	
	public Boolean isLoading() {
		return loading != REQUEST_NONE;
	}
	
	public Boolean isLoading(int request) {
		// This is true only when every bit of request is set. With loading at 5, isLoading(5) is
		// true and isLoading(3) is false; isLoading(0) is always true.
		return (loading & request) == request;
	}
	
	public Boolean hasFailedRequests() {
		return failed != REQUEST_NONE;
	}
	
	protected final String getString (int resourceId) {
		if(getContext()==null) return "";
		return getContext().getResources().getString(resourceId);
	}
	
	public void requestData() {
		// Override to perform requests
	}

    protected void notifyDelegateRequestStarted(String requestKey) {
        // Both a null reference and a collected delegate end the call quietly, so notifications
        // are simply dropped.
        if (dataSourceDelegateRef == null) { return; }
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null) { return; }
        dataSourceDelegate.didStartRequest(this, requestKey);
    }

    protected void notifyDelegateRequestResolved(String requestKey) {
        if (dataSourceDelegateRef == null) { return; }
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null) { return; }
        dataSourceDelegate.didResolveRequest(this, requestKey);
    }

    protected void notifyDelegateDataUpdated(String dataKey)  {
        if (dataSourceDelegateRef == null) { return; }
        ScreenDataSourceDelegate dataSourceDelegate = dataSourceDelegateRef.get();
        if (dataSourceDelegate == null) { return; }
        dataSourceDelegate.didUpdateData(this, dataKey);
    }

    protected void notifySelectionDelegate(String view, String action, String data) {
        if (selectionDelegateRef == null) { return; }
        SelectionDelegate selectionDelegate = selectionDelegateRef.get();
        if (selectionDelegate == null) { return; }
        selectionDelegate.selected(view, action, data);
    }

    protected void postMessage(String msg, Object data) {
        if (messageDelegateRef == null) { return; }
        MessageDelegate messageDelegate = messageDelegateRef.get();
        if (messageDelegate == null) { return; }
        messageDelegate.handleMessage(msg, data);
    }

    public void generateViewModel() {
        // If data cannot be shown or the context is gone, nothing new is scheduled, and a run
        // already queued stays queued.
        if (canShowData() && getContext() != null) {
            // The null token removes everything pending on this handler, so only the last call
            // within 100 ms reaches generateViewModelDebounced.
            debouncer.removeCallbacksAndMessages(null);
            debouncer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    generateViewModelDebounced();
                }
            }, 100);
        }
    }

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}  

    @Override
    public long getHeaderId(int i) {
        // The header ID is the section index, so every row of a section shares that section's
        // sticky header.
        return getSectionIndex(i);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = getSectionIndex(position);
        final Map<String, Object> section = sections.get(sectionIndex);
        ItemView v = null;

        // A section without a header still gets a header view: a plain ItemView given null data.
        Map<String, Object> header = (Map<String, Object>) section.get("header");
        Class c = header == null ? null : (Class)header.get("type");
        if (c != null) {
            try {
                // Only a recycled view of exactly this class is reused; a subclass or any other
                // type gets a new instance.
                if (convertView != null && convertView.getClass() == c) {
                    v = (ItemView) convertView;
                } else {
                    // getConstructor finds only public constructors, so the named class needs a
                    // public (Context, SelectionDelegate, MessageDelegate) constructor.
                    Constructor<?> cons = c.getConstructor(new Class[] { Context.class, SelectionDelegate.class, MessageDelegate.class });

                    v = (ItemView) cons.newInstance(new Object[] {getContext(), this, this });
                }
            }
            catch (Exception ex)
            {
                // Any failure is logged and the code falls back to a plain ItemView. Appending ""
                // turns a null message into the text "null".
                Log.e(TAG, ex.getMessage() + "");
                Log.e(TAG, Log.getStackTraceString(ex) + "");
            }
        }

        if (v == null) {
            v = new ItemView(getContext(), (SelectionDelegate) this, this);
        }

        v.setData(header);

        return v;
    }

    protected abstract void generateViewModelDebounced();

    @Override
	public int getCount() {
		if (!canShowData()) {
			return 0;
		}
		
		if (sections == null) { return 0; }
		
		// Sections with no rows list count as zero. For example, sections with row counts 2, none
		// and 3 give a count of 5.
		int count = 0;
		
		for (Map<String, Object> section : sections) {
			List<Map<String, Object>> rows = (List<Map<String, Object>>)section.get("rows");
			if (rows == null) { continue; }
			count += rows.size();
		}
		
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Both lookups walk the sections from the start. For example, with row counts [2, 3],
		// position 3 maps to section 1, row 1.
		int sectionIndex = getSectionIndex(position);
		int index = getRowIndex(position);
	
		final Map<String, Object> section = sections.get(sectionIndex);
		List<Map<String, Object>> rows = (List<Map<String, Object>>)section.get("rows");
		Map<String, Object> data = rows.get(index);
		
		ItemView v = null;
		
		Class c = (Class<?>)data.get("type");
		if (c != null) {
			try {
                if (convertView != null && convertView.getClass() == c) {
                    v = (ItemView) convertView;
                } else {
                    Constructor<?> cons = c.getConstructor(new Class[] { Context.class, SelectionDelegate.class, MessageDelegate.class });

                    v = (ItemView) cons.newInstance(new Object[] {getContext(), this, this });
                }
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.getMessage() + "");
				Log.e(TAG, Log.getStackTraceString(ex) + "");
			}
		}
		if (v == null) {
			v = new ItemView(getContext(), (SelectionDelegate) this, this);
		}
		
		Map<String, Object> header = (Map<String, Object>)section.get("header");
		// A missing header, or a header without "expanded", leaves the section's rows expanded.
		if (header == null) { header = new HashMap<String, Object>(); }

        Boolean expand = (Boolean)header.get("expanded");
        if (expand == null) {expand = true;}
        if (expand) {
            v.setVisibility(View.VISIBLE);
            // Set data for the item view
            v.setData(data);
        }
        else {
            // Rows of a collapsed section still take list positions, but they are hidden and their
            // data is not set.
            v.setVisibility(View.GONE);
        }

		return v;
	}

    /**
     * Item views call this with the adapter as their delegate, and the call is passed on to the
     * outer SelectionDelegate.
     */
    public void  selected(String view, String action, String data) {
        notifySelectionDelegate(view, action, data);
    }

    @Override
    public void handleMessage(String message, Object data) {
        // Messages from item views are forwarded to the outer MessageDelegate.
        postMessage(message, data);
    }

    /**
     * Example with rows [2, missing, 3]: positions 0–1 give 0 and 2–4 give 2, since the section
     * without rows is skipped, and position 5 gives 3. A null or empty sections list gives 0.
     */
    protected int getSectionIndex(int position) {
		if (sections == null) { return 0; }
		if (sections.size() < 1) { return 0; }
		
		// Positions past the last row map to sections.size()
		int index = sections.size();
		int current = 0;
		
		for (int i=0; i<sections.size(); i++) {
			Map<String, Object> section = sections.get(i);
			List<Map<String, Object>> rows = (List<Map<String, Object>>)section.get("rows");
			if (rows == null) { continue; }
			current += rows.size();
			
			if (current > position) {
				index = i;
				break;
			}
		}
		
		return index;
    }

    protected int getRowIndex(int position) {
		if (sections == null) {return 0;}
		if (sections.size() < 1) {return 0;}
		
		int index = 0;
		int current = 0;
		
		for (int i=0; i<sections.size(); i++) {
			Map<String, Object> section = sections.get(i);
			List<Map<String, Object>> rows = (List<Map<String, Object>>)section.get("rows");
			if (rows == null) { continue; }
			int size = rows.size();
			
			// The current count is the number of rows in all earlier sections, so the row index is
			// the position minus that number. With [2, 3] and position 3, the first section fails
			// (2 > 3 is false) and the second gives 3 − 2 = 1.
			if (current + size > position) {
				index = position - current;
				break;
			}
			else {
                // If no section reaches the position, the last overshoot is returned. For example,
                // with [2, 3] and position 6 the result is 6 − 2 − 3 = 1.
                index = position - current - size;
			}
			
			current += size;
		}
		
		return index;
    }
	
}
