/*
 * Follows an event's link from the dashboard into WebFragment and checks how its WebViewClient
 * routes each kind of URL. The page loads with the current user's token in an API-TOKEN header. A
 * link under the app's resource base is downloaded and shared through the app's file provider via
 * a chooser. Any other outside site goes to the browser with ACTION_VIEW, while a page on the
 * server's own base loads in place. Back first walks the WebView history and then leaves to the
 * dashboard.
 */
package com.jallafen.android.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.dashboard.DashboardParentFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.push.NotifyCase;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class WebFragmentTest extends NotifyCase {

    @Test
    public void eventPageOpensWithTheTokenAndEachKindOfLinkGoesItsWay() throws Exception {
        final MainActivity main = startMain("alex@example.com", "password1");
        final View window = main.getWindow().getDecorView();
        // The event may lie below the visible rows, so each poll scrolls the day list to its last
        // row before looking for the title.
        waitFor(() -> {
            // the day's list, scrolled to its last row
            StickyListHeadersListView day = find(window, StickyListHeadersListView.class, null);
            day.setSelection(day.getCount() - 1);
            return find(window, TextView.class, "Welcome to your plan");
        });
        tap(window, "Welcome to your plan");
        // The lambda yields the fragment only once it is the content, so waitFor returns it
        // already cast.
        WebFragment page = (WebFragment) waitFor(() -> content(main) instanceof WebFragment ? content(main) : null);
        WebView web = find(page.getView(), WebView.class, null);
        String welcome = server.baseUrl() + "/pages/welcome";
        assertEquals(welcome, shadowOf(web).getLastLoadedUrl());
        assertEquals(User.currentUser().getAuthToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("API-TOKEN"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the app's own resources: the resource host is reached at the stand-in server
        final URI resources = URI.create(main.getString(R.string.url_resource_base));
        // Points at the test server's port on the loopback address.
        final Proxy toServer = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.baseUrl()).getPort()));
        ProxySelector system = ProxySelector.getDefault();
        // Replaces the JVM-wide default selector, so only requests to the resource host pass
        // through the test server and all other hosts connect directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Matching on the authority, host and port, rather than the full URI sends every
                // path under the resource base through the proxy.
                return Collections.singletonList(uri.getAuthority().equals(resources.getAuthority()) ? toServer : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        Intent chooser;
        try {
            // true means the client took the link over instead of letting the WebView load it.
            assertTrue(client.shouldOverrideUrlLoading(web, resources + "plan-guide.pdf"));
            chooser = waitFor(() -> shadowOf(main).getNextStartedActivity());
        } finally {
            // The shared default selector is restored even when an assertion above fails, so later
            // tests in the same JVM connect as usual.
            ProxySelector.setDefault(system);
        }
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        // The shared file's URI names the package followed by .provider as its authority.
        assertEquals(main.getPackageName() + ".provider", shared.getAuthority());
        InputStream in = main.getContentResolver().openInputStream(shared); // left open, as in DebugFragmentTest
        // The shared bytes begin with the PDF header, so the served file was saved and handed on.
        assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("%PDF"));

        // other sites go to the browser
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        // a page of the app's own site loads in the page; back walks the history, then leaves
        String recovery = server.baseUrl() + "/pages/recovery";
        // false lets the WebView load the page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, recovery));
        // Builds a two-page history so that the first back press has a page to return to.
        shadowOf(web).pushEntryToHistory(welcome);
        shadowOf(web).pushEntryToHistory(recovery);
        // With history present, back returns to the welcome page and the fragment stays.
        main.onBackPressed();
        assertEquals(welcome, web.getOriginalUrl());
        assertTrue(content(main) instanceof WebFragment);
        // With no history left, back leaves the web page.
        main.onBackPressed();
        waitFor(() -> content(main) instanceof DashboardParentFragment);
    }
}
