/*
 * Hosts a WebView that loads a URL taken from the fragment arguments. It can also host a child
 * navigation bar for back, forward and close. The WebViewClient decides which link clicks leave
 * the page: some become external intents, some go to the listener as intercepted URLs, and the
 * rest load in place. Page titles and close requests reach a `WebViewFragmentListener`, which
 * comes from the parent fragment, the activity's listener registry or `setListener`. The status
 * bar theme is captured in `onCreate`, saved across recreation and reapplied in `onDestroy`.
 */
package com.calvevel.app.common.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevel.app.R;
import com.calvevel.app.common.BackPressHandler;
import com.calvevel.app.common.CalvevelBaseFragment;
import com.calvevel.app.common.CalvevelBasePageFragmentInterface;
import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.HeaderUtil;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.calvevel_common_ui.views.CalvevelProgressBar;
import com.calvevel.utils.intents.IntentUtils;

public class WebViewFragment extends CalvevelBaseFragment implements BackPressHandler, WebViewNavigationBarFragment.NavigationListener {

    public static final String TAG = WebViewFragment.class.getSimpleName();
    public static final String STATUS_BAR_STATE_KEY = "STATUS_BAR_STATE";

    /**
     * Argument keys are prefixed with the class simple name so they stay distinct inside a shared
     * Bundle.
     */
    public static final String ARG_URL = TAG + ".Url";
    public static final String ARG_BASE_URL_TO_INTERCEPT = TAG + ".BaseUrlToIntercept";
    public static final String ARG_VIEW_ID = TAG + ".ViewId";
    public static final String ARG_WITH_NAVIGATION_BAR = TAG + ".WithNavigationBar";
    public static final String ARG_IS_IN_FULL_SCREEN = TAG + ".IsInFullScreen";
    public static final String ARG_LINKS_IN_EXTERNAL_BROWSER = TAG + ".LinksInExternalBrowser";

    /**
     * Set in `onAttach` or by `setListener` and cleared in `onDetach`; every call site checks it
     * for null first.
     */
    @Nullable
    public WebViewFragmentListener listener;

    public WebView webView;
    public CalvevelProgressBar progressBar;

    /**
     * When true, the back key never walks back through web history, because the navigation bar's
     * previous button does that instead.
     */
    public boolean hasNavigationBar;

    // Is persisted so that Status bar style can be kept between screens
    public int statusBarState;

    public boolean linksInExternalBrowser;

    /**
     * The URL first loaded; `handleUrl` compares links against it so that, with external links
     * turned on, the page itself still loads in place.
     */
    public String url;
    @Nullable
    public String urlToIntercept;

    /**
     * Latest page title from the chrome client; it is used as the title of the geolocation prompt.
     */
    public String title;

    public Bundle savedState = null;

    public PageLoadListener pageLoadListener;

    @NonNull
    public static WebViewFragment newInstance(@NonNull String url, int viewId, boolean withNavigationBar) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putInt(ARG_VIEW_ID, viewId);
        bundle.putBoolean(ARG_WITH_NAVIGATION_BAR, withNavigationBar);
        bundle.putBoolean(ARG_IS_IN_FULL_SCREEN, true);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @SuppressWarnings("unused")
    @NonNull
    public static WebViewFragment newInstance(@NonNull String url, int viewId) {
        return newInstance(url, viewId, false);
    }

