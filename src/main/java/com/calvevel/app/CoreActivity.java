/*
 * Hosts the app's single-activity UI: a map fragment, a lateral drawer and a stack of page
 * managers, each of which adds and removes its own fragments inside a FragmentTransaction that
 * this activity opens and commits. Navigation methods change pageStack and currentPage together,
 * so the page on screen is the top of the stack once each change has run. onCreate rebuilds the
 * stack from cached bundles or starts on a new HomeManager, then parses any deep link and push
 * parameter from the launch intent. onPostCreate shows the splash and adds the drawer, map and
 * first page in one transaction. Once the map has rendered, resumeMapTracking resolves a pending
 * deep link, applies a pending push and dismisses the splash through the onboarding checks. The
 * activity also starts and stops GPS guidance, toggles the full-screen map, and routes the volume
 * keys to the speech stream during guidance.
 */
package com.calvevel.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.mapbox.navigation.ui.voice.TextToSpeechHelper;
import com.calvevel.account.model.Favorite;
import com.calvevel.app.application.CalvevelAppCenterManager;
import com.calvevel.app.common.HeaderAnimationListener;
import com.calvevel.app.common.LocationUtilQ;
import com.calvevel.app.common.CalvevelBaseActivity;
import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.common.CalvevelBasePageFragmentInterface;
import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.onboarding.OnboardingHelper;
import com.calvevel.app.common.onboarding.RequestBackgroundListener;
import com.calvevel.app.common.onboarding.RequestBackgroundPermissionFragment;
import com.calvevel.app.common.onboarding.WelcomeMessageFragment;
import com.calvevel.app.common.onboarding.WelcomeMessageListener;
import com.calvevel.app.common.search.SearchEngineFavoritesFragment;
import com.calvevel.app.common.search.SearchEngineFavoritesFragmentListener;
import com.calvevel.app.common.search.SearchEngineFragment;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchBuilder;
import com.calvevel.app.common.search.searchhandler.SearchManager;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.deeplink.DeepLinkHandler;
import com.calvevel.app.deeplink.DeepLinkListener;
import com.calvevel.app.deeplink.DeepLinkManager;
import com.calvevel.app.deeplink.model.DeepLink;
import com.calvevel.app.deeplink.model.DeepLinkParser;
import com.calvevel.app.deeplink.model.HashDeepLink;
import com.calvevel.app.gps.GPSDialogHelper;
import com.calvevel.app.gps.GPSIntentParser;
import com.calvevel.app.gps.manager.GPSManager;
import com.calvevel.app.gps.tags.GpsTagDelegate;
import com.calvevel.app.gps.view.TransverseNavigationHeaderFragment;
import com.calvevel.app.lateralmenu.LateralMenuFragment;
import com.calvevel.app.lateralmenu.LateralMenuFragmentListener;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.accountsignup.PrepareAccountPreferencesManager;
import com.calvevel.app.pages.alerting.MyAlertingManager;
import com.calvevel.app.pages.bubblemenu.BubbleMenuManager;
import com.calvevel.app.pages.card.CardManager;
import com.calvevel.app.pages.card.panoramic.PanoramicActivity;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuHelper;
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper;
import com.calvevel.app.pages.debug.DebugMenuManager;
import com.calvevel.app.pages.debug.points.DataXYDebugLogsFragment;
import com.calvevel.app.pages.favorites.MyFavoritesManager;
import com.calvevel.app.pages.home.HomeManager;
import com.calvevel.app.pages.home.SplashHelper;
import com.calvevel.app.pages.home.footer.Tab;
import com.calvevel.app.pages.home.footer.TabType;
import com.calvevel.app.pages.home.footer.live.LiveMenuRequestManager;
import com.calvevel.app.pages.home.personalize.PersonalizedHomeManager;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.multipath.manager.MultiPathManager;
import com.calvevel.app.pages.options.MultiPathOptionUtil;
import com.calvevel.app.pages.options.MultiPathOptionsManager;
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper;
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder;
import com.calvevel.app.pages.poionroute.PoiOnRouteManager;
import com.calvevel.app.pages.poionroute.PoiOnRouteMinimizedFragment;
import com.calvevel.app.pages.routedetail.RouteDetailManager;
import com.calvevel.app.push.PushInAppManager;
import com.calvevel.app.push.PushKey;
import com.calvevel.app.push.PushManager;
import com.calvevel.app.push.PushParameter;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.app.routes.RoutesDataHolderHelper;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.app.util.CrashDescriptionUtils;
import com.calvevel.app.util.FadeAnimationHelper;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.CalvevelInfoUtil;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.WelcomeAccountHelper;
import com.calvevel.app.util.airship.AirShipHelper;
import com.calvevel.app.util.didomi.DidomiHelper;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.common.model.LatLng;
import com.calvevel.lib.sdkbundle.StateCacheHelper;
import com.calvevel.location.LocationUtil;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.location.CalvevelLocationServices;
import com.calvevel.location.OnMyLocationChangedListener;
import com.calvevel.map.LatLngUtils;
import com.calvevel.map.MapController;
import com.calvevel.map.CalvevelMapFragment;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.ThemeUtil;
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil;
import com.calvevel.calvevel_navigation_log.RequestDump;
import com.calvevel.calvevel_navigation_log.logs.INavigationLogManager;
import com.calvevel.calvevel_navigation_log.logs.NavigationLogManager;
import com.calvevel.mappygps.BottomSheetContent;
import com.calvevel.mappygps.BottomSheetElement;
import com.calvevel.mappygps.BottomSheetIcon;
import com.calvevel.mappygps.CalvevelGPSHostInterface;
import com.calvevel.mappygps.CalvevelGPSUtils;
import com.calvevel.mappygps.controller.event.GpsEventListener;
import com.calvevel.mappygps.model.CalvevelEnvironment;
import com.calvevel.mappygps.model.TransportMode;
import com.calvevel.mappygps.model.Waypoint;
import com.calvevel.mappygps.model.event.CalvevelGpsEvent;
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel;
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel;
import com.calvevel.services.requests.GetLocationByQueryRequest;
import com.calvevel.services.utils.PlatformConfig;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.utils.RequestCodeUtils;
import com.calvevel.utils.ToggleFeatureHelper;
import com.calvevel.utils.intents.IntentUtils;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.json.config.CalvevelConfigHelper;
import com.calvevel.webservices.resource.json.inventory.InventoryStoreJson;
import com.calvevel.webservices.resource.json.rubrics.RubricColorsHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * Fragments and page managers call back into the activity through the interfaces listed here. Most
 * public methods below are those callbacks, and they route the work to currentPage, to pageStack
 * or to the map fragment.
 */
