/*
 * Checks the debug screen that drawer row 5 opens. Its status row shows a formatted time for each
 * resource stage stored in StaticPrefs, and its log rows list Debug entries newest first. The
 * email button sends the log as a file through a chooser, and the reset button clears the log. The
 * second test pauses and resumes the activity to check that the status row refreshes only while
 * the activity is resumed. Both tests wait for DebugFragment, advance time with elapse, then read
 * the sticky list.
 */
package com.jallafen.android.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.push.NotifyCase;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.ItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class DebugFragmentTest extends NotifyCase {

    // the messages of the log rows, top to bottom
    private static List<Object> logRows(StickyListHeadersListView list) {
        // Reads rows through the adapter rather than the visible children, so rows off screen are
        // read too.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        List<Object> messages = new ArrayList<Object>();
        // Starts at 2: position 0 is the stage status row read in the test, and only positions
        // from 2 on are read as log lines.
        for (int i = 2; i < adapter.getCount(); i++) {
            // Each row is an ItemView whose data map carries the line's text under "message".
            messages.add(((ItemView) adapter.getView(i, null, list.getWrappedList())).getData().get("message"));
        }
        return messages;
    }

    @Test
    public void showsEachStageAndTheNewestLineFirstMailsTheLogAndResets() throws Exception {
        final MainActivity main = startMain("alex@example.com", "password1");
        StaticPrefs.putLong("RESOURCE_SYNCED_TIMESTAMP", 1700000000000L); // as the crawl stores a finished stage
        Debug.getInstance().add(Debug.Level.info, "Test", "older");
        Debug.getInstance().add(Debug.Level.warning, "Test", "newer");
        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(5);
        waitFor(() -> content(main) instanceof DebugFragment);
        elapse(300);
        StickyListHeadersListView list = find(content(main).getView(), StickyListHeadersListView.class, null);

        View status = ((ListAdapter) list.getAdapter()).getView(0, null, list.getWrappedList());
        // Stage keys pair by index with the label ids in the array below.
        String[] stages = {"RESOURCE_SEEDED_TIMESTAMP", "RESOURCE_AUGMENTED_TIMESTAMP", "RESOURCE_SYNCED_TIMESTAMP", "RESOURCE_USER_RESOURCES_TIMESTAMP", "RESOURCE_IMAGE_RESOURCES_TIMESTAMP"};
        int[] labels = {R.id.seedRecourcesLabelView, R.id.acctRecourcesLabelView, R.id.syncedRecourcesLabelView, R.id.userRecourcesLabelView, R.id.imageRecourcesLabelView};
        for (int i = 0; i < stages.length; i++) {
            long time = StaticPrefs.getLong(stages[i], 0L);
            // A stage with no stored time reads as 0 and shows an empty label; any other shows its
            // local time formatted to the second.
            assertEquals(time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) : "", ((TextView) status.findViewById(labels[i])).getText().toString());
        }
        List<Object> rows = logRows(list);
        // Both lines must be present, and the one added later must come first.
        assertTrue(rows.indexOf("newer") >= 0 && rows.indexOf("newer") < rows.indexOf("older"));

        main.findViewById(R.id.emailButtonView).performClick();
        // The started activity is a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // read through the file provider (left open: closing its descriptor needs a JDK module opened)
        InputStream in = main.getContentResolver().openInputStream((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The attached file holds the message text in quotes.
        assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"newer\""));

        main.findViewById(R.id.resetButtonView).performClick();
        elapse(300);
        // The list is read again after another 300 ms, and the older line must be gone.
        assertFalse(logRows(list).contains("older"));
    }

    @Test
    public void statusIsRedrawnOnlyWhileTheScreenIsResumed() throws Exception {
        logIn("alex@example.com", "password1");
        // Built through its controller rather than startMain so that the test can pause and resume
        // it; putDrawerExtras fills the starting intent.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, MainActivity.putDrawerExtras(new Intent())).setup();
        MainActivity main = app.get();
        shadowOf((ListView) main.findViewById(R.id.MenuView).findViewById(R.id.listView)).performItemClick(5);
        waitFor(() -> content(main) instanceof DebugFragment);
        elapse(300);
        StickyListHeadersListView list = find(content(main).getView(), StickyListHeadersListView.class, null);
        // Keeps the label view itself, so the later checks see whether it was redrawn in place.
        TextView seeded = (TextView) ((WrapperView) list.getListChildAt(0)).getItem().findViewById(R.id.seedRecourcesLabelView);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // While paused, a new time is stored and two seconds pass, yet the label must not show it.
        app.pause();
        StaticPrefs.putLong("RESOURCE_SEEDED_TIMESTAMP", 1600000000000L);
        elapse(2000);
        assertFalse(seeded.getText().toString().equals(format.format(new Date(1600000000000L))));
        app.resume();
        // After resume, 1.5 seconds are enough for the label to show the stored time.
        elapse(1500);
        assertEquals(format.format(new Date(StaticPrefs.getLong("RESOURCE_SEEDED_TIMESTAMP", 0L))), seeded.getText().toString());
    }
}
