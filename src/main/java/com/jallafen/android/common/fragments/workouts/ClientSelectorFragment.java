/*
 * Loads the client list, shows each client's display name as one row of a plain list, and opens
 * the workout-type chooser for a client when that row is tapped, passing the date this screen was
 * given. The clients list and the adapter's rows share positions, so a tapped position indexes
 * straight into clients. A loading indicator is shown from the request until it settles, whether
 * the request succeeds or fails.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.models.Client;
import com.jallafen.android.common.services.Api;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;

/**
 * A trainer in trainer mode picks the client to log a workout for; the choice of workout follows.
 */
public class ClientSelectorFragment extends AppFragment {

    private static final String TAG = ClientSelectorFragment.class.getSimpleName();

    /**
     * Required and non-null. It is passed on unchanged as the chooser's selectedDate.
     */
    @PIArg(nonNull = true, required = true)
    private DateTime date;

    @PIView
    private ListView listView;
    @PIView
    private TextView emptyTextView;

    /**
     * Starts empty and is replaced by each successful load. Its order matches the rows built from
     * it, which the click listener relies on.
     */
    private List<Client> clients = new ArrayList<Client>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns on filling of the @PIArg fields from the arguments, and is set before
        // super.onCreate runs.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mTitle = getString(R.string.select_client);
        mLayout = R.layout.fragment_client_selector;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty text shows while the list has no adapter or no rows, as before the first load
        // finishes or when there are no clients.
        listView.setEmptyView(emptyTextView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The keys match the @PIArg fields selectedDate and userId of
                // LogWorkoutTypesFragment.
                args.putSerializable("selectedDate", date);
                args.putSerializable("userId", clients.get(position).getUserId());
                replaceFragment(LogWorkoutTypesFragment.class, args, true, getString(R.string.tag_select_workout));
            }
        });
        // The clients are requested each time the view is built, so coming back to this screen
        // loads the list again.
        requestClients();
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();
        getMainActivity().hideBottomBar();
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    private void requestClients() {
        setShowLoad(true);
        // PriorityFresh asks the API for a fresh response ahead of a cached one.
        Client.index(null, Api.HTTPCachePolicy.PriorityFresh).done(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                // The list is kept even if the view is already gone. Rows are only built while
                // listView exists.
                clients = (List<Client>) ((Api.ApiResponse) result).getResult();
                if (listView == null) return;
                List<String> names = new ArrayList<String>();
                for (Client client : clients) {
                    names.add(client.displayName());
                }
                listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, names));
            }
        }).always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                // Runs after both success and failure, so the loading indicator is cleared either
                // way.
                setShowLoad(false);
            }
        });
    }
}