@AndroidEntryPoint
public class CoreActivity extends InjectableActivity implements CoreInterface, LateralMenuFragmentListener, DeepLinkListener,
        CalvevelBasePageFragmentInterface, MapFragment.BaseMapFragmentListener, SearchEngineFavoritesFragmentListener, HeaderAnimationListener,
        SplashHelper.SplashListener, WelcomeMessageListener, RequestBackgroundListener, DataXYDebugLogsFragment.Listener, CalvevelGPSHostInterface,
        TransverseNavigationHeaderFragment.TransverseNavigationHeaderCallback, GpsEventListener, InAppUpdateListener {
    /**
     * TAG prefixes every key below, which keeps them distinct inside shared bundles.
     * onSaveInstanceState also passes it to StateCacheHelper as the cache key for the flattened
     * state bundle.
     */
    public static final String TAG = CoreActivity.class.getSimpleName();

    // Final members
    public final static String PAGE_ORDINAL_KEY = TAG + ".Page.Ordinal";
    /**
     * PAGE_CACHED_STATE_KEY and PAGE_ORDINAL_KEY are written into the cached file bundle, not into
     * the instance-state bundle. The two lists are parallel: index i holds the cache name and the
     * PAGE ordinal of the i-th page, counted from the bottom of pageStack.
     */
    public final static String PAGE_CACHED_STATE_KEY = TAG + ".Page.CachedState";
    public final static String ROUTES_DATA_KEY = TAG + ".RoutesData";
    public final static String IS_FROM_DEEP_LINK_KEY = TAG + ".IsFromDeepLink";
    /**
     * SPLASH_SCREEN_SHOWING_KEY and IS_FROM_DEEP_LINK_KEY are read back in onRestoreInstanceState.
     * DRAWER_OPENED_KEY is read in setupLateralDrawer. The remaining instance-state keys are read
     * in onCreate.
     */
    public final static String SPLASH_SCREEN_SHOWING_KEY = TAG + ".SplashScreenIsShowing";
    public final static String CHECK_WELCOME_MESSAGE_KEY = TAG + ".CheckWelcomeMessageNeeded";
    public final static String CHECK_REQUEST_BACKGROUND_KEY = TAG + ".CheckRequestBackgroundNeeded";
    public final static String DRAWER_OPENED_KEY = TAG + ".DrawerOpened";
    public final static String CURRENT_DEEP_LINK_URL_KEY = TAG + ".CurrentDeepLinkUrl";
    public final static String DISPLAY_FULL_SCREEN_KEY = TAG + ".DisplayFullScreen";
    /**
     * NAME_CACHE_KEY holds the name that StateCacheHelper returned for the flattened bundle.
     * onCreate needs it to reload the routes data and every page of the stack.
     */
    public final static String NAME_CACHE_KEY = TAG + ".Name.Cache";
    /**
     * Index 0 is the bottom page. backToHome treats the first element as the home page and resets
     * the stack to that one entry. backToHome, removePreviousPage and updateMultipath read the
     * stack without checking for emptiness, so at least one page must be present between onCreate
     * and onDestroy; onDestroy clears the stack.
     */
    @Nullable
    public final Stack<CalvevelBasePageManager> pageStack = new Stack<>();
    // Members
    public LateralMenuFragment lateralMenu;
    /**
     * Set in addMapFragment, or looked up by fragment tag in getMapFragment. Many methods use the
     * field directly and therefore depend on onPostCreate having run first.
     */
    public MapFragment mapFragment;
    /**
     * The page whose fragments are shown; most callbacks are forwarded to it. onCreate assigns it
     * on every path and onDestroy sets it to null, which is why asynchronous callbacks test it
     * before use.
     */
    public CalvevelBasePageManager currentPage;
    /**
     * The deep link URL last accepted by parseDeepLinkFromIntent, kept across recreation. When the
     * same URL is delivered again it is not parsed a second time.
     */
    public String currentDeepLinkUrl;
    /**
     * The last orientation seen by onConfigurationChanged. It starts undefined, so the first
     * orientation reported counts as a change.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * True while the splash counts as shown. dismissSplash clears it before hiding, which makes it
     * the first gate there, and showSplashScreen sets it again.
     */
    public boolean splashScreenDisplayed = true;
    /**
     * While either this flag or requestBackgroundNeeded is true, dismissSplash is asked to run the
     * onboarding check. This flag is cleared as soon as that check answers.
     * requestBackgroundNeeded is cleared only when the background-permission screen is actually
     * added. Both flags are saved across recreation.
     */
    public boolean welcomeMessageNeeded = true;
    public boolean requestBackgroundNeeded = true;
    /**
     * True while the asynchronous OnboardingHelper query is pending. Further dismissSplash calls
     * then neither start a second query nor hide the splash while it runs.
     */
    public boolean onboardingChecking = false;
    /**
     * Marks a session reached through a deep link. It keeps the splash up in
     * hideSplashScreenIfNeeded, makes handleWebViewBack finish the activity, and lets back finish
     * the activity from a two-page stack. It is reset when home is reached by back, when a
     * category search starts, when the account is validated, and in the other places that assign
     * false.
     */
    public boolean fromDeepLink = false;
    /**
     * Set by onMapRenderingReady and consumed by onStartupDisplayed. Only the first render
     * therefore hides the splash from there; later resumes reach onStartupDisplayed with the flag
     * false.
     */
    public boolean mapRenderedPending = false;
    /**
     * pendingRunnable is the deep-link location timeout posted on this handler. The timeout and
     * the first location fix each remove the other, whichever comes first, and onDestroy removes
     * whichever remains.
     */
    public final Handler handler = new Handler();
    public Runnable pendingRunnable;
    /**
     * Kept only so that onDestroy can unregister it from the location manager.
     */
    private OnMyLocationChangedListener deepLinkLocationListener;
    /**
     * Shared by two flows. handleDeepLinkLocation uses it to record that location was already
     * requested once for the pending link. resolveDeepLink sets it before opening the account
     * dialog, so WelcomeLoginHandler can tell that a sign-in belongs to that deep link.
     */
    public boolean locationRequested = false;
    /**
     * True from the start of the full-screen animator set until it ends or is cancelled.
     * displayFullScreen ignores calls made in that window.
     */
    public boolean animatingFullScreen = false;
    /**
     * The target state of the last displayFullScreen call, saved across recreation. It makes
     * updateStatusBar pick an opaque bar and keeps the drawer locked closed.
     */
    public boolean fullScreen = false;
    public FadeAnimationHelper headerShadowHelper;
    /**
     * Created by getLocationsMapManager once the map is ready. backToHome and backToMultiPath
     * clear its markers and route only when it exists.
     */
    public LocationsMapManager locationsMapManager;
    public DrawerLayout drawerLayout;
    /**
     * Built on the first showLoadingSpinner call and reused afterwards. onDestroy dismisses it and
     * drops the reference.
     */
    public ProgressDialogHelper progressDialog;
    public SplashHelper splashHelper;
    /**
     * The parameter carried by a push notification intent. It stays set until handlePushParameter
     * acts on it and clears it, and while it is non-null isLoadingDeepLinkOrPush reports true.
     */
    public PushParameter pushParameter;
    /**
     * The parsed link waiting to be handled. handlePendingDeepLink copies it and sets the field to
     * null before dispatching, which also ends the loading state reported by
     * isLoadingDeepLinkOrPush.
     */
    @Nullable
    public DeepLink deepLink;

    /**
     * onEvent forwards each GPS event to this GpsTagDelegate.
     */
    @NonNull
    public final GpsEventListener gpsEventListener = new GpsTagDelegate();
    /**
     * The view models come from ViewModelProvider(this), so they are scoped to this activity and
     * kept across configuration changes.
     */
    public NavigationGPSViewModel navigationViewModel;
    public MapStyleSwitcherViewModel mapStyleViewModel;
    public AuthViewModel authViewModel;

    /**
     * Returns true whenever a WebViewFragment is attached and not already being removed, which
     * stops the back chain there. In a deep-link session the whole activity finishes. Otherwise
     * the web view gets the back press first and is removed only when it reports that it did not
     * handle it.
     */
    private boolean handleWebViewBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        WebViewFragment webViewFragment = (WebViewFragment) fragmentManager.findFragmentByTag(WebViewFragment.class.getName());
        if (webViewFragment != null && !webViewFragment.isRemoving()) {
            if (fromDeepLink) {
                finish();
            } else if (!webViewFragment.handleBackPressed()) {
                fragmentManager.beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
            }

            return true;
        }
        return false;
    }

    /**
     * Enabled OnBackPressedDispatcher callbacks take priority, because super.onBackPressed
     * dispatches to them. Only when none is enabled does the activity run its own chain, with
     * fromBack set to true.
     */
    @Override
    public void onBackPressed() {
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()){
            super.onBackPressed();
        } else {
            navigateBack(true);
        }
    }

    @VisibleForTesting
    public boolean closeDrawerIfNeeded() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            StatsWrapper statsWrapper = StatsWrapper.INSTANCE;
            statsWrapper.backToStatPageContext(
                    statsWrapper.getStatsContext(lateralMenu.getCurrentStatContext())
            );
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Uses an opaque status bar while the drawer is open or the map is full screen, and a
     * transparent one otherwise, the same choice the drawer listener makes on open and close.
     */
    private void updateStatusBar() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || fullScreen) {
            ThemeUtil.opaqueStatusBar(this);
        } else {
            ThemeUtil.transparentStatusBar(this);
        }
    }

    /**
     * Hides the splash only when a first map render is pending, then stops the loading indicators
     * of the onboarding fragments. The pending push is applied last.
     */
    private void onStartupDisplayed() {
        if (mapRenderedPending) {
            hideSplashScreenIfNeeded();
            mapRenderedPending = false;
        }

        WelcomeMessageFragment welcomeMessageFragment = (WelcomeMessageFragment) getWelcomeMessageFragment();
        if (welcomeMessageFragment != null && welcomeMessageFragment.isAdded()) {
            welcomeMessageFragment.hideLoading();
        }

        RequestBackgroundPermissionFragment requestBackgroundPermissionFragment = (RequestBackgroundPermissionFragment) getRequestBackgroundFragment();
        if (requestBackgroundPermissionFragment != null && requestBackgroundPermissionFragment.isAdded()) {
            requestBackgroundPermissionFragment.hideLoading();
        }

        handlePushParameter();
    }

    /**
     * In a deep-link launch the splash stays up here; the link flow removes it later through
     * cancelDeepLinkLoading, runCategorySearch or the search callback. The onboarding check is
     * requested while either onboarding flag is still true.
     */
    private void hideSplashScreenIfNeeded() {
        if (!fromDeepLink) {
            dismissSplash(true, welcomeMessageNeeded || requestBackgroundNeeded);
        }
    }

    /**
     * Opens only in non-release builds, and not when the debug page is already on top, so repeated
     * clicks do not stack debug pages.
     */
    private void openDebugMenuIfAllowed() {
        if (!BuildUtil.isRelease() && !currentPage.isDebugMenu()) {
            displayPage(new DebugMenuManager(this));
            closeDrawerIfNeeded();
        }
    }

    /**
     * Maps three push values to a home footer tab; any other value leaves tab null and nothing is
     * selected. The cast to HomeManager relies on the caller having checked that the home page is
     * current.
     */
    private void selectHomeTabFromPush() {
        if (pushParameter.getValue() == null || currentPage == null)
            return;

        Tab tab = null;
        switch (pushParameter.getValue()) {
            case PushKey.HOME_PAGE_MY_ALERTINGS:
                tab = new Tab(TabType.Alerting, 1);
                break;
            case PushKey.HOME_PAGE_CATEGORIES:
                tab = new Tab(TabType.Categories, 1);
                break;
            case PushKey.HOME_PAGE_LIVE:
                tab = new Tab(TabType.Live, 1);
                break;
        }

        if (tab != null) {
            ((HomeManager) currentPage).selectTabHomeFooter(tab);
        }
    }

    /**
     * Returns true when the debug logs overlay was found and removed, so back closes it before
     * anything else.
     */
    private boolean dismissDataXYLogsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(DataXYDebugLogsFragment.class.getName());
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.cui_enter_slide_up, R.anim.cui_exit_slide_down, 0, R.anim.cui_exit_slide_down)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * The favorites editor can be attached either to the activity or as a child of the search
     * engine fragment. The activity's manager is checked first, then the search fragment's child
     * manager; the method returns true when one of them was removed.
     */
    private boolean dismissFavoritesFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(SearchEngineFavoritesFragment.class.getName());
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        } else {
            Fragment searchFragment = fragmentManager.findFragmentByTag(SearchEngineFragment.class.getName());
            if (searchFragment != null) {
                fragmentManager = searchFragment.getChildFragmentManager();
                fragment = fragmentManager.findFragmentByTag(SearchEngineFavoritesFragment.class.getName());
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing without a pending link. A link that needs no location is resolved at once. A
     * link that needs location while a fix is available waits for the position first. A link that
     * needs location without one triggers a location request.
     */
    private void handleDeepLinkLocation() {
        if (deepLink != null) {
            boolean locationNeeded = DeepLinkHandler.isLocationNeeded(deepLink);
            boolean hasLatLng = CalvevelLocationManager.getInstance().isLocationAvailableAndAuthorized(getContext());
            if (locationNeeded && !hasLatLng) {
                // The first pass requests location and sets the flag. The next pass, for example
                // on the next resume after the map has rendered, resolves the link without a fix,
                // so a refused request does not leave the link pending.
                if (locationRequested) {
                    resolveDeepLink();
                } else {
                    locationRequested = true;
                    LocationUtil.requestLocationIfNotAvailable(this);
                }
            } else if (locationNeeded) {
                waitForGpsPositionForDeepLink();
            } else {
                resolveDeepLink();
            }
        }
    }

    /**
     * Runs at most once per push parameter. Each case acts only when its own preconditions hold,
     * and the field is cleared afterwards regardless.
     */
    private void handlePushParameter() {
        if (pushParameter == null)
            return;

        switch (pushParameter.getPushKey()) {

            case RUBRIC: {
                // RUBRIC and APPLICATION need a non-null value, because it is lowercased before
                // the category search. runCategorySearch acts only on the home page.
                String rubric = pushParameter.getValue().toLowerCase();
                runCategorySearch(rubric, CalvevelCategoryMenu.SearchType.RUBRIC, pushParameter.getShortLabel(), true);
                break;
            }

            case APPLICATION:
                String app = pushParameter.getValue().toLowerCase();
                runCategorySearch(app, CalvevelCategoryMenu.SearchType.APP, pushParameter.getShortLabel(), true);
                break;


            case MAP_LAYER: {
                String layer = pushParameter.getValue();
                // The layer value is compared with the two known keys case-insensitively; any
                // other value does nothing.
                if (layer.equalsIgnoreCase(PushManager.TRAFFIC_PUSH_KEY)) {
                    onDisplayTrafficRequested();
                } else if (layer.equalsIgnoreCase(PushManager.TC_PUSH_KEY)) {
                    mapFragment.displayMapTc();
                }
                break;
            }
            case TRANSPORT:
                openMultiPath(null);
                break;

            case CATEGORIES_MENU: {
                if (currentPage.isHomePage()) {
                    // The bubble menu opens with the map's current zoom and bounding box, and only
                    // from the home page.
                    MapData mapData = new MapData(mapFragment.getZoom(), mapFragment.getBoundingBox());
                    openBubbleMenu(mapData, false, false, null);
                }
                break;
            }

            case ACCOUNT: {
                if (currentPage.isHomePage()) {
                    openMenu();
                }
                break;
            }

            case HOME_PAGE: {
                if (currentPage.isHomePage()) {
                    selectHomeTabFromPush();
                }
                break;
            }
        }

        // Cleared even when the matching case did nothing, so a later onStartupDisplayed does not
        // replay the push and isLoadingDeepLinkOrPush turns false.
        pushParameter = null;
    }

    /**
     * Checks the page just below the top. For example, with the stack [Home, GPS, Card] it returns
     * true, and back then returns to GPS through backToGps instead of a plain pop.
     */
    private boolean isGpsPageBelow() {
        if (pageStack.size() >= 2 && pageStack.get(pageStack.size() - 2).isGPS()) {
            return true;
        }
        return false;
    }

    // Waits for a location fix (or a timeout) before resolving the deep link
    private void waitForGpsPositionForDeepLink() {
        final CalvevelLocationManager locationManager = CalvevelLocationManager.getInstance();
        final OnMyLocationChangedListener locationChangedListener = new OnMyLocationChangedListener() {
            @Override
            public void onMyLocationChanged(Location location) {
                // The first fix cancels the timeout. enableTracking then centres on the user and
                // resolves the link in its completion callback, and the listener unregisters
                // itself so it runs once.
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                    pendingRunnable = null;
                }
                getMapFragment().enableTracking(false, () -> {
                    if (deepLink != null) {
                        resolveDeepLink();
                    }
                });
                locationManager.removeOnMyLocationListener(this);
            }
        };

        // If no fix arrives within the delay, the timeout unregisters the listener and resolves
        // the link anyway, without a position.
        pendingRunnable = () -> {
            Logger.w("waitForGPSPositionBeforePerformDeepLink is time out!!!");
            pendingRunnable = null;
            locationManager.removeOnMyLocationListener(locationChangedListener);

            if (deepLink != null) {
                resolveDeepLink();
            }
        };

        // postDelayed takes milliseconds, so the link waits at most 6000 ms, that is six seconds,
        // for a fix. The listener is stored as well so onDestroy can remove it.
        handler.postDelayed(pendingRunnable, 6000);
        locationManager.addOnMyLocationListener(locationChangedListener);
        deepLinkLocationListener = locationChangedListener;
    }


    private boolean shouldRequestBackgroundPermission() {
        // Both the activity's own flag and LocationUtilQ must agree before the
        // background-permission screen is offered.
        return requestBackgroundNeeded && LocationUtilQ.INSTANCE.shouldRequestBackgroundPermission(this);
    }

    /**
     * Sets the flag before showing, so dismissSplash later sees the splash as shown, and sends a
     * display statistic for the splash screen.
     */
    private void showSplashScreen() {
        splashScreenDisplayed = true;
        splashHelper.showSplashScreen(this);
        new StatsBuilder().sendDisplayStat(R.id.splashscreen);
    }

    @VisibleForTesting
    public boolean splashScreenIsVisible() {
        View container = findViewById(R.id.main_content_container);
        return SplashHelper.isSplashScreenDisplayed(container);
    }

    private void setCopyrightsVisible(boolean visible) {
        if (mapFragment != null && mapFragment.getView() != null) {
            View container = mapFragment.getView().findViewById(R.id.calvevel__copyrights_container);
            if (container != null) {
                container.animate().alpha(visible ? 1.0f : 0.0f).setDuration(200).start();
            }
        }
    }

    /**
     * Clearing FLAG_FULLSCREEN brings the status bar back. LAYOUT_STABLE together with
     * LAYOUT_FULLSCREEN keeps the layout drawn under the bar, so the content does not shift when
     * the bar appears.
     */
    private void showSystemUi() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * FLAG_FULLSCREEN and SYSTEM_UI_FLAG_FULLSCREEN together hide the status bar; the full-screen
     * map uses this when an opaque bar is forced.
     */
    private void hideSystemUi() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Asks currentPage, and every caller assigns the destination page first, so the page being
     * shown decides whether the shared routes data survives.
     */
    private void clearRoutesDataIfAllowed() {
        if (currentPage.mayClearRoutesData()) {
            RoutesDataHolder.INSTANCE.clear();
        }
    }

    /**
     * Runs from onMapRenderingReady and, once the map has fully rendered, from onResume. A
     * deep-link session starts resolving its link first. With a push and an available location,
     * onStartupDisplayed waits for the tracking callback, so the push is applied after the
     * centring ends.
     */
    private void resumeMapTracking() {
        if (fromDeepLink) {
            handleDeepLinkLocation();
        }
        if (pushParameter != null) {
            final CalvevelLocationManager locationManager = CalvevelLocationManager.getInstance();
            boolean hasLatLng = locationManager.isLocationAvailable(getContext());
            if (hasLatLng) {
                getMapFragment().enableTracking(false, () -> onStartupDisplayed());
            } else {
                onStartupDisplayed();
            }
        } else {
            onStartupDisplayed();
        }
    }

    private void updateDrawerLockMode() {
        // The drawer is locked closed in full screen or when the page does not allow it, and
        // unlocked otherwise.
        setDrawerLockEnabled(!fullScreen && currentPage.drawerEnabled());
    }

    private void setDrawerLockEnabled(boolean enabled) {
        // The layout is re-enabled on every call; only the lock mode depends on the argument.
        drawerLayout.setEnabled(true);
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Both lookups use the class name as tag, the same tag that checkOnboardingThenDismiss uses
     * when adding the fragments.
     */
    private Fragment getWelcomeMessageFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(WelcomeMessageFragment.class.getName());
    }

    private Fragment getRequestBackgroundFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(RequestBackgroundPermissionFragment.class.getName());
    }

    /**
     * Proceeds if the flag is set or the splash view is not yet hidden, and clears the flag first.
     * The end runnable unlocks the in-app display that onResume locked while the splash was
     * visible. While an onboarding query is pending, no hiding starts here; that query's callback
     * finishes the work.
     */
    private void dismissSplash(boolean animated, boolean checkOnboarding) {
        if (currentPage == null || isFinishing()) {
            return;
        }
        View container = findViewById(R.id.main_content_container);
        if (splashScreenDisplayed || splashHelper == null || !splashHelper.splashScreenIsHidden(container)) {
            splashScreenDisplayed = false;
            currentPage.notifyIsDisplayed();
            Runnable endRunnable = () -> {
                if (currentPage == null || isFinishing()) {
                    return;
                }
                lockInAppDisplay(false);
            };
            if (!onboardingChecking) {
                if (checkOnboarding) {
                    checkOnboardingThenDismiss(animated, endRunnable);
                } else {
                    hideSplashWithView(animated, container, endRunnable);
                }
            }
            if (lateralMenu != null) {
                lateralMenu.refreshContainer();
            }
        }
    }

    /**
     * The query answers asynchronously. If the welcome message or location permission is needed,
     * the welcome fragment is added. Otherwise, if background permission is needed, its fragment
     * is added. Otherwise the splash is hidden. In the first two cases the splash is not hidden
     * here; onWelcomeMessageDisplayed or onRequestBackgroundDisplayed hides it.
     */
    private void checkOnboardingThenDismiss(boolean animated, @Nullable Runnable endRunnable) {
        onboardingChecking = true;
        final View container = findViewById(R.id.main_content_container);
        OnboardingHelper.shouldDisplayOnboardingMessage(container.getContext(), (boolean shouldDisplay, boolean shouldDisplayLocationPermission, boolean shouldDisplayBackground) -> {
            onboardingChecking = false;
            welcomeMessageNeeded = false;
            if (shouldDisplay || shouldDisplayLocationPermission) {
                final String tag = WelcomeMessageFragment.class.getName();
                FragmentManager fm = getSupportFragmentManager();
                // Adds the fragment only when none with this tag exists, so a restored instance is
                // not duplicated. The end runnable runs right away, unlocking the in-app display.
                if (fm.findFragmentByTag(tag) == null) {
                    fm.beginTransaction().add(R.id.main_content_container, new WelcomeMessageFragment(), tag).commitAllowingStateLoss();
                }
                if (endRunnable != null) {
                    endRunnable.run();
                }
            } else if (shouldDisplayBackground && shouldRequestBackgroundPermission()) {
                // Cleared only here and saved across recreation, so the background-permission
                // screen is offered once.
                requestBackgroundNeeded = false;
                final String tag = RequestBackgroundPermissionFragment.class.getName();
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag(tag) == null) {
                    fm.beginTransaction().add(R.id.main_content_container, new RequestBackgroundPermissionFragment(), tag).commitAllowingStateLoss();
                }
                if (endRunnable != null) {
                    endRunnable.run();
                }
            } else {
                hideSplashWithView(animated, container, endRunnable);
            }
        });
    }

    /**
     * On the animated path, SplashHelper receives the end runnable along with the map controller.
     * The unanimated path runs the runnable immediately. Either way, DidomiHelper's setupUI is
     * called once the hiding has started.
     */
    private void hideSplashWithView(boolean animated, View container, @Nullable Runnable endRunnable) {
        if (animated) {
            if (splashHelper != null) {
                splashHelper.hideSplashScreenAnimate(container, mapFragment.getMapController(), endRunnable);
            }
        } else {
            if (splashHelper != null) {
                splashHelper.hideSplashScreen(container);
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
        DidomiHelper.INSTANCE.setupUI(this);
    }

    /**
     * Copies the link and clears the field before dispatching, so a call that comes later finds
     * nothing to handle and isLoadingDeepLinkOrPush turns false.
     */
    private synchronized void handlePendingDeepLink() {
        if (currentPage == null || deepLink == null) {
            return;
        }
        DeepLink dl = deepLink;
        deepLink = null;
        // Links are dispatched from the home page: any other page is first unwound to home without
        // camera animation, then the link is handed to a new DeepLinkManager.
        if (!currentPage.isHomePage()) {
            backToHome(false);
        }
        new DeepLinkManager(dl, this);
        // Clears the intent's data, so a later parse of the same intent finds no URL to handle.
        getIntent().setData(null);
    }

    /**
     * Only the location-settings result uses this. It enables tracking with true or disables it,
     * and does nothing if no map fragment is found.
     */
    private void setTrackingEnabled(boolean isEnabled) {
        MapFragment mapFragment = getMapFragment();
        if (mapFragment != null) {
            if (isEnabled) {
                mapFragment.enableTracking(true);
            } else {
                mapFragment.disableTracking();
            }
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        CalvevelLocationServices.initExternalLocationServices();

        StatsWrapper.INSTANCE.clearStatContext();

        // register GPS module
        CalvevelGPSUtils.register(this);
        pageStack.clear();

        splashHelper = new SplashHelper(this);

        OnboardingHelper.resetOnboardingIfPermissionsWereReset(this);
        OnboardingHelper.rememberLastOpenedTimestamp(this);

        // When the user is already logged in, user info and favorites are fetched up front;
        // WelcomeLoginHandler later observes the same favorites LiveData.
        authViewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        authViewModel.prepareForAuthentication(this);
        if (authViewModel.isLoggedIn()) {
            authViewModel.fetchUserInfo();
            authViewModel.fetchFavorites();
        }

        // The instance state carries only flags and the cache name; the page data itself comes
        // from the file cache through StateCacheHelper.
        if (savedInstanceState != null) {
            String cacheName = savedInstanceState.getString(NAME_CACHE_KEY);
            currentDeepLinkUrl = savedInstanceState.getString(CURRENT_DEEP_LINK_URL_KEY);
            fullScreen = savedInstanceState.getBoolean(DISPLAY_FULL_SCREEN_KEY);
            welcomeMessageNeeded = savedInstanceState.getBoolean(CHECK_WELCOME_MESSAGE_KEY);
            requestBackgroundNeeded = savedInstanceState.getBoolean(CHECK_REQUEST_BACKGROUND_KEY);

            if (cacheName != null) {
                if (!BuildUtil.isRelease() && ToggleFeatureHelper.isForceLoadCacheFromFileEnabled(this)) {
                    // we force to load from file, so clear memory cache
                    StateCacheHelper.INSTANCE.debugClearMemoryCache();
                }
                // Only non-release builds honour the two debug toggles around this load. A null
                // bundle leaves currentPage unset and leads to the fallback below.
                Bundle cachedBundle = StateCacheHelper.INSTANCE.loadStateBundleAndClearCache(this, cacheName);
                if (cachedBundle != null) {
                    if (!BuildUtil.isRelease() && ToggleFeatureHelper.isRemoveCacheFilesEnabled(this)) {
                        // remove cache file
                        StateCacheHelper.INSTANCE.clear(this);
                    }

                    RoutesDataHolderHelper.INSTANCE.loadStateFromBundleAndClearCache(this, cachedBundle);

                    // If either list is missing or their sizes differ, no page is restored and the
                    // fallback below starts a new home page.
                    List<Integer> pageOrdinalList = cachedBundle.getIntegerArrayList(PAGE_ORDINAL_KEY);
                    List<String> pageCacheNameList = cachedBundle.getStringArrayList(PAGE_CACHED_STATE_KEY);
                    if (pageCacheNameList != null && pageOrdinalList != null && pageOrdinalList.size() == pageCacheNameList.size()) {
                        // Each page is rebuilt from its ordinal, restores its own bundle and is
                        // pushed in saved order, bottom first. A page whose bundle cannot be
                        // loaded is skipped: for example, a saved [HOME, MULTIPATH, CARD] with the
                        // card bundle missing comes back as [HOME, MULTIPATH].
                        for (int i = 0; i < pageOrdinalList.size(); i++) {
                            Bundle saveInstanceState = StateCacheHelper.INSTANCE.loadStateBundleAndClearCache(this, pageCacheNameList.get(i));
                            if (saveInstanceState != null) {
                                CalvevelBasePageManager pageManager = CalvevelBasePageManager.newInstance(pageOrdinalList.get(i), this);
                                pageManager.onRestoreInstanceState(saveInstanceState);
                                pageStack.push(pageManager);
                            }
                        }
                        // When no page came back, the routes data is cleared too and currentPage
                        // stays null, so the fallback below starts a new home page.
                        if (pageStack.empty()) {
                            Logger.e("Error while restoring from cache, no page found");
                            RoutesDataHolder.INSTANCE.clear();
                        } else {
                            Logger.d("App successfully restored from cache");
                            currentPage = pageStack.peek();
                        }
                    }
                }
            }
            // Any failed or partial restore that left currentPage unset ends here with a single
            // HomeManager.
            if (currentPage == null) {
                Logger.e("Error restoring app from cache, bundle name : " + cacheName);
                currentPage = new HomeManager(this);
                pageStack.push(currentPage);
            }
        } else {
            //reset autoswitch-traffic preference
            PreferencesHelper.getInstance(this).setAutomaticSwitchTrafficPolyline(true);
            currentPage = new HomeManager(this);
            pageStack.push(currentPage);
        }
        // super.onCreate runs after currentPage is set, so any fragment that it recreates and that
        // calls getListener finds a page; getListener dereferences currentPage without a null
        // check.
        super.onCreate(savedInstanceState);
        showSystemUi();
        ThemeUtil.transparentStatusBar(this);
        setContentView(R.layout.activity_core);
        drawerLayout = (DrawerLayout) findViewById(R.id.core_drawer_layout);


        // A login dialog recreated with the activity loses its listener, so a new
        // WelcomeLoginHandler is attached. currentDeepLinkUrl is cleared as well, so the same link
        // URL is no longer filtered out as already handled.
        if (savedInstanceState != null) {
            WelcomeLoginFragment welcomeLoginFragment = (WelcomeLoginFragment) getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.DIALOG_TAG);
            if (welcomeLoginFragment != null) {
                currentDeepLinkUrl = null;
                welcomeLoginFragment.setListener(new WelcomeLoginHandler());
            }
        }

        // canDisplaySpecialEvent is passed as a predicate and is evaluated against the activity
        // state at the time SpecialEventHelper asks.
        SpecialEventHelper.init(this, this::canDisplaySpecialEvent);

        // check first in deep link parser is parameter gps is present
        Intent intent = getIntent();
        // A GPS launch intent is turned into a deep link URL written into the intent data, so
        // parseDeepLinkFromIntent handles both kinds of launch.
        String gpsDeepLink = GPSIntentParser.parseIntent(intent);
        if (gpsDeepLink != null) {
            intent.setData(Uri.parse(gpsDeepLink));
        }

        parseDeepLinkFromIntent(intent);
        // True for any parsed link, including the special-event link that parseDeepLinkFromIntent
        // uses when the intent has no data.
        fromDeepLink = deepLink != null;

        extractPushParameter(getIntent());

        // The menu, inventory, config and rubric color fetches start here without being awaited;
        // only the inventory success triggers the profile update.
        AppMenuHelper.fetchMenu();

        // try to update airship profile on fetch sucess
        InventoryStoreJsonHelper.getInstance().get(this, new InventoryStoreJsonHelper.InventoryStoreJsonListener() {
            @Override
            public void onInventoryRequestSuccess(@NonNull InventoryStoreJson inventoryStoreJson) {
                AirShipHelper.updateProfile(CoreActivity.this);
            }

            @Override
            public void onInventoryRequestError() {
                // nop
            }
        });

        CalvevelConfigHelper.INSTANCE.fetch(this);

        RubricColorsHelper.INSTANCE.fetch(this);

        navigationViewModel = new ViewModelProvider(this).get(NavigationGPSViewModel.class);

        // Runs on a fresh start only: the multipath options are reset, previous navigation logs
        // are dumped and cleared, and debug builds with a custom map style show a notice.
        if (savedInstanceState == null) {
            MultiPathOptionUtil.reInitMultiPathOptions(this);


            INavigationLogManager navigationLogManager = NavigationLogManager.Companion.getInstanceOrNull(this);
            if (navigationLogManager != null) {
                navigationLogManager.dumpAllLogs(CoreActivity.this, null);
                NavigationLogManager.Companion.forceClear();
            }

            if (!BuildUtil.isRelease() && ToggleFeatureHelper.isUsingCustomMapStyleUrl(this)) {
                new CalvevelDialog.CalvevelDialogBuilder(this)
                        .title("Style de test activé")
                        .message("Style de carte utilisé : " + PreferencesHelper.getInstance(this).getDebugStyle())
                        .positiveButtonWithOk()
                        .build()
                        .show();
            }
        }

        mapStyleViewModel = new ViewModelProvider(CoreActivity.this).get(MapStyleSwitcherViewModel.class);

        // Initiate in-app update process
        InAppUpdateHelper.initInAppUpdate(this);
        // The in-app update helper is initialised before manageInAppUpdate is called. onResume
        // resumes it and onDestroy unregisters its listener.
        InAppUpdateHelper.manageInAppUpdate(this);
    }

    /**
     * Allows the special event only after the splash is hidden, with no welcome message shown,
     * outside GPS guidance and with an event current. The Christmas event is also excluded on
     * multipath pages.
     */
    private boolean canDisplaySpecialEvent() {
        Fragment welcomeMessageFragment = getWelcomeMessageFragment();
        SpecialEventHelper.Event currentEvent = SpecialEventHelper.getCurrentEvent();
        return currentPage != null
                && splashHelper.splashScreenIsHidden(findViewById(R.id.main_content_container))
                && welcomeMessageFragment == null
                && !currentPage.isGPS()
                && currentEvent != null
                && (currentEvent != SpecialEventHelper.Event.Christmas || !currentPage.isMultiPathPage());
    }

    @Override
    public void onUserAccountValidated() {
        // reset deep link
        fromDeepLink = false;
    }

    /**
     * The splash is shown when the flag is set (true by default on a new launch, restored after
     * recreation) or when a link is pending. Otherwise it is dismissed at once, running the
     * onboarding check if a flag still asks for it.
     */
    @Override
    public void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (splashScreenDisplayed || deepLink != null) {
            showSplashScreen();
        } else {
            dismissSplash(false, welcomeMessageNeeded || requestBackgroundNeeded);
        }

        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();

        // The drawer menu, the map fragment and the current page's fragments go into one
        // transaction, so they are added together; the page gets no transverse data here.
        setupLateralDrawer(transaction, savedInstanceState);
        addMapFragment(transaction, savedInstanceState);
        currentPage.prepareDisplay(transaction, null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPostResume() {
        // Page fragments are notified before super.onPostResume; onDestroy notifies them the same
        // way before teardown.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof CalvevelBasePageFragment) {
                ((CalvevelBasePageFragment) f).notifyActivityResumed();
            }
        }
        super.onPostResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Forwarded only when a page exists; onRestart can follow onDestroy of nothing, but not a
        // null page after onCreate.
        if (currentPage != null) {
            currentPage.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (isFinishing()) {
            return;
        }
        super.onResume();

        // Location permission may have been granted while the app was away. If the map does not
        // show the user's location yet and fine permission is now held, the map fragment is told,
        // and it centres only if the page asks for it.
        final MapController mapController = mapFragment.getMapController();
        if (mapController != null && !mapController.isMyLocationEnabled() && PermissionHelper.checkForFineLocationPermission(drawerLayout.getContext())) {
            mapFragment.onLocationPermissionGranted(currentPage != null && currentPage.shouldCenterOnLocationPermissionGranted());
        }

        // A drawer restored or left open gets its fully-displayed notification again on resume.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) && lateralMenu != null) {
            lateralMenu.notifyIsCompletelyDisplayedOnResume();
        }

        LocationUtil.resumeLocation(this);

        // While the splash is visible on resume, the state cache files are removed, the splash
        // helper is resumed and the in-app display is locked; dismissSplash's end runnable unlocks
        // it.
        if (splashScreenIsVisible()) {
            // delete the persistent data used in Core lifecycle
            StateCacheHelper.INSTANCE.clear(this);

            splashHelper.onResume();
            lockInAppDisplay(true);
        }

        // On the first launch the map has not rendered yet and onMapRenderingReady calls
        // resumeMapTracking instead; later resumes call it here.
        if (getMapFragment().isMapFullyRendered()) {
            resumeMapTracking();
        }

        CategoriesMenuHelper.fetchCategories(this);

        // data logs fragment takes focus on resume
        final FragmentManager fm = getSupportFragmentManager();
        // Giving the main container focus keeps key handling on it while the debug logs overlay is
        // present.
        Fragment dataLogsFragment = fm.findFragmentByTag(DataXYDebugLogsFragment.class.getName());
        if (dataLogsFragment != null) {
            View container = findViewById(R.id.main_content_container);
            container.requestFocus();
        }

        // Resume in-app update process
        InAppUpdateHelper.resumeUpdate();
    }

    @Override
    public void onPause() {
        // Location updates pause with the activity and resume in onResume. The shared routes data
        // is cleared only when the activity is finishing, so ordinary backgrounding keeps it.
        LocationUtil.pauseLocation();
        if (isFinishing()) {
            RoutesDataHolder.INSTANCE.clear();
        }
        if (splashScreenIsVisible()) {
            splashHelper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Page fragments are told before the handler and listener cleanup that follows.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof CalvevelBasePageFragment) {
                ((CalvevelBasePageFragment) f).notifyActivityDestroying();
            }
        }
        // Cancels the deep link timeout and location listener so neither can resolve a link on a
        // destroyed activity.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        if (deepLinkLocationListener != null) {
            CalvevelLocationManager.getInstance().removeOnMyLocationListener(deepLinkLocationListener);
            deepLinkLocationListener = null;
        }

        // After this, callbacks that arrive late find currentPage null; the guarded ones return
        // early.
        currentPage = null;
        pageStack.clear();
        if (splashHelper != null) {
            splashHelper.onDestroy();
            splashHelper = null;
        }
        // The spinner is dismissed before its reference is dropped. The external location services
        // initialised at the start of onCreate are released here.
        hideLoadingSpinner();
        progressDialog = null;

        CalvevelLocationServices.releaseExternalLocationServices();

        // Clean in-app update references
        InAppUpdateHelper.unRegisterFlexibleListener();

        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void onWelcomeMessageDisplayed() {
        splashHelper.hideSplashScreen(findViewById(R.id.main_content_container));
    }

    @Override
    public void onWelcomeMessageFinished() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(WelcomeMessageFragment.class.getName());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        DidomiHelper.INSTANCE.setupUI(this);
    }

    // RequestBackgroundListener methods
    @Override
    public void onRequestBackgroundDisplayed() {
        splashHelper.hideSplashScreen(findViewById(R.id.main_content_container));
    }

    @Override
    public void onRequestBackgroundFinished() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RequestBackgroundPermissionFragment.class.getName());
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        DidomiHelper.INSTANCE.setupUI(this);
    }

    // SplashHelper.SplashListener
    @Override
    public void onSplashTimeOut() {
        hideSplashScreenIfNeeded();
    }

    /**
     * Android calls this after onStart and before onPostCreate, so the restored splash flag is in
     * place when onPostCreate decides whether to show the splash.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        fromDeepLink = savedInstanceState.getBoolean(IS_FROM_DEEP_LINK_KEY);
        splashScreenDisplayed = savedInstanceState.getBoolean(SPLASH_SCREEN_SHOWING_KEY);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Bundle that will contain flatten maps
        Bundle fileBundle = new Bundle();

        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_DEEP_LINK_URL_KEY, currentDeepLinkUrl);
        outState.putBoolean(DISPLAY_FULL_SCREEN_KEY, fullScreen);
        outState.putBoolean(SPLASH_SCREEN_SHOWING_KEY, splashScreenDisplayed);
        outState.putBoolean(CHECK_WELCOME_MESSAGE_KEY, welcomeMessageNeeded);
        outState.putBoolean(CHECK_REQUEST_BACKGROUND_KEY, requestBackgroundNeeded);
        outState.putBoolean(IS_FROM_DEEP_LINK_KEY, fromDeepLink);
        outState.putBoolean(DRAWER_OPENED_KEY, drawerLayout.isDrawerOpen(GravityCompat.START));

        RoutesDataHolderHelper.INSTANCE.saveStateToBundle(this, fileBundle);

        ArrayList<Integer> pageOrdinals = new ArrayList<>();
        ArrayList<String> cacheNames = new ArrayList<>();
        // Each page bundle is stored twice: inside fileBundle under its index, and as its own
        // cache entry keyed by the page key. onCreate reads only the separate entries, through the
        // names list. For example, [HOME, CARD] yields the bundles "0" and "1", cacheNames [n0,
        // n1] and ordinals [HOME, CARD].
        for (int i = 0 ; i < pageStack.size(); i++) {
            CalvevelBasePageManager page = pageStack.get(i);

            Bundle pageBundle = new Bundle();
            page.onSaveInstanceState(pageBundle);
            String cachedKey = page.getPageKey();

            fileBundle.putBundle(Integer.toString(i), pageBundle);
            // save individual page bundle to cache file
            String cacheKey = StateCacheHelper.INSTANCE.saveStateBundle(this, cachedKey, pageBundle);

            pageOrdinals.add(page.getPage().ordinal());
            cacheNames.add(cacheKey);

        }

        fileBundle.putStringArrayList(PAGE_CACHED_STATE_KEY, cacheNames);
        fileBundle.putIntegerArrayList(PAGE_ORDINAL_KEY, pageOrdinals);

        String cacheKey = StateCacheHelper.INSTANCE.saveStateBundle(this, TAG, fileBundle);
        outState.putString(NAME_CACHE_KEY, cacheKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling is posted through the map fragment's view, so it runs after the map view
        // processes its queue rather than inside this callback.
        mapFragment.postToMapView(() -> {
            // After the location settings screen, the welcome fragment is told, the permission
            // result runs, and tracking is enabled only if the user accepted (RESULT_OK).
            if (requestCode == LocationUtil.LOCATION_SETTINGS_REQUEST_CODE) {
                WelcomeMessageFragment welcomeMessageFragment = (WelcomeMessageFragment) getWelcomeMessageFragment();
                if (welcomeMessageFragment != null && welcomeMessageFragment.isAdded()) {
                    welcomeMessageFragment.onMyLocationAvailableResult();
                }
                onLocationPermissionResult(resultCode, requestCode);
                setTrackingEnabled(resultCode == RESULT_OK);
            } else if (requestCode == RequestCodeUtils.PANORAMIC_REQUEST_CODE && data != null) {
                // Panoramic returns an itinerary holder. From the POI-on-route page it unwinds to
                // a multipath page rebuilt with that holder; from anywhere else it pushes a new
                // multipath page.
                ItineraryFormDataHolder holder = data.getParcelableExtra(PanoramicActivity.SEARCH_HOLDER);
                if (currentPage.isPoiOnRoutePage()) {
                    backToMultiPath(holder);
                } else {
                    openMultiPath(holder);
                }
            } else if (requestCode == RequestCodeUtils.IN_APP_UPDATE_IMMEDIATE_REQUEST_CODE && resultCode != RESULT_OK) {
                InAppUpdateHelper.manageInAppUpdate(this);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        // Only real orientation changes are handled; the work waits for the next global layout so
        // pages act on the resized views.
        if (orientation != newOrientation) {
            Fragment f = mapFragment;
            if (f != null) {
                final View v = f.getView();
                if (v != null) {
                    ViewTreeObserver observer = v.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so each orientation change runs
                            // this block once.
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (currentPage != null) {
                                currentPage.onOrientationChanged();
                            }
                            Fragment f = getWelcomeMessageFragment();
                            if (f != null) {
                                ((WelcomeMessageFragment) f).onOrientationChanged(newOrientation);
                            }
                            // Turning to landscape while the map options are visible switches to
                            // the full-screen map with animation.
                            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE
                                    && mapFragment.areMapOptionsVisible()) {
                                displayFullScreen(true, true);
                            }
                        }
                    });
                }
            }
            orientation = newOrientation;
        }
    }

    @Override
    public void onLocationPermissionResult(int resultCode, int requestCode) {
        LocationUtil.resumeLocation(this);
        CalvevelLocationManager.OnLocationRequestCallback requestCallback = null;

        if (requestCode == PermissionHelper.LOCATION_REQUEST_CODE) {
            final WelcomeMessageFragment f = (WelcomeMessageFragment) getWelcomeMessageFragment();
            if (f != null && f.isAdded()) {
                requestCallback = (hasLatLng) -> {
                    if (f != null && f.isAdded()) {
                        f.onMyLocationAvailableResult();
                    }
                };
            }
        } else if (requestCode == PermissionHelper.BACKGROUND_LOCATION_REQUEST_CODE) {
            // The background-location branch records an onboarding statistic only when the
            // permission is actually granted.
            if (PermissionHelper.checkForBackgroundLocationPermission(this)) {
                new StatsBuilder().sendOnboardingStat(StatsBuilder.ACCEPT_BKG);
            }

            final RequestBackgroundPermissionFragment f = (RequestBackgroundPermissionFragment) getRequestBackgroundFragment();
            if (f != null && f.isAdded()) {
                requestCallback = (hasLatLng) -> {
                    if (f != null && f.isAdded()) {
                        f.onMyLocationAvailableResult();
                    }
                };
            }
        }

        // The page is read once into a local; with no page the result is not forwarded.
        CalvevelBasePageManager page = currentPage;
        if (page != null) {
            page.onLocationPermissionResult(resultCode, requestCallback);
        }
    }

    private void setupLateralDrawer(final FragmentTransaction fragmentTransaction, @Nullable final Bundle savedInstanceState) {
        // wait for global layout before setting the drawer width
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screenAbsoluteWidth = ScreenSizeUtil.getScreenAbsoluteWidth(CoreActivity.this);
                if (screenAbsoluteWidth > 0) {
                    View lateralMenu = findViewById(R.id.core_drawer_container);
                    ViewGroup.LayoutParams layoutParams = lateralMenu.getLayoutParams();
                    layoutParams.width = (int) (screenAbsoluteWidth * 0.90);
                    lateralMenu.setLayoutParams(layoutParams);
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the existing menu fragment is reused by tag; only a new one is added to
        // the shared transaction.
        lateralMenu = (LateralMenuFragment) fm.findFragmentByTag(LateralMenuFragment.class.getName());
        if (lateralMenu == null) {
            lateralMenu = LateralMenuFragment.newInstance();
            fragmentTransaction.add(R.id.core_drawer_container, lateralMenu, LateralMenuFragment.class.getName());
        }
        // The lock mode depends on currentPage, which onCreate has already set.
        updateDrawerLockMode();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            private boolean slideStarted = false;

            @Override
            public void onDrawerSlide(@NonNull View container, float progress) {
                // slideStarted limits notifyIsDisplayed to once per opening gesture;
                // onDrawerClosed resets it.
                if (!slideStarted) {
                    lateralMenu.notifyIsDisplayed(container.getContext());
                    slideStarted = true;
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawer) {
                // The page hears about the drawer before the menu is marked open and the status
                // bar turns opaque.
                currentPage.onDrawerOpened();
                lateralMenu.notifyIsOpened(true);
                lateralMenu.notifyIsCompletelyDisplayed();
                ThemeUtil.opaqueStatusBar(CoreActivity.this);
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                // On close the page is told it is displayed again, and the statistics context
                // returns to the lateral menu's current one, as closeDrawerIfNeeded also does.
                ThemeUtil.transparentStatusBar(CoreActivity.this);
                slideStarted = false;
                currentPage.onDrawerClosed();
                currentPage.notifyIsDisplayed();
                lateralMenu.notifyIsOpened(false);
                StatsWrapper statsWrapper = StatsWrapper.INSTANCE;
                statsWrapper.backToStatPageContext(
                        statsWrapper.getStatsContext(lateralMenu.getCurrentStatContext())
                );
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // restore lateral menu if needed
        if (savedInstanceState != null) {
            // A drawer that was open when the state was saved is reopened and marked fully
            // displayed.
            boolean isOpened = savedInstanceState.getBoolean(DRAWER_OPENED_KEY, false);
            if (isOpened) {
                openMenu();
                lateralMenu.notifyIsCompletelyDisplayedOnResume();
            }
        }
    }

    private void addMapFragment(final FragmentTransaction fragmentTransaction, @Nullable Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // The map fragment is created only once. After recreation it is found by tag, and a new
        // fragment receives the saved state bundle.
        if (mapFragment == null) {
            mapFragment = (MapFragment) fm.findFragmentByTag(MapFragment.class.getName());
            if (mapFragment == null) {
                mapFragment = MapFragment.newInstance(savedInstanceState);
                fragmentTransaction.add(R.id.core_map_container, mapFragment, MapFragment.class.getName());
            }
        }

    }

    private void runCategorySearch(@NonNull String categoryId, @Nullable CalvevelCategoryMenu.SearchType type, @Nullable String label, boolean displayed) {
        // Acts only on the home page. It clears fromDeepLink so back no longer finishes the
        // activity early, starts the search and dismisses the splash without the onboarding check.
        if (currentPage.isHomePage()) {
            fromDeepLink = false;
            ((HomeManager) currentPage).startCategorySearch(categoryId, type, label, displayed);
            dismissSplash(false, false);
        }
    }

    private void navigateBack(boolean fromBack) {
        // Header-driven and system back differ only in fromBack, which enables the deep-link
        // finish shortcut.
        handleBackNavigation(fromBack, null);
    }

    private void handleBackNavigation(boolean fromBack, TransverseDataHolder transverseDataHolder) {
        // The checks run in order and stop at the first one that consumes the back press: overlays
        // first, then the drawer, then the page itself, and finally the page stack.
        Logger.i("manage back : " + fromBack);
        // Back is ignored while UI interaction is disabled, as it is during an animated
        // full-screen transition.
        if (!UiInteractionInterceptor.isUiInteractionEnabled()) {
            return;
        }

        // just quit if back is pressed and we arrived on home page via a deeplink
        if (fromDeepLink && fromBack && pageStack.size() == 2 && currentPage.allowFinishOnBackFree()) {
            finish();
            return;
        }

        // Clearing the remembered URL lets the same link be opened again later.
        currentDeepLinkUrl = null;
        if (dismissDataXYLogsFragment()) {
            return;
        }
        if (handleWebViewBack()) {
            return;
        }
        if (dismissFavoritesFragment()) {
            return;
        }

        if (currentPage == null) {
            return;
        }

        // Pages drawn above the drawer handle back first; for the others, an open drawer is closed
        // first.
        if (!currentPage.isAboveDrawer() && closeDrawerIfNeeded()) {
            return;
        }

        // The page consumed back internally; the drawer lock is recomputed because the page's
        // drawer setting can change.
        if (currentPage.handleBackPressed()) {
            updateDrawerLockMode();
            return;
        }

        if (currentPage.isHomePage()) {
            //Will teardown activity apps instance
            super.onBackPressed();
            return;
        }

        if (isGpsPageBelow()) {
            backToGps(true);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The leaving page is popped and the new top is read. currentPage still refers to the
        // leaving page, which supplies its back data and drawer need and clears its fragments.
        pageStack.pop();
        CalvevelBasePageManager nextPage = pageStack.peek();

        if (transverseDataHolder == null) {
            transverseDataHolder = currentPage.getBackData();
        }
        // Read before prepareClear: a page shown over an open drawer reopens the drawer once the
        // previous page is displayed.
        boolean openDrawer = currentPage.isDrawerNeeded();
        currentPage.prepareClear(fragmentTransaction, true);

        currentPage = nextPage;
        if (nextPage == null) {
            currentPage = new HomeManager(this);
            pageStack.push(currentPage);
        }
        Logger.d("backing to " + currentPage.getPage().name());

        // For tag pages, the statistics context is rewound to one of the states the destination
        // allows.
        if (currentPage.isTagPage()) {
            StatsWrapper.INSTANCE.backStatContextUntilIsOneOf(currentPage.getPage().mPossiblePages);
        }

        // Reaching home ends the deep-link session and restores the status bar.
        if (currentPage.isHomePage()) {
            fromDeepLink = false;
            updateStatusBar();
        }

        updateDrawerLockMode();

        // The transition has no animation. The destination decides whether routes data survives,
        // and the commit happens before the drawer is reopened.
        fragmentTransaction.setCustomAnimations(0, 0);
        currentPage.prepareDisplay(
                fragmentTransaction, transverseDataHolder);
        clearRoutesDataIfAllowed();
        fragmentTransaction.commitAllowingStateLoss();

        if (openDrawer) {
            openMenu();
        }
    }

    private void navigateToPage(CalvevelBasePageManager.PAGE page, @Nullable final TransverseDataHolder data) {
        if (isFinishing()) {
            return;
        }
        CalvevelBasePageManager pageManager = currentPage;
        // Pops until the wanted page has been popped, then pushes it back. For example, [Home, MP,
        // Card] going to MULTIPATH pops Card and MP and gives [Home, MP]. If no page matches, the
        // loop stops once the stack is empty and the bottom page is pushed back.
        while (!pageStack.isEmpty() && pageManager.getPage() != page) {
            if (pageManager.isTagPage()) {
                StatsWrapper.INSTANCE.backStatContextUntilIsOneOf(page.mPossiblePages);
            }

            pageManager = pageStack.pop();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Clears the fragments of the page that was on screen, which is no longer in the stack at
        // this point.
        currentPage.prepareClear(fragmentTransaction, true);

        currentPage = pageManager;
        pageStack.add(pageManager);

        fragmentTransaction.setCustomAnimations(0, 0);
        clearRoutesDataIfAllowed();
        currentPage.prepareDisplay(fragmentTransaction, data);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void displayPage(CalvevelBasePageManager nextPage) {
        displayPageWithClear(nextPage, false);
    }

    private void displayPageWithClear(CalvevelBasePageManager nextPage, boolean clearCurrent) {
        // The old page clears its fragments, fully when clearCurrent is set, and the new page is
        // displayed in the same unanimated transaction. Crash-reporting context is then updated
        // from the new page.
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        currentPage.prepareClear(fragmentTransaction, clearCurrent);

        fragmentTransaction.setCustomAnimations(0, 0);
        currentPage = nextPage;
        clearRoutesDataIfAllowed();
        currentPage.prepareDisplay(fragmentTransaction, null);

        CalvevelAppCenterManager.updateContextData(this, getCrashDescriptionListener());

        // With clearCurrent the new page replaces the old entry: [Home, MP] becomes [Home, GPS].
        // Without it the new page is stacked: [Home, MP, GPS].
        if (clearCurrent && !pageStack.isEmpty()) {
            pageStack.pop(); //do not call currentPage.onDestroy() here!!
        }
        pageStack.push(currentPage);
        Logger.i("displaying : " + currentPage.getPage().name());
        updateDrawerLockMode();
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDebugDataXYClicked() {
        displayDataXYLogs();
    }

    @Override
    public void onDebugMenuClicked(boolean statsEnabled) {
        openDebugMenuIfAllowed();
    }

    @Override
    public void onHeaderPhonePressed(String number) {
        // Dials through a tel: URI; test builds skip the call.
        if (!CalvevelAppBuildUtil.isForTest()) {
            IntentUtils.call(this, "tel:" + number);
        }
    }

    @Override
    public boolean openUrl(String url) {
        // A null URL returns false without launching anything; otherwise the result of IntentUtils
        // is returned.
        return (url != null && IntentUtils.openExternalUrl(this, url));
    }

    @Override
    public void openUrlInternally(@NotNull String url) {
        FragmentManager fm = getSupportFragmentManager();
        // The class-name tag is the one handleWebViewBack looks up, so back reaches this web view
        // first.
        final Fragment fragment = WebViewFragment.newInstance(url, 0, false);
        fragment.setRetainInstance(false);
        fm.beginTransaction().add(R.id.main_content_container, fragment, WebViewFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onHeaderBackPressed() {
        navigateBack(false);
    }

    @Override
    public void onHeaderDisplayed() {
        onHeaderDisplayed(false);
    }

    @Override
    public void onHeaderDisplayed(boolean forUnitTest) {
    }

    @Override
    public void onHeaderDismissed() {
        onHeaderDismissed(false);
    }

    @Override
    public void onHeaderDismissed(boolean forUnitTest) {
    }

    @Override
    public void onSearchEngineDisplayed() {
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A push parameter found on the intent returned by getIntent ends handling here, and no
        // link parsing happens.
        if (extractPushParameter(getIntent()))
            return;

        // A link from a new intent is dispatched immediately, without the location wait that
        // launch links go through.
        parseDeepLinkFromIntent(intent);
        if (deepLink != null) {
            fromDeepLink = deepLink != null;
            handlePendingDeepLink();
        }
    }

    @Override
    public void onDisplayPoiByUuidFailure() {
        // reset deep link
        fromDeepLink = false;
    }

    @Override
    public void onDisplayTrafficRequested() {
        // reset deep link
        fromDeepLink = false;
        mapFragment.displayMapTraffic();
    }

    @Override
    public void onDisconnectUserAccount() {
        if (lateralMenu != null) {
            lateralMenu.onAccountLoggedOut();
        }
        LiveMenuRequestManager.Companion.clearCache();
    }

    @Override
    public void addressFavoriteNotFound(CalvevelFavoriteType type) {
        // Loading stops first. HOME and WORK show a not-found dialog and then open the favorite
        // editor for that type; OTHER, HOME_PAGE and UNKNOWN return without doing anything more.
        cancelDeepLinkLoading();
        switch (type) {
            case HOME:
                new CalvevelDialog.CalvevelDialogBuilder(this)
                        .title(R.string.account_favorite_home_not_found_title)
                        .message(R.string.account_favorite_not_found_description)
                        .positiveButtonWithOk()
                        .build().show();
                break;
            case WORK:
                new CalvevelDialog.CalvevelDialogBuilder(this)
                        .title(R.string.account_favorite_work_not_found_title)
                        .message(R.string.account_favorite_not_found_description)
                        .positiveButtonWithOk()
                        .build().show();
                break;
            case OTHER:
            case HOME_PAGE:
            case UNKNOWN:
                return;
            default:
                break;
        }

        openEditFavorite(null, type, null);
    }

    @Override
    public void applyMapCenter(@NonNull LatLng latLng, double zoom, @Nullable Runnable endRunnable) {
        // Tracking is turned off and the home page's pending re-centre on its saved box is dropped,
        // so the new center is pulled back neither to the user nor to the earlier area. Home stores
        // the resulting map data after the move.
        mapFragment.setTracking(false);
        if (currentPage != null && currentPage.isHomePage()) {
            ((HomeManager) currentPage).savedBoundingBox = null;
        }
        mapFragment.setCenterAndZoom(latLng, zoom, () -> {
            if (currentPage != null && currentPage.isHomePage()) {
                ((HomeManager) currentPage).setMapData(mapFragment.getBoundingBox(), mapFragment.getCenter(), mapFragment.getZoom());
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
        });
    }

    @Override
    public void displayLocationByQueryHolder(MapData mapData, OnRequestSuccessHolder holder) {
        backToHome(new TransverseDataHolder(mapData, holder));
    }

    @Override
    public CalvevelBasePageFragmentListener getListener(Class<? extends CalvevelBasePageFragmentListener> listenerClass) {
        // Returns the current page only if its class implements the requested listener type, and
        // null otherwise.
        if (listenerClass.isAssignableFrom(currentPage.getClass())) {
            return currentPage;
        }
        return null;
    }

    @Override
    public void onPoiSelected(@NonNull CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder) {
        // The navigation view model gets the new destination only when a transport mode is already
        // known.
        if (navigationViewModel.getCurrentTransportMode().getValue() != null) {
            navigationViewModel.update(
                    new Waypoint(LatLngUtils.toNativeLatLng(calvevelGPSRouteParamsHolder.getArrival()),
                            navigationViewModel.getCurrentTransportMode().getValue(), ""),
                    calvevelGPSRouteParamsHolder.getTransportRequestDump(),
                    calvevelGPSRouteParamsHolder.getRouteRequestDump());
        }
        // The GPS page replaces the current page unless guidance is already on screen.
        if (!currentPage.isGPS()) {
            displayPageWithClear(new GPSManager(this, calvevelGPSRouteParamsHolder), true);
        }
    }

    @Override
    public void onUserConnected(boolean fromOnboardingAccountCreation) {
        // Only an account created during onboarding resets the deep-link state and refreshes the
        // menu; the home page is notified in either case.
        if (fromOnboardingAccountCreation) {
            // reset deep link
            fromDeepLink = false;
            lateralMenu.onUserConnected(false);
        }
        if (currentPage.getPage() == CalvevelBasePageManager.PAGE.HOME) {
            ((HomeManager) currentPage).onUserConnected();
        }
    }

    @Override
    public void onUserSignIn() {
        // Closes the drawer, then notifies home with no token when home is current.
        closeDrawerIfNeeded();
        if (currentPage.getPage() == CalvevelBasePageManager.PAGE.HOME) {
            ((HomeManager) currentPage).onSignInSuccess(null);
        }
    }

    @Override
    public void onLateralMenuClosePressed() {
        closeDrawerIfNeeded();
    }

    @Override
    public void onHelpClicked(boolean fromFooter) {
        new StatsBuilder().sendClickStat(R.id.clic_footer_help);
        CalvevelInfoUtil.displayContact(this, fromFooter);
    }

    @Override
    public void onInfoClicked(boolean fromFooter) {
        new StatsBuilder().sendClickStat(R.id.clic_footer_infos);
        CalvevelInfoUtil.displayInfo(this, fromFooter);
    }

    @Override
    public void onOpinionClicked(boolean isFromRight) {
        new StatsBuilder().sendClickStat(R.id.clic_footer_opinion);
        FragmentManager fm = getSupportFragmentManager();
        // The web view opens the page's opinion URL and slides in from the right or from the
        // bottom, depending on where the user came from.
        final Fragment fragment = WebViewFragment.newInstance(currentPage.getOpinionUrl(), R.id.green_screen_footer_opinion, true);
        fragment.setRetainInstance(false);

        FragmentTransaction tx = fm.beginTransaction();
        if (isFromRight) {
            tx.setCustomAnimations(R.anim.cui_enter_from_right, 0);
        } else {
            tx.setCustomAnimations(R.anim.cui_enter_from_bottom_quick, 0);
        }

        tx.add(R.id.main_content_container, fragment, WebViewFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void onMyLocationSelected(boolean showGPSNotEnabled, boolean statsEnabled) {
        currentPage.onMapButtonClicked();
        if (statsEnabled) {
            // Itinerary pages (multipath and route detail) send their own statistic id.
            boolean isMultiPath = currentPage.isMultiPathPage() || currentPage.isRouteDetailsPage();
            int idStat = isMultiPath ? R.id.my_location_iti : R.id.my_location;
            new StatsBuilder().sendClickStat(idStat);
        }
    }

    @Override
    public void onNewAlertCreated() {
        // Read before going home: if the page needed the drawer, the drawer is reopened over home.
        boolean wasOpened = currentPage.isDrawerNeeded();
        backToHome(false);
        if (wasOpened) {
            openMenu();
        }
    }

    @Override
    public void onMapControllerReady() {
        // The page sees the controller first; onMapRenderingReady then runs the shared ready path.
        currentPage.onMapControllerReady();
        onMapRenderingReady();
    }

    @Override
    public void onMapRenderingReady() {
        // runOnUiThread runs inline on the main thread and posts otherwise. The ready path marks
        // the first render pending so onStartupDisplayed, reached through resumeMapTracking, hides
        // the splash.
        runOnUiThread(() -> {
            mapFragment.updateLogoLocation(true, true);

            if (currentPage != null && !isFinishing()) {
                currentPage.onMapReady(mapFragment);
                mapRenderedPending = true;
                resumeMapTracking();
            }
        });

    }

    @Override
    public void onMapRenderingTimeout() {
        // Only onboarding fragments that are visible show the timeout state.
        runOnUiThread(() -> {
            WelcomeMessageFragment wmf = (WelcomeMessageFragment) getWelcomeMessageFragment();
            if (wmf != null && wmf.isVisible() && !isFinishing()) {
                wmf.displayLoadingTimeout();
            }

            RequestBackgroundPermissionFragment rbpf = (RequestBackgroundPermissionFragment) getRequestBackgroundFragment();
            if (rbpf != null && rbpf.isVisible() && !isFinishing()) {
                rbpf.displayLoadingTimeout();
            }
        });
    }

    @Override
    public void onTrafficModeClicked(boolean statsEnabled) {
        currentPage.onMapButtonClicked();
        // The traffic toggle is also reported to PushInAppManager.
        PushInAppManager.getInstance(this).onTrafficModeChanged(statsEnabled);
    }

    @Override
    public void onTransportsClicked(boolean statsEnabled) {
        currentPage.onMapButtonClicked();
    }

    @Override
    public void onBikePathClicked(boolean statsEnabled) {
        currentPage.onMapButtonClicked();
    }

    @Override
    public void onSatelliteClicked(boolean statsEnabled) {
        currentPage.onMapButtonClicked();
    }

    @Override
    public void onRetryLoad() {
        if (mapFragment != null) {
            mapFragment.reInitMapController();
        }
    }

    @Override
    public LocationsMapManager getLocationsMapManager() {
        // Stays null until the map is ready; callers must handle a null result.
        if (locationsMapManager == null && mapFragment != null && mapFragment.isMapReady()) {
            locationsMapManager = new LocationsMapManager(mapFragment);
        }
        return locationsMapManager;
    }

    @Override
    public MapFragment getMapFragment() {
        // Falls back to a tag lookup when the field is not yet set, for example before
        // addMapFragment has run.
        if (mapFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            mapFragment = (MapFragment) fm.findFragmentByTag(MapFragment.class.getName());
        }
        return mapFragment;
    }

    @Override
    public @NonNull
    CalvevelMapFragment getCalvevelMapFragment() {
        return getMapFragment().getInternalMapFragment();
    }

    @Override
    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void refreshDrawer() {
        updateDrawerLockMode();
    }

    @Override
    public void openMyAlerting(boolean update, boolean forLiveInformations) {
        displayPage(new MyAlertingManager(this, update, forLiveInformations));
    }

    @Override
    public void openFavoriteList() {
        displayPage(new MyFavoritesManager(this));
    }

    @Override
    public void openPersonalizedPreferences() {
        displayPage(new PersonalizedHomeManager(this));
    }

    @Override
    public void openPrepareAccountPreferences() {
        displayPage(new PrepareAccountPreferencesManager(this));
    }

    @Override
    public void removePreviousPage() {
        // Removes the entry just below the top and keeps the top: [Home, Favs, Card] becomes
        // [Home, Card]. It needs at least two pages.
        pageStack.removeElementAt(pageStack.size() - 2);
    }

    @Override
    public void showLoadingSpinner() {
        showLoadingSpinner(null);
    }

    @Override
    public void showLoadingSpinner(final DialogInterface.OnCancelListener listener) {
        // The dialog is built once and reused. A listener passed while it is already showing is
        // not applied.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper.Builder().build(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show(listener);
        }
    }

    @Override
    public void hideLoadingSpinner() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void displayConnectionError() {
        // With a connection the error is reported as unknown; without one, the no-network message
        // is shown.
        if (ConnectivityUtil.INSTANCE.isConnected(this)) {
            CalvevelToast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
        } else {
            CalvevelToast.makeText(this, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View getHeaderContainer() {
        return findViewById(R.id.core_header_container);
    }

    @Override
    public View getHeaderShadow() {
        return findViewById(R.id.core_header_shadow);
    }

    @Override
    public View getFooterContainer() {
        return findViewById(R.id.core_footer_container);
    }

    @Override
    public CrashDescriptionUtils.CrashDescriptionListener getCrashDescriptionListener() {
        // Null when no page is current.
        return currentPage == null ? null : currentPage.getCrashDescriptionListener();
    }

    @Override
    public View getContentContainer() {
        return findViewById(R.id.core_content_container);
    }

    @Override
    public void setTracking() {
        mapFragment.setTracking(true);
    }

    @Override
    public void setTrackingWithoutTrack() {
        mapFragment.enableHasRequestedTrackingWithoutTrack();
    }

    @Override
    public boolean isTracking() {
        MapFragment mapFragment = getMapFragment();
        return (mapFragment != null) && mapFragment.isTracking(false);
    }

    /**
     * Like the page's own start-up tracking, the map's first-render tracking waits while a deep link
     * or push is loading: its centring could end after the link moved the map and pull it back.
     */
    @Override
    public boolean canApplyTracking() {
        return (currentPage instanceof HomeManager) && !(((HomeManager) currentPage).hasSearch()) && !isLoadingDeepLinkOrPush();
    }

    @Override
    public void search(@Nullable String tag) {
        // Acts only on the home page. The callback sets fromDeepLink to whether the search found a
        // result, then dismisses the splash without the onboarding check.
        if (currentPage.isHomePage()) {
            ((HomeManager) currentPage).submitSearch(tag, found -> {
                fromDeepLink = found;
                dismissSplash(false, false);
            });
        }
    }

    @Override
    public void searchText(MapData mapData, String query, SuggestionOrigin origin, @Nullable PoiOnRouteDataHolder poiOnRouteDataHolder, boolean openGpsAlerting) {
        // With a route, the search runs along it on a POI-on-route page that replaces the previous
        // page; without a route, home shows the query.
        if (RoutesDataHolder.INSTANCE.hasRoute() || (poiOnRouteDataHolder != null && poiOnRouteDataHolder.hasRoute())) {
            SearchBuilder searchBuilder = SearchManager.newBuilder(mapData, true).withQuery(query, false, GetLocationByQueryRequest.PLACES);
            displayPage(new PoiOnRouteManager(this, searchBuilder, poiOnRouteDataHolder, openGpsAlerting));
            removePreviousPage();
        } else {
            backToHome(new TransverseDataHolder(mapData, query, origin));
        }
    }

    @Override
    public void searchCategory(MapData mapData, CalvevelCategoryMenu category) {
        searchCategory(mapData, category, null, false, true);
    }

    @Override
    public void searchCategoryFromGPS(MapData mapData, CalvevelCategoryMenu category, PoiOnRouteDataHolder poiOnRouteDataHolder, boolean remove, boolean checkRubric) {
        searchCategory(mapData, category, poiOnRouteDataHolder, remove, false);
    }

    @Override
    public void searchCategory(MapData mapData, CalvevelCategoryMenu category, @Nullable PoiOnRouteDataHolder poiOnRouteDataHolder, boolean remove, boolean openGpsAlerting) {
        // With a route, the category search runs along it, using the holder's polyline when
        // present; remove also drops the previous page. Without a route, home shows the category.
        if (RoutesDataHolder.INSTANCE.hasRoute() || (poiOnRouteDataHolder != null && poiOnRouteDataHolder.hasRoute())) {
            SearchBuilder searchBuilder = SearchManager.newBuilder(mapData, true).withCategory(category);
            if (poiOnRouteDataHolder != null && poiOnRouteDataHolder.getPolyline() != null) {
                searchBuilder.withPolyline(poiOnRouteDataHolder.getPolyline());
            }
            displayPageWithClear(new PoiOnRouteManager(this, searchBuilder, poiOnRouteDataHolder, openGpsAlerting), false);
            if (remove) {
                removePreviousPage();
            }
        } else {
            openCategory(mapData, category);
        }
    }

    @Override
    public void openCategory(MapData mapData, CalvevelCategoryMenu category) {
        backToHome(new TransverseDataHolder(mapData, category));
    }

    @Override
    public void setHeaderShadowVisibility(boolean visible, boolean forced) {
        if (headerShadowHelper == null) {
            // The fade helper is created lazily on the header shadow view.
            headerShadowHelper = new FadeAnimationHelper(findViewById(R.id.core_header_shadow));
        }
        headerShadowHelper.setViewVisibleWithAnimation(visible, forced);
    }

    @Override
    public AuthViewModel getAuthViewModel() {
        return authViewModel;
    }

    @Override
    public void updateMultipath(SearchHolder searchHolder, boolean keepFocus) {
        if (isFinishing()) {
            return;
        }

        // remove stack to be sure that we will update last multipath page
        while (!pageStack.peek().isMultiPathPage()) {
            pageStack.pop();
        }
        CalvevelBasePageManager lastMultiPath = (MultiPathManager) pageStack.peek();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        currentPage.prepareClear(fragmentTransaction, true);
        currentPage = lastMultiPath;
        fragmentTransaction.setCustomAnimations(0, 0);
        lastMultiPath.prepareDisplay(fragmentTransaction, new TransverseDataHolder(searchHolder, keepFocus));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void performBack() {
        navigateBack(false);
    }

    @Override
    public void backFromGps() {
        // Guidance stops and the system UI returns. At arrival, home is shown and the map animates
        // to the current position; otherwise the stack unwinds to the multipath page.
        showSystemUi();
        navigationViewModel.stop();

        boolean isArrival = GPSManager.Companion.isArrival(navigationViewModel.getTripProgress().getValue());
        if (isArrival) {
            TransverseDataHolder animateToCurrentPosition = TransverseDataHolder.backToHomeFromGps();
            backToHome(animateToCurrentPosition);
        } else {
            backToMultiPath();
        }
    }

    @Override
    public void backToGps(boolean animateCamera) {
        backToGps(TransverseDataHolder.backToGps(animateCamera));
    }

    @Override
    public void backToGps(@Nullable final TransverseDataHolder data) {
        if (isFinishing()) {
            return;
        }
        // Unwinds the stack to the GPS page, as navigateToPage describes.
        navigateToPage(CalvevelBasePageManager.PAGE.GPS, data);
    }

    @Override
    public void backToHome(boolean animateCamera) {
        backToHome(TransverseDataHolder.backToHome(animateCamera));
    }

    @Override
    public void backToHome(@Nullable final TransverseDataHolder transverseDataHolder) {
        if (isFinishing()) {
            return;
        }
        // Assume Home is first page in stack
        HomeManager homeManager;
        // The bottom page is reused when it is home; otherwise a new HomeManager replaces it. The
        // stack becomes just that page, the statistics context and map overlays are cleared, and
        // routes data is dropped.
        final CalvevelBasePageManager firstPage = pageStack.firstElement();
        if (firstPage.getPage() == CalvevelBasePageManager.PAGE.HOME) {
            homeManager = (HomeManager) firstPage;
        } else {
            homeManager = new HomeManager(this);
        }

        StatsWrapper.INSTANCE.clearStatContext();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        currentPage.prepareClear(fragmentTransaction, true);

        pageStack.clear();
        pageStack.add(homeManager);

        currentPage = homeManager;
        fragmentTransaction.setCustomAnimations(0, 0);
        if (locationsMapManager != null) {
            locationsMapManager.clearMarkers();
            locationsMapManager.clearRoute();
        }
        RoutesDataHolder.INSTANCE.clear();
        homeManager.prepareDisplay(fragmentTransaction, transverseDataHolder);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void backToMultiPath() {
        navigateToPage(CalvevelBasePageManager.PAGE.MULTIPATH, null);
    }

    @Override
    public void backToMultiPath(ItineraryFormDataHolder holder) {
        if (isFinishing()) {
            return;
        }
        CalvevelBasePageManager lastMultiPath;
        // Pops until a multipath page has been removed too, or only one entry is left. For
        // example, [Home, MP, POI] becomes [Home]; openMultiPath then pushes a new multipath page,
        // giving [Home, MP'], while the popped page clears its fragments.
        do {
            lastMultiPath = pageStack.pop();
        } while (pageStack.size() > 0 && !lastMultiPath.isMultiPathPage());

        if (locationsMapManager != null) {
            locationsMapManager.clearMarkers();
            locationsMapManager.clearRoute();
        }
        RoutesDataHolder.INSTANCE.clear();

        openMultiPath(holder);
    }

    @Override
    public void displayFooterShadow(boolean displayShadow) {
        findViewById(R.id.core_footer_shadow).setVisibility(displayShadow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayFullScreen(boolean displayMap, boolean animate) {
        displayFullScreen(displayMap, true, animate);
    }

    @Override
    public void onFavoriteChanged(Favorite favorite) {
        if (isFinishing()) {
            return;
        }
        // Any open favorites editor closes before the page is told about the change.
        dismissFavoritesFragment();
        currentPage.onFavoriteChanged(favorite);
    }

    @Override
    public void onFavoriteSaved() {
        if (isFinishing()) {
            return;
        }
        // A saved favorite refreshes the profile, closes the editor and notifies both the menu and
        // the page.
        AirShipHelper.updateProfile(this);
        dismissFavoritesFragment();
        lateralMenu.onFavoriteSaved();
        currentPage.onFavoriteSaved();
    }

    @Override
    public void onFavoriteBack() {
        dismissFavoritesFragment();
    }

    @Override
    public CalvevelBasePageManager getCurrentPage() {
        return currentPage;
    }

    @Override
    public void displayDataXYLogs() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dataLogFragment = fm.findFragmentByTag(DataXYDebugLogsFragment.class.getName());
        // Added only when absent or not visible. The main container then takes focus, matching
        // onResume.
        if (dataLogFragment == null || !dataLogFragment.isVisible()) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.cui_enter_slide_up, 0, 0, R.anim.cui_exit_slide_down)
                    .add(R.id.main_content_container, DataXYDebugLogsFragment.newInstance(), DataXYDebugLogsFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        View container = findViewById(R.id.main_content_container);
        container.requestFocus();
    }

    @Override
    public boolean shouldDisablePolylineAdditionalLayers() {
        return currentPage.shouldDisablePolylineAdditionalLayers();
    }

    @Override
    public boolean isRequestBackgroundLoading() {
        // Both loading checks return whether the map has fully rendered, not whether a fragment is
        // loading.
        return mapFragment != null && mapFragment.isMapFullyRendered();
    }

    @Override
    public boolean isWelcomeMessageLoading() {
        return mapFragment != null && mapFragment.isMapFullyRendered();
    }

    private void resolveDeepLink() {
        if (deepLink == null) {
            return;
        }
        // A link that needs an account while logged out stops loading and opens the account
        // dialog; the link stays pending for WelcomeLoginHandler.
        if (DeepLinkHandler.isUserConnectedNeeded(deepLink) && !authViewModel.isLoggedIn()) {
            cancelDeepLinkLoading();
            locationRequested = true;
            WelcomeAccountHelper.openCreateAccountDialog(
                    getSupportFragmentManager(), this, null,
                    new WelcomeLoginHandler());
            return;
        }
        handlePendingDeepLink();
    }

    @Override
    public void showDeepLinkLoading() {
        showLoadingSpinner();
    }

    @Override
    public void cancelDeepLinkLoading() {
        // Stops the spinner and drops the splash without the onboarding check; it does not discard
        // the pending link.
        hideLoadingSpinner();
        dismissSplash(false, false);
    }

    @Override
    public void openCard(@NonNull CalvevelLocation calvevelLocation, @Nullable final Suggestion suggestion) {
        // The card records the page it was opened from.
        CalvevelBasePageManager.PAGE backPage = currentPage.getPage();
        displayPage(new CardManager(this, calvevelLocation, suggestion, backPage));
    }

    @Override
    public void openCard(boolean isFromGPS, @NonNull CalvevelLocation calvevelLocation, final Suggestion suggestion) {
        CalvevelBasePageManager.PAGE backPage = currentPage.getPage();
        displayPage(new CardManager(this, isFromGPS, calvevelLocation, suggestion, backPage));
    }

    @Override
    public void openCard(final boolean isFromGPS, @NonNull CalvevelLocation calvevelLocation, double distance) {
        CalvevelBasePageManager.PAGE backPage = currentPage.getPage();
        displayPage(new CardManager(this, calvevelLocation, null, distance, backPage));
    }

    @Override
    public void startCategorySearch(@NonNull String tag, @Nullable CalvevelCategoryMenu.SearchType type) {
        runCategorySearch(tag, type, null, false);
    }

    @Override
    public void editPoiOnRouteSearch(MapData calvevelMapData, PoiOnRouteDataHolder holder) {
        // Replaces the current page with a bubble menu built from the holder.
        displayPageWithClear(new BubbleMenuManager(this, calvevelMapData, false, false, holder), true);
    }

    @Override
    public void openBubbleMenu(MapData mapData, boolean defaultMapStyle, boolean calvevelAingerReduced, @Nullable CalvevelVde editoData) {
        // A null map data is ignored and no page opens.
        if (mapData != null) {
            displayPage(new BubbleMenuManager(this, mapData, defaultMapStyle, true, null, calvevelAingerReduced, editoData));
        }
    }

    @Override
    public void openBubbleMenu(MapData mapData, boolean defaultMapStyle, @Nullable PoiOnRouteDataHolder holder, boolean calvevelAingerReduced, @Nullable CalvevelVde editoData) {
        displayPage(new BubbleMenuManager(this, mapData, defaultMapStyle, true, holder, calvevelAingerReduced, editoData));
    }

    @Override
    public void openBubbleMenuFromGPS(MapData mapData, PoiOnRouteDataHolder poiData) {
        displayPage(new BubbleMenuManager(this, mapData, false, false, poiData));
    }

    @Override
    public void openEditFavorite(@Nullable String address, CalvevelFavoriteType typeToUpdate, @Nullable Favorite favorite) {
        @StringRes int favoriteTitle;
        // Picks the editor title by type; UNKNOWN reaches default and returns without opening
        // anything.
        switch (typeToUpdate) {
            case HOME:
                favoriteTitle = R.string.account_favorite_home_label;
                break;
            case WORK:
                favoriteTitle = R.string.account_favorite_work_label;
                break;
            case OTHER:
            case HOME_PAGE:
                favoriteTitle = R.string.account_favorite_other_label;
                break;
            default:
                return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // The editor opens on the map's current zoom and bounds.
        SearchEngineFavoritesFragment sef = SearchEngineFavoritesFragment.newInstance(new MapData(mapFragment.getZoom(), mapFragment.getBoundingBox()), address, favoriteTitle, typeToUpdate, favorite);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.cui_enter_from_right, 0)
                .add(R.id.main_content_container, sef, sef.getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void openFavorite(CalvevelLocation destination, @NonNull CalvevelFavoriteType type) {
        closeDrawerIfNeeded();
        Suggestion.Type typeFav;
        // HOME and WORK map to their own suggestion types; every other type maps to
        // favoritesOther.
        switch (type) {
            case HOME:
                typeFav = Suggestion.Type.favoritesHome;
                break;
            case WORK:
                typeFav = Suggestion.Type.favoritesWork;
                break;
            case OTHER:
            case HOME_PAGE:
            case UNKNOWN:
            default:
                typeFav = Suggestion.Type.favoritesOther;
        }

        Suggestion suggestion = new Suggestion(
                destination.getLabel(),
                destination.getAddress().getLabel(),
                typeFav
        );

        new StatsBuilder()
                .setQuery(destination.getAddress().getLabel(), suggestion)
                .updateStateParameters();


        // Read before the card opens. A card opened from the favorites list replaces that page, so
        // back skips it.
        boolean removePrevious = currentPage.isMyFavorites();
        openCard(destination, suggestion);

        if (removePrevious) {
            removePreviousPage();
        }
    }


    @Override
    public void openMultiPath(ItineraryFormDataHolder holder) {
        displayPage(new MultiPathManager(this, holder, null));
    }

    @Override
    public void openMultiPathFromDeepLink(ItineraryFormDataHolder holder) {
        // The transport modes come from the inventory data held by InventoryStoreJsonHelper.
        String mode = InventoryStoreJsonHelper.getInstance().getRequiredTransportModes();
        displayPage(new MultiPathManager(this, holder, null, mode));
    }

    @Override
    public void openMultiPathOptions(boolean fromLateralMenu, boolean isApplicationStoreEnabled) {
        displayPage(new MultiPathOptionsManager(this, fromLateralMenu, isApplicationStoreEnabled));
    }

    @Override
    public void openMultiPathOptionsFromLateralMenu() {
        displayPage(new MultiPathOptionsManager(this, true, false));
    }

    @Override
    public void updateMultiPathOptions(boolean shouldUpdateMultiPath, boolean updateAirshipProfile) {
        if (updateAirshipProfile) {
            AirShipHelper.updateProfile(this);
        }
        // Goes back, passing the option flags as transverse data, which replaces the back data of
        // the page being left.
        handleBackNavigation(false, new TransverseDataHolder(shouldUpdateMultiPath, updateAirshipProfile));
    }

    @Override
    public void openGps(@NonNull String providerKey, @NonNull CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder, GPSRouteData gpsRouteData, @Nullable RequestDump transportRequestDump, @Nullable RequestDump routeRequestData) {
        // The splash is dismissed with animation and without the onboarding check, and permission
        // is requested before guidance starts.
        overridePendingTransition(0, 0);
        dismissSplash(true, false);
        GPSDialogHelper.startGps(this, providerKey, gpsRouteData, calvevelGPSRouteParamsHolder, transportRequestDump, routeRequestData, true, new GPSDialogHelper.StartGPSCallback() {
            @Override
            public void onGPSStarted(@NonNull CalvevelGPSRouteParamsHolder gpsParams) {
                startGpsRoute(gpsParams, false);
            }

            @Override
            public void onPermissionAsked() {
            }

            @Override
            public void onUsedCancelled() {
            }
        });
    }

    @Override
    public void openGpsPlayer() {
        // nop
    }

    @Override
    public void openGps(String providerKey, CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder, GPSRouteData gpsRouteData, RequestDump transportRequestDump, RequestDump routeRequestData, boolean askPermission, GPSDialogHelper.StartGPSCallback startCallback) {
        // startGpsRoute runs before the caller's onGPSStarted; the other callbacks are only
        // forwarded, and a null callback is allowed.
        GPSDialogHelper.startGps(this, providerKey, gpsRouteData, calvevelGPSRouteParamsHolder, transportRequestDump, routeRequestData, askPermission, new GPSDialogHelper.StartGPSCallback() {
            @Override
            public void onGPSStarted(@NonNull CalvevelGPSRouteParamsHolder gpsParams) {
                startGpsRoute(gpsParams, false);
                if (startCallback != null) {
                    startCallback.onGPSStarted(gpsParams);
                }
            }

            @Override
            public void onPermissionAsked() {
                if (startCallback != null) {
                    startCallback.onPermissionAsked();
                }
            }

            @Override
            public void onUsedCancelled() {
                if (startCallback != null) {
                    startCallback.onUsedCancelled();
                }
            }
        });
    }

    @Override
    public void restartGps(CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder) {
        // A restart keeps an existing GPS page instead of pushing a new one.
        startGpsRoute(calvevelGPSRouteParamsHolder, true);
    }

    private void startGpsRoute(@NonNull CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder, Boolean forceRestartPage) {
        GPSRouteData gpsRouteData = calvevelGPSRouteParamsHolder.getGpsRouteData();
        // Does nothing without route data. Guidance starts with debug output enabled for
        // non-release versions.
        if (gpsRouteData != null) {
            navigationViewModel.start(
                    gpsRouteData,
                    LatLngUtils.toNativeLatLng(calvevelGPSRouteParamsHolder.getArrival()),
                    CalvevelEnvironment.Companion.from(PlatformConfig.getStoredPlatform(this)),
                    !CalvevelAppBuildUtil.isReleaseVersion(),
                    calvevelGPSRouteParamsHolder.getTransportRequestDump(),
                    calvevelGPSRouteParamsHolder.getRouteRequestDump());

            // Without a forced restart the GPS page is always pushed; with a forced restart it is
            // pushed only when guidance is not already on screen. forceRestartPage must not be
            // null, since it is unboxed here.
            if (!forceRestartPage || !currentPage.isGPS()) {
                displayPage(new GPSManager(this, calvevelGPSRouteParamsHolder));
            }
        }
    }

    @Override
    public void openRoadBook(@NonNull CalvevelMultiPathRouteHolder multiPathRoute, @NotNull ItineraryFormDataHolder itineraryFormDataHolder) {
        displayPage(new RouteDetailManager(this, multiPathRoute, itineraryFormDataHolder));
    }

    @Override
    public void openOutdoor(@Nullable String searchQuery, LatLng latLng, boolean fromMap) {
        new StatsBuilder().sendClickStat(R.id.panoramic_outdoor);
        // PANORAMIC_REQUEST_CODE is matched in onActivityResult to read the returned holder.
        startActivityForResult(PanoramicActivity.getOutdoorIntent(this, searchQuery, latLng, fromMap), RequestCodeUtils.PANORAMIC_REQUEST_CODE);
    }

    @Override
    public void openOutdoor(LatLng latLng, boolean fromMap) {
        openOutdoor(null, latLng, fromMap);
    }

    private boolean extractPushParameter(Intent intent) {
        // An explicit push extra wins; otherwise PushManager reads the intent. The extra is
        // removed so the same intent does not deliver the push again, and the return value tells
        // whether a push was found.
        if (intent.hasExtra(PushManager.PUSH_PARAMETER_EXTRA)) {
            pushParameter = intent.getParcelableExtra(PushManager.PUSH_PARAMETER_EXTRA);
        } else {
            pushParameter = PushManager.INSTANCE.getPushParameter(intent);
        }
        intent.removeExtra(PushManager.PUSH_PARAMETER_EXTRA);
        return pushParameter != null;
    }

    private void parseDeepLinkFromIntent(final Intent intent) {
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a relaunch from recents, whose old intent data
        // must not run again.
        boolean fromRecents = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        final Uri data = intent.getData();

        if (data != null) {
            String url = data.toString();
            // do not re-execute same deep url
            if (!fromRecents && !url.equals(currentDeepLinkUrl)) {
                Logger.d("deep link url : " + url);
                // Note: must be set here
                currentDeepLinkUrl = url;
                deepLink = DeepLinkParser.parse(url);
                // If parsing the URL fails, the intent-based parser gets a try. With the alerting
                // extra, a hash link has its departure removed.
                if (deepLink == null) {
                    deepLink = DeepLinkParser.parse(this, intent);
                } else if (getIntent().hasExtra(DeepLinkHandler.CALVEVEL_ALERTING_XTO) && deepLink instanceof HashDeepLink) {
                    ((HashDeepLink) deepLink).removeDeparture();
                }
                DeepLinkHandler.manageStats(getIntent());
            } else {
                currentDeepLinkUrl = null;
            }
        } else {
            // Without intent data, the link of the current special event, if any, is used.
            currentDeepLinkUrl = SpecialEventHelper.getDeepLinkUrl();
            if (currentDeepLinkUrl != null) {
                deepLink = DeepLinkParser.parse(currentDeepLinkUrl);
            }
        }
    }

    @Override
    public void onVdeClick(@Nullable MapData mapData, CalvevelVde editoData) {
        // Items carrying an app id open on home. Otherwise the item's URL is parsed as a deep
        // link; if parsing fails it opens externally.
        if (!TextUtil.isNullOrEmpty(editoData.getAppId())) {
            backToHome(new TransverseDataHolder(mapData, editoData));
        } else {
            final String url = editoData.getEditoLinkUrl();
            if (!TextUtil.isNullOrEmpty(url)) {
                DeepLink dl = DeepLinkParser.parse(url);
                if (dl != null) {
                    boolean backToMainPage = false;
                    switch (dl.getType()) {
                        case DeepLink.FROM_HASH:
                        case DeepLink.APP:
                        case DeepLink.PLAN:
                        case DeepLink.ACTIVITE:
                        case DeepLink.INFO_TRAFIC:
                        case DeepLink.FAVORITE:
                        case DeepLink.GOOGLE_GEO:
                        case DeepLink.GOOGLE_NAVIGATION:
                        case DeepLink.FROM_NESSIE_HASH:
                        case DeepLink.WEB_VIEW:
                            // The listed link types are handled from the home page, so any other
                            // page is unwound first; the remaining types run in place.
                            backToMainPage = true;
                            break;
                        default:
                            // nop
                    }

                    if (backToMainPage && !currentPage.isHomePage()) {
                        backToHome(false);
                    }

                    new DeepLinkManager(dl, this);
                } else {
                    IntentUtils.openExternalUrl(this, url);
                }
            }
        }
    }

    @Override
    public boolean isLoadingDeepLinkOrPush() {
        // True while a link or push still waits to be handled; canApplyTracking uses this to hold
        // back centring.
        return deepLink != null || pushParameter != null;
    }

    @Override
    public void displayFullScreen(boolean displayMap, boolean forceOpaqueStatusBar, boolean animate) {
        // Ignored while a transition is running. Animated calls disable UI interaction until the
        // animation ends or is cancelled.
        if (animatingFullScreen) {
            return;
        }
        if (animate) {
            UiInteractionInterceptor.disableUiInteraction();
        }

        View header = findViewById(R.id.core_header_container);
        View content = findViewById(R.id.core_content_container);
        View tabs = findViewById(R.id.core_footer_tabs_coordinator_layout);
        View footer = findViewById(R.id.core_footer_container);

        // A statistic is sent only when the state actually changes.
        if (fullScreen != displayMap) {
            StatsBuilder statsBuilder = new StatsBuilder().setIsFullScreen(displayMap);
            if (displayMap) {
                statsBuilder.sendClickStat(R.id.fullscreen_map);
            } else {
                statsBuilder.updateStateParameters();
            }
        }
        fullScreen = displayMap;

        AnimatorSet animatorSet = new AnimatorSet();
        // Header, content, footer tabs and footer animate together; a non-animated call uses
        // duration 0, so the listener below still runs.
        animatorSet.playTogether(
                currentPage.getHeaderAnimator(header, displayMap),
                currentPage.getContentAnimator(content, displayMap),
                currentPage.getFooterAnimator(tabs, displayMap),
                currentPage.getFooterAnimator(footer, displayMap)
        );
        if (!animate) {
            animatorSet.setDuration(0);
        }

        // Entering full screen on pages other than home and route detail adds the behind-map
        // animation. Leaving it makes the content visible again before it animates back.
        if (displayMap) {
            if (!currentPage.isHomePage() && !currentPage.isRouteDetailsPage()) {
                ViewGroup mapContainer = findViewById(R.id.core_map_container);
                int mapCollapsedHeight = getResources().getDimensionPixelSize(R.dimen.map_collapsed_height);
                SpecialEventHelper.initBehindMapAnim(mapContainer, header, mapCollapsedHeight);
            }
        } else {
            content.setVisibility(View.VISIBLE);
        }

        currentPage.manageMapDisplay(displayMap, false, true);

        // A page that needs setup before the animation gets a 300 ms start delay.
        if (currentPage.manageBeforeAnimationFullScreen(displayMap)) {
            animatorSet.setStartDelay(300);
        }
        setCopyrightsVisible(false);

        updateDrawerLockMode();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingFullScreen = true;
                if (displayMap) {
                    setHeaderShadowVisibility(false, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mapFragment != null) {
                    setCopyrightsVisible(true);
                    if (currentPage != null) {
                        // Entering full screen with forceOpaqueStatusBar hides the system UI; the
                        // content becomes INVISIBLE and the map shows its close button. Leaving it
                        // restores the bar and the page's own header shadow.
                        if (displayMap) {
                            if (forceOpaqueStatusBar) {
                                ThemeUtil.opaqueStatusBar(CoreActivity.this);
                                hideSystemUi();
                            } else {
                                ThemeUtil.transparentStatusBar(CoreActivity.this);
                                showSystemUi();
                            }
                            content.setVisibility(View.INVISIBLE);
                            mapFragment.displayCloseButton(true);
                            setHeaderShadowVisibility(false, true);
                        } else {
                            ThemeUtil.transparentStatusBar(CoreActivity.this);
                            showSystemUi();
                            mapFragment.displayCloseButton(false);
                            setHeaderShadowVisibility(currentPage.needsHeaderShadow(), true);
                        }
                        currentPage.notifyFullScreenComplete();
                    }
                }
                UiInteractionInterceptor.enableUiInteraction();
                animatingFullScreen = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation restores the shadow for the intended state and re-enables
                // interaction, but does not apply the final view states.
                setHeaderShadowVisibility(!displayMap, true);
                UiInteractionInterceptor.enableUiInteraction();
                animatingFullScreen = false;
                if (currentPage != null) {
                    currentPage.notifyFullScreenComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // nop
            }
        });

        animatorSet.start();
        Logger.d((displayMap ? "openning" : "closing") + "fullscreen");
    }

    /**
     * Used for dialogs opened by resolveDeepLink or reattached after recreation. A set
     * locationRequested means the login belongs to a pending link; otherwise the call goes to the
     * page if it implements the listener.
     */
    public class WelcomeLoginHandler implements WelcomeLoginFragmentListener {

        private void dismissWelcomeLoginDialog() {
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(WelcomeLoginFragment.class.getName());
            if (existingFragment != null) {
                ((WelcomeLoginFragment) existingFragment).dismissAllowingStateLoss();
            }
        }

        @Override
        public void onContainerReady() {
            // nop
        }

        @Override
        public void onSignInSuccess(String googleToken) {
            // For a pending link, sign-in only consumes the flag, closes the dialog and stops
            // loading.
            if (locationRequested) {
                locationRequested = false;
                dismissWelcomeLoginDialog();
                cancelDeepLinkLoading();
            } else if (currentPage != null && currentPage instanceof WelcomeLoginFragmentListener) {
                ((WelcomeLoginFragmentListener) currentPage).onSignInSuccess(googleToken);
            } else {
                dismissWelcomeLoginDialog();
            }
        }

        @Override
        public void onUserConnected(boolean displayAlertDialog) {
            // For a pending link, the flag is consumed and the dialog closed, and a spinner shows
            // until the favorites arrive.
            if (locationRequested) {
                locationRequested = false;
                dismissWelcomeLoginDialog();
                showLoadingSpinner();
                // The link decides on the account's favourites, which the fetch after sign-in stores (null until then).
                authViewModel.getFavorites().observe(CoreActivity.this, new Observer<List<Favorite>>() {
                    @Override
                    public void onChanged(List<Favorite> favorites) {
                        // A null emission means the fetch has not stored anything yet and is
                        // skipped. The first non-null list removes the observer and handles the
                        // link once.
                        if (favorites != null) {
                            authViewModel.getFavorites().removeObserver(this);
                            handlePendingDeepLink();
                        }
                    }
                });
            } else if (currentPage != null && currentPage instanceof WelcomeLoginFragmentListener) {
                ((WelcomeLoginFragmentListener) currentPage).onUserConnected(displayAlertDialog);
            } else {
                dismissWelcomeLoginDialog();
            }
        }
    }

    @Override
    public @NonNull
    CalvevelBaseActivity getContext() {
        return this;
    }

    @Override
    public MapStyleSwitcherViewModel getMapStyleViewModel() {
        return mapStyleViewModel;
    }

    @Override
    public void onTransverseNavigationHeaderClick(@NotNull View header) {
        onHeaderBackPressed();
    }

    @Override
    public void onEvent(@NotNull CalvevelGpsEvent event) {
        // Every GPS event goes to the tag delegate.
        gpsEventListener.onEvent(event);
    }

    @Override
    public void onGPSBackPressed() {
        backFromGps();
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        displayDataXYLogs();
    }

    @Override
    public NavigationGPSViewModel getGPSViewModel() {
        return navigationViewModel;
    }

    @Override
    @Nullable
    public BottomSheetElement getBottomSheetIcon() {
        // A new element is built on each call: the around-me icon with its description, and a
        // factory for the minimized POI fragment.
        return new BottomSheetElement(new BottomSheetIcon(
                ContextCompat.getDrawable(this, R.drawable.home_tab_around_me),
                getString(R.string.poi_icon_content_description)),
                new BottomSheetContent(PoiOnRouteMinimizedFragment::newInstance));
    }

    @Override
    public void onInAppUpdateDownloaded(@NotNull AppUpdateManager appUpdateManager) {
        // Show Snackbar and ask completeUpdate
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.main_content_container),
                getString(R.string.in_app_update_download_finished),
                Snackbar.LENGTH_INDEFINITE);
        // The snackbar stays up until the user taps install, which calls completeUpdate on the
        // manager passed in.
        snackbar.setAction(getString(R.string.in_app_update_install), view -> {
            appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
        snackbar.show();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // During guidance or POI-on-route, both volume keys are consumed for both key actions, and
        // only ACTION_DOWN changes the volume, so one press is one step. Other keys and pages use
        // default dispatch.
        if (currentPage != null && (currentPage.isGPS() || currentPage.isPoiOnRoutePage())) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        adjustVolume(true);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        adjustVolume(false);
                    }
                    return true;
                default:
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void adjustVolume(boolean volumeUp) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The speech helper chooses the stream to adjust. FLAG_SHOW_UI shows the system volume
            // panel and FLAG_PLAY_SOUND plays the feedback tone.
            audioManager.adjustStreamVolume(
                    TextToSpeechHelper.getAudioStream(this, audioManager),
                    volumeUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
            );
        }
    }

}
