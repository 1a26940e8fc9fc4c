/*
 * Shows a web page in a WebView and decides what happens to each link the page opens. setupWebView
 * configures the view, cookies and both clients, then loads the "Url" argument through loadUrl,
 * which adds the API-TOKEN header for base-URL pages. AppWebViewClient intercepts callback links
 * (when isRunKeeper is set), resource downloads, and outside links, and hands the rest to
 * NavigationMediator. A page's file request is parked in filePathCallback until onActivityResult
 * answers it. A token exchange runs getAccessToken and then authorizeUser on worker threads, and
 * once it succeeds Back no longer walks the page history.
 */
package com.jallafen.android.common.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.resources.HttpResourceDownloader;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.utils.NavigationMediator;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.FZLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebFragment extends AppFragment {

    private static final String TAG = "WebFragment";
    /**
     * Request code shared by startActivityForResult in onShowFileChooser and the check in
     * onActivityResult; results with any other code are ignored here.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Set to true by authorizeUser once the user ID lookup succeeds; from then on onBackPressed
     * returns false instead of stepping back in the page history.
     */
    private boolean gotRunkeeperAuthToken = false;

    /**
     * Pending file-chooser callback from the page, held only between onShowFileChooser and the
     * matching result and cleared after one use, because the WebView expects exactly one answer
     * per request.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Filled from the "Url" fragment argument; setupWebView loads it as the first page.
     */
    @PIArg(argName = "Url")
    private String url;

    /**
     * Filled from the "RunKeeper" argument; callback URLs are intercepted only when this is true,
     * and it stays false without the argument.
     */
    @PIArg(argName = "RunKeeper")
    private boolean isRunKeeper = false;

    @PIView
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);
        super.onCreate(savedInstanceState);

        mLayout = R.layout.fragment_web;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseResult gives null when the user cancels, and that null is still delivered so the
        // page's pending chooser is released.
        if (requestCode == REQUEST_SELECT_FILE) {
            // A result can arrive after the callback was already answered, or after a failed
            // chooser launch cleared it.
            if (filePathCallback == null) return;
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            filePathCallback.onReceiveValue(result);
            // Cleared so a later result can never call the same callback a second time.
            filePathCallback = null;
        }
    }

    /**
     * The clients are installed before loadUrl so that the first page's link taps and its finish
     * event already pass through them, and the indicator shown here is hidden by onPageFinished.
     */
    @PIMethod
    private void setupWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // The sync manager is created before sync() below, which pushes the cookie setting through
        // on older platform versions.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // From Lollipop on, third-party cookies are off by default and are enabled per WebView;
        // older versions only have the global accept switch.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        cookieSyncManager.sync();

        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        setShowLoad(true);
        loadUrl(url);
    }

    private class AppWebViewClient extends WebViewClient {
        /**
         * The checks run in order and the first match wins: callback URL, resource download,
         * outside http link, then in-app navigation. Returning true stops the WebView from loading
         * the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String baseUrl = Settings.webBaseUrl();

            // The callback carries the authorization code in its "code" query parameter; the page
            // is never loaded and the exchange continues on a worker thread.
            if (isRunKeeper && url.startsWith(getString(R.string.RUNKEEPER_CALLBACK_URL))) {
                String code = Uri.parse(url).getQueryParameter("code");
                getAccessToken(code);

                return true;
            }

            if (url.startsWith(getString(R.string.url_resource_base))) {
                // The last path segment becomes the title of the downloaded file.
                final String title = Uri.parse(url).getLastPathSegment();
                new HttpResourceDownloader().download(getMainActivity(), url, title, new HttpResourceDownloader.Listener() {
                    @Override
                    public void onStartDownloading() {
                        setShowLoad(true);
                    }

                    @Override
                    public void onReceived(String path) {
                        setShowLoad(false);
                        // The saved file is exposed through the app's FileProvider authority so
                        // the viewer app can read it under the read grant set below.
                        final Uri uri = FileProvider.getUriForFile(
                                getContext(),
                                "today.thefocusoffice.store.own" + ".provider",
                                new File(path)
                        );

                        String mimeType;
                        // The extension comes from the requested URL, not the saved path; when
                        // MimeTypeMap knows no type for it, including a URL with no extension, the
                        // type falls back to application/pdf.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
                        extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        if (extension != null) {
                            mimeType = extension;
                        } else {
                            mimeType = "application/pdf";
                        }

                        final Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(uri, mimeType);
                        // NO_HISTORY keeps the viewer out of the back stack, and the read grant
                        // lets it open the content URI.
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The download completes asynchronously, so the fragment may be detached
                        // by now, and getString and startActivity need it attached.
                        if (getActivity() != null && isAdded()) {
                            startActivity(Intent.createChooser(openIntent, getString(R.string.pick_resource_application)));
                        }
                    }

                    @Override
                    public void onErrorReceived(Throwable err) {
                        setShowLoad(false);
                        // A null error or a detached fragment means no toast; the indicator is
                        // hidden either way.
                        if (getActivity() != null && isAdded() && err != null) {
                            Toast.makeText(getMainActivity(), err.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                return true;
            }

            // startsWith("http") also matches https, so any web link whose prefix isn't the base
            // URL leaves the app.
            if (url.startsWith("http") && !url.startsWith(baseUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Base-URL pages and non-http schemes land here; when NavigationMediator does not
            // handle them, false lets the WebView load the URL itself. The cast needs the host
            // activity to be a MainActivity.
            boolean success = NavigationMediator.navigate((MainActivity) getActivity(), url, false);
            if (success) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the indicator shown by setupWebView; invalidate forces a redraw of the
            // finished page.
            setShowLoad(false);
            view.invalidate();
        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            WebFragment.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            String[] acceptedMimeTypes = fileChooserParams.getAcceptTypes();

            if (acceptedMimeTypes.length > 1) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptedMimeTypes);
            }

            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                WebFragment.this.filePathCallback = null;

                return false;
            }

            return true;
        }
    }

    /**
     * The test is a plain prefix match against Settings.webBaseUrl(). The headers apply only to
     * this one request, not to pages reached afterwards by link taps.
     */
    public void loadUrl(String url) {
        Boolean ourEndpointUrl = url.startsWith(Settings.webBaseUrl());
        User user = User.currentUser();
        Map<String, String> headers = new HashMap<>();

        // Only our own pages get the user's API token
        if (ourEndpointUrl && user != null) {
            headers.put("API-TOKEN", user.getAuthToken());
        }

        webView.loadUrl(url, headers);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with asyncToWebview in onResume, so the two cookie calls run in opposite
        // directions at each pause and resume.
        webView.onPause();
        FuzzyCookieMonster.webviewToAsync();
    }

    @Override
    public void onResume() {
        webView.onResume();
        // The bottom bar is hidden while the page is shown; the screen view then goes to the Tag
        // Manager data layer and the crash log.
        getMainActivity().hideBottomBar();
        FuzzyCookieMonster.asyncToWebview();
        super.onResume();

        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", "WebFragment"));
        FirebaseCrashlytics.getInstance().log("WebFragment");
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed once and the field cleared, so a second onDestroy never
        // destroys it again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the page history until the token exchange has succeeded; after that,
        // or with no history left, false lets the caller handle Back.
        if (!gotRunkeeperAuthToken && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the authorization code, the client credentials and the callback URL from string
     * resources as query parameters of a POST. The access_token read from the JSON reply goes to
     * the settings screen, if present, and then to authorizeUser, which continues on its own
     * thread.
     */
    private void getAccessToken(String code)  {
        final String finalUrl = String.format("https://runkeeper.com/apps/token?grant_type=authorization_code&code=%s&client_id=%s&client_secret=%s&redirect_uri=%s",
                code, getString(R.string.RUNKEEPER_CLIENT_ID), getString(R.string.RUNKEEPER_CLIENT_SECRET), getString(R.string.RUNKEEPER_CALLBACK_URL));

        // Network calls run on a background thread; a failure, including a missing access_token,
        // is logged and shown to the user.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    setShowLoad(true);

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost request = new HttpPost(finalUrl);
                    HttpResponse response = httpClient.execute(request);
                    String responseJson = EntityUtils.toString(response.getEntity());

                    JSONObject obj = JSON.parseObject(responseJson);
                    String accessToken = obj.getString("access_token");

                    // The settings screen is updated only if it is still registered under its tag;
                    // otherwise the token is not stored there.
                    SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(getString(R.string.tag_settings));
                    if (settingsFragment != null)
                        settingsFragment.setRKAccessToken(accessToken);

                    authorizeUser(accessToken);
                }
                catch(Exception ex) {
                    FZLog.e(TAG, ex.getMessage());
                    // As in authorizeUser, the loading indicator goes and the user is told
                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                getMainActivity().getDialogModule().makeDialog(getString(R.string.alert_runkeeper_error), getString(R.string.alert_generic_error_title), null);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * GETs the user resource with the bearer token and the user Accept type and reads "userID".
     * The flow then posts through handler to hide the indicator and press Back, leaving this
     * screen. Any exception shows the same error dialog as getAccessToken.
     */
    private void authorizeUser(final String accessToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(Application.getResourceString(R.string.url_runkeeper_user));
                    httpGet.addHeader("Accept", "application/vnd.com.runkeeper.user+json");
                    httpGet.addHeader("Authorization" ,"Bearer " + accessToken);

                    HttpResponse response = httpClient.execute(httpGet);
                    HttpEntity httpEntity = response.getEntity();
                    JSONObject obj = JSON.parseObject(EntityUtils.toString(httpEntity));

                    // getInteger yields null when "userID" is absent, and that null is passed on
                    // to setRKId as is.
                    Integer rkUserId = obj.getInteger("userID");

                    SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag(getString(R.string.tag_settings));
                    if (settingsFragment != null)
                        settingsFragment.setRKId(rkUserId);

                    // Set before the posted Back press, so if that press reaches onBackPressed it
                    // returns false rather than stepping back through the page history.
                    gotRunkeeperAuthToken = true;

                    // A detached fragment has no activity, so the UI steps are skipped.
                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                getMainActivity().onBackPressed();
                            }
                        });
                    }
                } catch(Exception ex) {
                    FZLog.e(TAG, ex.getMessage());
                    if (getMainActivity() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setShowLoad(false);
                                String alertTitle = getString(R.string.alert_generic_error_title);
                                getMainActivity().getDialogModule().makeDialog(getString(R.string.alert_runkeeper_error), alertTitle, null);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }
}
