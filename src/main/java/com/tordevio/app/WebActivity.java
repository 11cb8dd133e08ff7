/*
 * Shows one WebView inside a drawer activity, loading a URL taken either from the intent's data
 * URI, which is rebuilt into a web URL, or from the URL_EXTRA string, and fetching it by GET or
 * POST. initWebView builds the view once, wiring a fullscreen-video chrome client, a JavaScript
 * bridge and a download listener, then restores, GETs or POSTs. The nested WebViewClient shows a
 * progress dialog while a page loads. After each page it records the current URL in lastLoadedUrl
 * and in Prefs under a key derived from the intent URL. onSaveInstanceState stores lastLoadedUrl
 * so that initWebView can reload it when the activity is recreated.
 */
package com.tordevio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.R;

import java.util.Stack;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebActivity extends InjectingActionBarDrawerActivity {

    /**
     * Keys for the intent extras this activity reads; RETURN_EXTRA must hold a Class, which
     * onBackPressed starts once the WebView has no history left.
     */
    public static String RETURN_EXTRA = "return";
    public static String URL_EXTRA = "url";
    public static String METHOD_EXTRA = "method";
    public static String LOAD_TITLE_EXTRA = "load_title";
    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";

    /**
     * Bundle key written by onSaveInstanceState and read back in initWebView.
     */
    protected static String LAST_LOADED_URL_KEY = "last_loaded_url";

    @Inject protected IConfig mConfig;
    @Inject protected SessionManager mSessionManager;

    protected WebView view;
    protected ViewGroup webViewPlaceholder;
    protected ViewGroup videoViewPlaceholder;
    protected VideoEnabledWebChromeClient chromeClient;

    protected ProgressDialog progressDialog = null;

    /**
     * URL recorded by saveCurrentUrl after each navigation or finished page; goHome resets it to
     * null.
     */
    protected String lastLoadedUrl = null;

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Used only by the POST branch of initWebView; it encodes an empty parameter list as
     * form-urlencoded UTF-8 bytes.
     */
    protected byte[] getPostData() {
        // Default is to send an empty body. Subclasses might do more interesting things.
        return URLEncodedUtils.format(new Stack<NameValuePair>(), "utf-8").getBytes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Must follow setContentView, because initWebView looks up the container views in the
        // inflated layout.
        initWebView(savedInstanceState);

        // The drawer is set up only when Prefs returns a non-null identity.
        if (Prefs.getIdentity(this) != null) {
            setupNavigationDrawer();
        }
    }

    protected ViewGroup getTopLayout() {
        return (ViewGroup) findViewById(R.id.webActivityLayout);
    }

    protected String getIntentUrl() {
        Intent intent = getIntent();
        String url;
        if (getIntent().getData() != null) {
            Uri uriData = getIntent().getData();

            Log.d(mConfig.getTag(), "WebActivity got URL via intent: " + uriData.toString());

            Uri.Builder builder = new Uri.Builder();

            builder.scheme(uriData.getHost());  // The intent URI carries the real scheme in its host
            if (!uriData.getPathSegments().isEmpty()) {
                builder.authority(uriData.getPathSegments().get(0));
            }

            for (int i = 1; i < uriData.getPathSegments().size() ; i++) {
                builder.appendPath(uriData.getPathSegments().get(i));
            }

            builder.encodedQuery(uriData.getEncodedQuery());

            // Inject auth, only into pages on the portal's own host
            if (Prefs.getIdentity(WebActivity.this) != null
                    && Uri.parse(mConfig.getDriverPortalBaseUrl()).getHost().equals(builder.build().getHost())) {
              builder.appendQueryParameter("id", Prefs.getIdentity(WebActivity.this).getCustom().get("portal_token").getAsString());
            }

            builder.encodedFragment(uriData.getEncodedFragment());

            url = builder.build().toString();
        } else {
            url = intent.getStringExtra(URL_EXTRA);
        }

        return url;
    }

    protected String getLastUrlKey() {
        String url = getIntentUrl();
        if (url == null) {
            url = "";
        }

        return "PREF_LAST_WEB_URL:" + url;
    }

    protected void initWebView(Bundle savedInstanceState) {
        Log.d(mConfig.getTag(), "initWebView()");

        webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);

        // view is null on the first call for this instance, so the WebView and its clients are
        // built only once. The two addView calls below run on every call.
        if (view == null) {
            Log.d(mConfig.getTag(), "initWebView: creating new webview.");
            view = new WebView(this);

            // A full-size black frame that starts hidden. It is passed to the chrome client along
            // with the web container and the WebView.
            videoViewPlaceholder = new FrameLayout(this);
            videoViewPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoViewPlaceholder.setVisibility(View.GONE);
            videoViewPlaceholder.setBackgroundColor(Color.BLACK);

            chromeClient = new VideoEnabledWebChromeClient(webViewPlaceholder, videoViewPlaceholder, view);
            // Hides the action bar while video is fullscreen and shows it again on exit.
            chromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                @Override
                public void toggledFullscreen(boolean fullscreen) {
                    if (fullscreen) {
                        getSupportActionBar().hide();
                    } else {
                        getSupportActionBar().show();
                    }

                }
            });

            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setWebChromeClient(chromeClient);
            view.setWebViewClient(new WebActivityWebViewClient());
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Page script can call _VideoEnabledWebView.notifyVideoEnd(). JavascriptInterface
            // methods run off the UI thread, so the call is posted to the main looper before it
            // touches the chrome client.
            view.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void notifyVideoEnd() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (chromeClient != null) {
                                chromeClient.onHideCustomView();
                            }
                        }
                    });
                }
            }, "_VideoEnabledWebView");

            // Each entry gives a label, a MIME type and a file extension, and is handed to
            // BrowserDownloadListener.
            BrowserDownloadListener.DownloadType[] types = {
                new BrowserDownloadListener.DownloadType("PDF", "application/pdf", "pdf"),
                new BrowserDownloadListener.DownloadType("TIFF", "image/tiff", "tif")
            };
            view.setDownloadListener(new BrowserDownloadListener(types, WebActivity.this));

            // Figure out if there's a saved instance state.
            if (savedInstanceState != null) {
                lastLoadedUrl = savedInstanceState.getString(LAST_LOADED_URL_KEY);
            } else {
                lastLoadedUrl = null;
            }

            // Check whether the URL extra is the same as the last URL we loaded.
            final String url = getIntentUrl();
            // The saved URL is restored and reloaded only when there is saved state, a last URL
            // was saved and it differs from the intent URL. For example, opened at A, navigated to
            // B, then rotated: B differs from A, so B reloads. Otherwise the intent URL is loaded,
            // by POST when shouldPOST is true and by GET when it is false.
            if (savedInstanceState != null && lastLoadedUrl != null && !lastLoadedUrl.equals(url)) {
                // The URL for this load is different from the last one.
                //  Load from the bundle.
                view.restoreState(savedInstanceState);
                view.loadUrl(lastLoadedUrl);
            } else if (!shouldPOST()) {
                Log.d(mConfig.getTag(), "Getting URL: " + url);
                view.loadUrl(url);
            } else {
                Log.d(mConfig.getTag(), "Posting to URL: " + url);
                view.postUrl(url, getPostData());
            }
        }
        // The WebView goes into its container and the video frame goes into the top-level layout.
        webViewPlaceholder.addView(view);
        Log.d(mConfig.getTag(), "Adding video placeholder view.");
        getTopLayout().addView(videoViewPlaceholder);
        Log.d(mConfig.getTag(), "Added video placeholder view.");
    }

    // Are we to POST data from the Intent to the Input Url
    protected boolean shouldPOST() {
        // POST if we haven't asked for GET and if we don't have an intent URL
        // (which the system needs to use to get activity attention, must be GET)
        return (!getIntent().hasExtra(METHOD_EXTRA) || !getIntent().getStringExtra(METHOD_EXTRA).equals(METHOD_GET))
                && getIntent().getData() == null; // Intent URI is GET only
    }


    /**
     * Returns null until initWebView has run.
     */
    public WebView getView() {
        return view;
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the first chance to consume the back press. After that come
        // WebView history, then the RETURN_EXTRA activity, then the default behaviour.
        if (chromeClient == null || !chromeClient.onBackPressed()) {
            if (view.canGoBack()) {
                view.goBack();
            } else if (getIntent().hasExtra(RETURN_EXTRA)) {
                finish();
                // The serializable extra is cast to Class, so RETURN_EXTRA must have been put as a
                // Class object.
                Intent next = new Intent(this, (Class) getIntent().getSerializableExtra(RETURN_EXTRA));
                startActivity(next);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web, menu);

        // Back and forward are enabled from the WebView's history. The bonus item is hidden when
        // there is no identity or the identity lacks bonus access.
        menu.findItem(R.id.action_back).setEnabled(view.canGoBack());
        menu.findItem(R.id.action_forward).setEnabled(view.canGoForward());

        if (Prefs.getIdentity(WebActivity.this) == null || Prefs.getIdentity(WebActivity.this).lacksBonusScreenAccess()) {
            MenuItem bonusItem = menu.findItem(R.id.action_bonus);
            if (bonusItem != null) {
                bonusItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is invalidated, such as after supportInvalidateOptionsMenu in
        // onPageFinished, so the history buttons stay current.
        MenuItem back = menu.findItem(R.id.action_back);
        back.setEnabled(view.canGoBack());

        MenuItem forward = menu.findItem(R.id.action_forward);
        forward.setEnabled(view.canGoForward());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        final boolean handled;

        if (id == R.id.action_back) {
            view.goBack();
            handled = true;
        } else if (id == R.id.action_forward) {
            view.goForward();
            handled = true;
        } else if (id == R.id.action_home) {
            goHome();
            handled = true;
        } else {
            // The bonus item starts BonusActivity but still falls through to super, so the result
            // comes from the parent.
            if (id == R.id.action_bonus) {
                Intent next = new Intent(this, BonusActivity.class);
                startActivity(next);
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // WebView history and lastLoadedUrl go into the same bundle that initWebView and
      // onRestoreInstanceState later read.
      view.saveState(outState);
      outState.putString(LAST_LOADED_URL_KEY, lastLoadedUrl);

      if (chromeClient != null) {
          chromeClient.onBackPressed();
      }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      view.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The load dialog is dismissed and cleared before the window goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the remembered URL in memory and in Prefs, then restarts this activity with its
     * original intent and no animation. The new instance therefore loads the intent URL rather
     * than a saved page.
     */
    protected void goHome() {
        lastLoadedUrl = null;
        Prefs.remove(this, getLastUrlKey());
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public class WebActivityWebViewClient extends WebViewClient {
        private boolean mHasLoaded = false; // Cancelling the progress dialog goes back only until a page has loaded

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(mConfig.getTag(), "Page load started: " + url);

            // One cancelable dialog covers a run of page starts until onPageFinished clears it.
            // Cancelling it before any page has finished acts as a back press.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(WebActivity.this, "Loading", "Loading...", true, true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mHasLoaded == false) {
                            WebActivity.this.onBackPressed();
                        }
                    }
                });
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // If we have asked to load the title, replace the activity's title with the page title
            mHasLoaded = true;
            // The title is replaced only when LOAD_TITLE_EXTRA is present and true.
            if (getIntent().hasExtra(LOAD_TITLE_EXTRA) && getIntent().getBooleanExtra(LOAD_TITLE_EXTRA, false)) {
                WebActivity.this.setTitle(view.getTitle());
            }

            // Refresh the back/forward menu state
            supportInvalidateOptionsMenu();

            // Save back current URL
            saveCurrentUrl();

            Log.d(mConfig.getTag(), "Page load finished: " + url);

            // Nulling the dialog lets the next onPageStarted create a fresh one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(mConfig.getTag(), "Asking to override URL:" + url);
            saveCurrentUrl();
            return false;
        }

        /**
         * view here is the activity's WebView field, since this method has no parameter. The URL
         * is stored under getLastUrlKey and also kept in lastLoadedUrl for onSaveInstanceState.
         */
        public void saveCurrentUrl() {
            String url = view.getUrl();

            Log.v(mConfig.getTag(), "Saving current URL: " + url + " to pref " + getLastUrlKey());

            Prefs.putString(WebActivity.this, getLastUrlKey(), url);

            lastLoadedUrl = url;
        }
    }
}
