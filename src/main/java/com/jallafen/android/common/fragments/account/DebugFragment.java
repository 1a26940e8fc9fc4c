/*
 * Shows a debug screen: a sticky-header list with one section holding a status cell, an actions
 * cell, and one cell per log line from Debug, newest first. DebugDataSource builds those rows; it
 * is kept across view recreation and otherwise created anew, asking for its rows 10 ms later.
 * While the screen is resumed, a handler loop rebinds the visible cells each second. The actions
 * cell's "email" button shares stored resource timestamps and a JSON dump of the logs, and "reset"
 * clears the logs and rebuilds the rows.
 */
package com.jallafen.android.common.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.DebugActionsCellView;
import com.jallafen.android.common.views.DebugLogLineCellView;
import com.jallafen.android.common.views.DebugStatusCellView;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class DebugFragment extends ContentFragment {

    private static final String TAG = "DebugFragment";

    @PIView
    private StickyListHeadersListView listView;

    /**
     * Used only by the redraw loop, so onPause can clear everything queued on it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        mLayout = R.layout.fragment_debug;
        mTitle = Settings.getInstance().getI18n().format("Debug");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setDividerHeight(0);

        // DebugDataSource.canShowData always returns true, so an existing adapter is always reused
        // and its rows kept.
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

        showBackCaret();
        getMainActivity().hideBottomBar();

        // Redraw the visible cells every second while the screen is shown
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                Window window;
                if (activity == null) {
                    window = null;
                } else {
                    window = activity.getWindow();
                }
                if (window != null && window.getDecorView().isShown()) {
                    refresh();
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", "DebugFragment"));
        FirebaseCrashlytics.getInstance().log("DebugFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The redraw loop ends here and starts again in onResume
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While the drawer is open, the screen's menu item clicks are not wired up.
        if (getMainActivity().isDrawerOpen())
            return;

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();
        if (adapter != null && !adapter.canShowData()) {
        }
    }

    @Override
    public void selected(String action, String type, String value) {
        if (action.equals("pressed") && type.equals("button") && value.equals("email")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_EMAIL  , new String[] {"support.team@company.example"});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug Info");

            Long timestamp;
            String meta = "";

            // Each of the five timestamps defaults to 0, which format turns into an empty string,
            // so an unset value prints as just its label.
            timestamp = StaticPrefs.getLong("RESOURCE_SEEDED_TIMESTAMP", 0L);
            meta += "Seed: " + format(timestamp) + "\n";

            timestamp = StaticPrefs.getLong("RESOURCE_AUGMENTED_TIMESTAMP", 0L);
            meta += "Acct data: " + format(timestamp) + "\n";

            timestamp = StaticPrefs.getLong("RESOURCE_SYNCED_TIMESTAMP", 0L);
            meta += "Synced: " + format(timestamp) + "\n";

            timestamp = StaticPrefs.getLong("RESOURCE_USER_RESOURCES_TIMESTAMP", 0L);
            meta += "User data: " + format(timestamp) + "\n";

            timestamp = StaticPrefs.getLong("RESOURCE_IMAGE_RESOURCES_TIMESTAMP", 0L);
            meta += "Image data: " + format(timestamp) + "\n";

            shareIntent.putExtra(Intent.EXTRA_TEXT, meta);

            try {
                // The logs are written pretty-printed to debug.v1.json in the cache directory,
                // replacing the previous file, and attached through a FileProvider URI with a read
                // grant. On any failure the error is only logged and no chooser appears.
                String content = JSON.toJSONString(Debug.getInstance().getLogs(), SerializerFeature.PrettyFormat);

                File debugFile = new File(getContext().getCacheDir(), "debug.v1.json");
                FileOutputStream outputStream = new FileOutputStream(debugFile);
                outputStream.write(content.getBytes());
                outputStream.close();

                Uri debugUri = FileProvider.getUriForFile(
                    getContext(),
                    "today.thefocusoffice.store.own" + ".provider",
                    debugFile
                );

                shareIntent.putExtra(Intent.EXTRA_STREAM, debugUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Debug Info"));
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                Log.e(TAG, "" + Log.getStackTraceString(ex));
            }
        } else if (action.equals("pressed") && type.equals("button") && value.equals("reset")) {
            Debug.getInstance().reset();
            // Rebuilds the rows so the list shows the emptied log.
            adapter.generateViewModel();
        } else {
            super.selected(action, type, value);
        }
    }

    /**
     * Values below 1, such as the 0 default for unset keys, give an empty string. Other values are
     * milliseconds since the epoch, shown as local date and time to the second followed by the
     * time zone offset.
     */
    protected String format(final Long timestamp) {
        if (timestamp < 1) {
            return "";
        }

        String pattern = "yyyy-MM-dd HH:mm:ssZZZZZ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(timestamp);

        return dateFormat.format(date);
    }

    /**
     * Feeds each visible cell its own data again through setData, so the cells redraw without the
     * adapter being rebuilt. Only children wrapping an ItemView are touched.
     */
    protected void refresh() {
        for (int i = 0; i < listView.getListChildCount(); i++) {
            final WrapperView wrapper = (WrapperView) listView.getListChildAt(i);
            if (wrapper.getItem() instanceof ItemView) {
                final ItemView itemView = (ItemView) wrapper.getItem();
                itemView.setData(itemView.getData());
            }
        }
    }

    protected void initDataSource() {
        // The fragment is passed as both the data-source delegate and the selection delegate, so
        // it receives data updates as well as cell events such as the "email" and "reset" presses.
        adapter = new DebugDataSource(listView.getContext(), this, this);
        listView.setAdapter(adapter);
    }

    private class DebugDataSource extends ScreenDataSourceAdapter implements StickyListHeadersAdapter, ScreenDataSourceAdapter.SelectionDelegate {

        public DebugDataSource(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataSourceDelegate, selectionDelegate);
            // Posting the first request lets initDataSource finish assigning adapter and attaching
            // it to the list before any rows are built.
            Runnable dataRequestDelay = new Runnable() {
                public void run() {
                    requestData();
                }
            };
            new Handler().postDelayed(dataRequestDelay, 10);
        }

        @Override
        public void requestData() {
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // canShowData always returns true here, so this early return is never taken.
            if (!canShowData()) {
                return;
            }

            sections = new ArrayList<>();
            List<Object> items = new ArrayList<>();

            items.add(new HashMap<String, Object>() {{
                put("type", DebugStatusCellView.class);
            }});

            items.add(new HashMap<String, Object>() {{
                put("type", DebugActionsCellView.class);
            }});

            final List<List<Object>> logs = Debug.getInstance().getLogs();

            // Newest log lines first
            for (int i = logs.size() - 1; i >= 0; i--) {
                final List<Object> entry = logs.get(i);
                items.add(new HashMap<String, Object>() {{
                    put("type", DebugLogLineCellView.class);
                    put("timestamp", entry.get(0));
                    put("level", entry.get(1));
                    put("source", entry.get(2));
                    put("message", entry.get(3));
                }});
            }

            sections.add(new HashMap<String, Object>() {{
                put("rows", items);
            }});

            // The list redraws, and the delegate is then told the data changed.
            notifyDataSetChanged();
            notifyDelegateDataUpdated("");
        }

        @Override
        public Boolean canShowData() {
            return true;
        }
    }
}