    @NonNull
    public static WebViewFragment newInstance(@NonNull String url, boolean withNavigationBar, boolean isInFullScreen) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putBoolean(ARG_WITH_NAVIGATION_BAR, withNavigationBar);
        bundle.putBoolean(ARG_IS_IN_FULL_SCREEN, isInFullScreen);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @NonNull
    public static WebViewFragment newInstance(@NonNull String url, int viewId, boolean withNavigationBar, boolean isInFullScreen, boolean linksInExternalBrowser) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putInt(ARG_VIEW_ID, viewId);
        bundle.putBoolean(ARG_WITH_NAVIGATION_BAR, withNavigationBar);
        bundle.putBoolean(ARG_IS_IN_FULL_SCREEN, isInFullScreen);
        bundle.putBoolean(ARG_LINKS_IN_EXTERNAL_BROWSER, linksInExternalBrowser);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @NonNull
    public static WebViewFragment newInstance(@NonNull String url, int viewId, boolean withNavigationBar, boolean isInFullScreen, String baseUrlToIntercept) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putInt(ARG_VIEW_ID, viewId);
        bundle.putBoolean(ARG_WITH_NAVIGATION_BAR, withNavigationBar);
        bundle.putBoolean(ARG_IS_IN_FULL_SCREEN, isInFullScreen);
        bundle.putString(ARG_BASE_URL_TO_INTERCEPT, baseUrlToIntercept);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public boolean handleBackPressed() {
        boolean isBackPressHandled = !hasNavigationBar && webView != null && webView.canGoBack();
        if (isBackPressHandled) {
            webView.goBack();
        } else if (listener != null) {
            listener.onCloseRequested();
        }
        return isBackPressHandled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof WebViewFragmentListener) {
            listener = (WebViewFragmentListener) fragment;
        } else {
            FragmentActivity lifeCycleActivity = getActivity();
            if (lifeCycleActivity instanceof CalvevelBasePageFragmentInterface) {
                CalvevelBasePageFragmentListener calvevelBasePageFragmentListener = ((CalvevelBasePageFragmentInterface) lifeCycleActivity).getListener(WebViewFragmentListener.class);
                if (calvevelBasePageFragmentListener != null) {
                    listener = (WebViewFragmentListener) calvevelBasePageFragmentListener;
                }
            }
        }
    }

    @Override
    public void onClosePressed() {
        if (listener != null) {
            listener.onCloseRequested();
        } else {
            ComponentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        if (savedInstanceState != null) {
            statusBarState = savedInstanceState.getInt(STATUS_BAR_STATE_KEY);
        } else {
            // Saving theme colors used for StatusBar. Needed for transparent status bar
            statusBarState = ThemeUtil.sCurrentStatusBarTheme;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is returned, and then the framework does not call
        // `onViewCreated`.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onDestroy() {
        FragmentActivity lifecycleActivity = getActivity();
        if (lifecycleActivity != null) {
            // Restoring original theme colors used for StatusBar
            ThemeUtil.applyStatusBarTheme(lifecycleActivity, statusBarState);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onNextPressed() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void onPause() {
        if (this.savedState == null) {
            this.savedState = new Bundle();
        }
        super.onPause();
    }

    @Override
    public void onPreviousPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        int viewId = arguments.getInt(ARG_VIEW_ID, 0);
        if (viewId != 0) {
            new StatsBuilder().sendDisplayStat(viewId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(STATUS_BAR_STATE_KEY, statusBarState);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.fragment_webview_webview);

        Bundle args = getArguments();
        if (args == null) {
            // The fragment cannot work without its arguments, so it fails fast here rather than
            // hitting null reads later.
            throw new IllegalArgumentException("You must set Arguments to use WebViewFragment");
        }
        boolean isInFullscreen = args.getBoolean(ARG_IS_IN_FULL_SCREEN);
        if (isInFullscreen) {
            View statusBarContainer = view.findViewById(R.id.status_bar_container);
            HeaderUtil.initFullScreenHeaderWithStatusBar(statusBarContainer, 0);
            ThemeUtil.transparentStatusBar(getActivity());
        } else {
            view.findViewById(R.id.status_bar_container).setVisibility(View.GONE);
        }
        linksInExternalBrowser = args.getBoolean(ARG_LINKS_IN_EXTERNAL_BROWSER, false);
        progressBar = view.findViewById(R.id.fragment_webview_progress_bar);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // The geolocation database is stored in the app's private files directory.
        webSettings.setGeolocationDatabasePath(webView.getContext().getFilesDir().getPath());

        url = args.getString(ARG_URL);
        urlToIntercept = args.getString(ARG_BASE_URL_TO_INTERCEPT, null);
        if (url == null) {
            throw new IllegalArgumentException("You must specify an url in Arguments to use the WebViewFragment");
        }

        // Load the url after a short delay
        webView.postDelayed(() -> webView.loadUrl(url), 400);

        hasNavigationBar = args.getBoolean(ARG_WITH_NAVIGATION_BAR);
        // The tag lookup stops a second navigation bar from being added when the view is created
        // again and the child fragment still exists.
        if (hasNavigationBar && getChildFragmentManager().findFragmentByTag(WebViewNavigationBarFragment.class.getName()) == null) {
            Fragment navigationFragment = WebViewNavigationBarFragment.newInstance(false, false);
            navigationFragment.setRetainInstance(true);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_webview_navigation_bar_container, navigationFragment, WebViewNavigationBarFragment.class.getName()).commitAllowingStateLoss();
        }

        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.requestFocus();
    }

    /**
     * Asks the user before sharing location with a page. The second and third `invoke` arguments
     * grant the request and ask the WebView to retain the choice, or deny it without retaining.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(webView.getContext());
            alertDialog.setTitle(title).setMessage(R.string.webview_geolocation_permission_request).setPositiveButton(R.string.yes, (dialog, which) -> callback.invoke(origin, true, true)).setNegativeButton(R.string.no, (dialog, which) -> callback.invoke(origin, false, false)).show();
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The progress bar stays visible until the page reports 100 percent.
            if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String s) {
            title = s;
            super.onReceivedTitle(view, s);
        }
    };

    @VisibleForTesting
    public void setPageLoadListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

    public void setListener(WebViewFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Routes link clicks through `handleUrl` and, once a page is loaded, updates the navigation
     * buttons, the load listener and the listener title.
     */
    public final WebViewClient viewClient = new WebViewClient() {

        // Links equal to this address are reloaded with the advertising id added as a `device_id`
        // query parameter.
        public static final String PRIVACY_URL = "https://client.adhslx.com/privacy.html";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                return handleUrl(view, request.getUrl().toString());
            }
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        private boolean handleUrl(WebView view, String url) {
            // While the fragment is not visible, every navigation is blocked.
            if (!isVisible()) {
                return true;
            }

            // A link exactly equal to the site address in resources is dropped without doing
            // anything.
            if (url.equals(view.getContext().getString(R.string.calvevel_website))) {
                return true;
            }

            if (getActivity() == null || TextUtils.isEmpty(url)) {
                return false;
            }

            // Only the plain "http:" prefix matches here; "https:" links fall through to the later
            // checks.
            if (url.startsWith("http:")) {
                IntentUtils.openExternalUrl(getActivity(), url);
                return true;
            } else if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                if (mailTo != null && mailTo.getTo() != null) {
                    IntentUtils.sendMail(getActivity(), mailTo.getTo(), mailTo.getSubject() != null ? mailTo.getSubject() : "", mailTo.getBody() != null ? mailTo.getBody() : "", view.getContext().getString(R.string.send_mail));
                }
                return true;
            } else if (url.startsWith("tel:")) {
                IntentUtils.call(getActivity(), url);
                return true;
            } else if (url.equals(PRIVACY_URL)) {
                String advertisingId = DidomiHelper.INSTANCE.getAdvertisingId();
                String privacyUrl = url + "?device_id=" + advertisingId;
                if (!handleUrl(view, privacyUrl)) {
                    view.loadUrl(privacyUrl);
                }
                return true;
            } else if (urlToIntercept != null && url.startsWith(urlToIntercept)) {
                if (listener != null) {
                    listener.onUrlIntercepted(url);
                }
                return true;
            } else if (linksInExternalBrowser && !url.equals(WebViewFragment.this.url)) {
                IntentUtils.openExternalUrl(getActivity(), url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isVisible()) {
                return;
            }

            updateNavigationButtons();
            super.onPageFinished(view, url);

            if (pageLoadListener != null) {
                pageLoadListener.onPageFinished();
            }

            if (listener != null && view != null) {
                String title = view.getTitle();
                if (title != null && !title.isEmpty() && !title.startsWith("http")) {
                    String[] split = title.split("\\|");
                    if (split.length > 0) {
                        listener.setTitle(split[0]);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isVisible()) {
                return;
            }

            if (pageLoadListener != null) {
                pageLoadListener.onPageStarted();
            }

            super.onPageStarted(view, url, favicon);
        }
    };

    /**
     * Enables the bar's previous and next buttons from the WebView history; nothing happens until
     * the bar fragment can be found by its tag.
     */
    private void updateNavigationButtons() {
        if (hasNavigationBar) {
            WebViewNavigationBarFragment barFragment = (WebViewNavigationBarFragment) getChildFragmentManager().findFragmentByTag(WebViewNavigationBarFragment.class.getName());
            if (barFragment != null) {
                barFragment.manageButtonsState(webView.canGoBack(), webView.canGoForward());
            }
        }
    }

    /**
     * Callback for page start and finish, set through `setPageLoadListener`.
     */
    public interface PageLoadListener {
        void onPageStarted();

        void onPageFinished();
    }
}
