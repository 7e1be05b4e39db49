/*
 * Coordinates the multi-path itinerary page: it places the header, results, search and web view
 * fragments, and drives the shared map through the map fragment and the locations map manager.
 * Itinerary form data, request dumps and saved results live in one parcelable data manager that is
 * written into the saved-state bundle and replaced on restore. The page is set up in
 * prepareInterfaceDisplay and torn down in prepareInterfaceClear, which sets a flag that every
 * delayed runnable checks before it touches the map. Full map framing runs only once both the
 * header-displayed and content-ready callbacks have arrived, in either order. Many listener
 * callbacks are empty because this page does not use them.
 */
package com.calvevel.app.pages.multipath.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.header.HeaderFragmentInterface;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.SearchEasterEgg;
import com.calvevel.app.common.search.SearchEngineConfig;
import com.calvevel.app.common.search.SearchEngineFragment;
import com.calvevel.app.common.search.SearchEngineFragmentListener;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.webview.WebViewFragment;
import com.calvevel.app.common.webview.WebViewFragmentListener;
import com.calvevel.app.gps.GPSDialogHelper;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapDisplayUtils;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.pages.multipath.MapItineraryUtil;
import com.calvevel.app.pages.multipath.MultiPathFragment;
import com.calvevel.app.pages.multipath.MultiPathFragmentListener;
import com.calvevel.app.pages.multipath.helper.BlabBlaCarHelper;
import com.calvevel.app.pages.multipath.helper.OuiSNCFCalendarHelper;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.app.stats.StatContext;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.util.OpinionUrlUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.GeoConstants;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.CancelableCallback;
import com.calvevel.map.MapController;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathTransportMode;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Listens for the results fragment, search engine, map, header, web view and GPS start dialog;
 * several of these interfaces share method names, so one method can serve more than one of them.
 */
public final class MultiPathManager extends CalvevelBasePageManager implements MultiPathFragmentListener,
        SearchEngineFragmentListener, MapFragment.MapFragmentInterface, HeaderFragmentInterface, WebViewFragmentListener,
        GPSDialogHelper.StartGPSCallback {

    /**
     * Delay in milliseconds before framing or centering the map after the header shows, after
     * results come in, or after the itinerary changes.
     */
    public static final long DELAY_LONG = 300L;
    public static final String TAG = "MultiPathManager";
    /**
     * Shorter delay in milliseconds, used after a step's visibility changes and when only
     * recentering the polyline.
     */
    public static final long DELAY_SHORT = 100L;

    /**
     * Bundle keys take the TAG as a prefix, for example "MultiPathManager.IsInFullScreen", so they
     * stay apart from other pages' keys in the same bundle.
     */
    public static final String IS_IN_FULL_SCREEN_KEY = TAG + ".IsInFullScreen";
    public static final String HEADER_READY_KEY = TAG + ".HeaderReady";
    public static final String HEADER_BACKGROUND_ALPHA_KEY = TAG + ".HeaderBackroundAlpha";
    public static final String CONTENT_READY_KEY = TAG + ".ContentReady";

    public static final String MULTIPATH_DATA_KEY = TAG + ".Multipath.Data";

    /**
     * Written whole into the saved-state bundle and replaced by the restored parcel, so outside
     * code should not keep a reference to an older instance.
     */
    @NonNull
    public MultiPathDataManager dataManager = new MultiPathDataManager();

    //region VIEW STATE MANAGEMENT
    /**
     * The fullScreen status of the view
     */
    public boolean isFullScreen = false;
    /**
     * Indicates if header is displayed.
     * Set to true once {@link #onHeaderDisplayed()} has been called.
     */
    public boolean headerReady = false;
    /**
     * Indicates if content is displayed.
     * Set to true once {@link #onMultiPathReady()} has been called.
     */
    public boolean contentReady = false;

    /**
     * Set in prepareInterfaceDisplay, either from the existing header or from a newly created one;
     * onRequestSuccess, onSuggestionClicked, onMyPositionSubmit and onUrlIntercepted use it
     * without a null check, so they rely on that call having run first.
     */
    public HeaderFragment headerFragment;
    /**
     * Last alpha reported by onResultsScroll; it is saved and restored with the instance state.
     */
    public float headerBackgroundAlpha;

    //endregion

    public final int[] mapInsets = new int[4];
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the manager; posted runnables are never removed and instead return early once
     * interfaceCleared is set.
     */
    public final Handler handler = new Handler();


    /**
     * Full pixel height of the arrival marker bitmap; it is used to build the map insets so the
     * marker stays clear of the map edges.
     */
    public int arrivalMarkerHeight;
    /**
     * Half of the departure marker bitmap height, set in prepareInterfaceDisplay; for a 60 px
     * bitmap this holds 30.
     */
    public int departureMarkerHeight;

    /**
     * Starts true and is set to true again in onMultiPathReady and prepareMapClear; updateMap
     * takes its lighter path, which only toggles alternatives, when this is false, and
     * manageMapDisplay redraws the route whenever it is true.
     */
    public boolean forceMapDisplay = true;

    /**
     * Holds the myPositionDeparture flag from onItineraryValidated; updateMap reads it once,
     * resets it, and then rebuilds the itinerary markers instead of only adding missing ones.
     */
    public boolean itineraryValidated = false;

    //region MAP VARIABLES
    @Nullable
    public CalvevelMultiPathRouteHolder currentRouteHolder = null;
    /**
     * Set when updateMap runs before a locations map manager exists; onMapReady replays the update
     * and clears the flag.
     */
    public boolean mapUpdatePending;
    /**
     * preserveAlternatives value kept for that replayed updateMap call.
     */
    public boolean pendingAlternatives;
    /**
     * Null until updateMap first stores a value; isAlternativesDisplayed treats null as false, and
     * updateMap compares against it only when it is non-null.
     */
    public Boolean displayAlternatives = null;
    /**
     * Routes waiting to be drawn as alternatives; displayRouteOnMap fills it through
     * addAlternativesFrom, displayAlternativeRoutes moves the routes onto the map and empties it,
     * and onRoutesReset discards it.
     */
    public final List<CalvevelMultiPathRoute> alternativeRoutes = new ArrayList<>();
    //endregion

    //region MULTIPATH ROUTE STATE
    public String origin = null;
    //endregion

    //region GPS
    public CalvevelMultiPathRouteHolder gpsRouteHolder;
    //endregion

    @Nullable
    @VisibleForTesting
    public static OnUrlInterceptedInterface onUrlInterceptedForTestCallback;

    /**
     * True between prepareInterfaceClear and the next prepareInterfaceDisplay; delayed runnables
     * and manageMapDisplay stop when it is set, so a later page's map is not changed by this one.
     */
    public boolean interfaceCleared = false;

    /**
     * Leaves dataManager with a newly built MultiPathDataManager and no itinerary holder assigned.
     */
    public MultiPathManager(CoreInterface coreInterface) {
        super(coreInterface);
    }

    /**
     * Delegates with a null origin.
     */
    public MultiPathManager(CoreInterface coreInterface, @Nullable ItineraryFormDataHolder itineraryFormDataHolder,
                            LatLng mapTapPosition) {
        this(coreInterface, itineraryFormDataHolder, mapTapPosition, null);
    }

    /**
     * A null form holder is replaced by an empty one, so dataManager always gets a holder here;
     * the tap position and origin are stored for the results fragment.
     */
    public MultiPathManager(CoreInterface coreInterface, @Nullable ItineraryFormDataHolder itineraryFormDataHolder,
                            LatLng mapTapPosition, String origin) {
        this(coreInterface);
        if (itineraryFormDataHolder == null) {
            itineraryFormDataHolder = new ItineraryFormDataHolder();
        }
        this.origin = origin;
        dataManager.mItineraryDataHolder = itineraryFormDataHolder;
        dataManager.tapPosition = mapTapPosition;

    }

    //region LIFECYCLE AND BACKSTACK INTERACTIONS

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // View flags go in one by one, while the itinerary and results go in through the
        // parcelable data manager.
        outState.putBoolean(IS_IN_FULL_SCREEN_KEY, this.isFullScreen);
        outState.putFloat(HEADER_BACKGROUND_ALPHA_KEY, this.headerBackgroundAlpha);
        outState.putBoolean(HEADER_READY_KEY, this.headerReady);
        outState.putBoolean(CONTENT_READY_KEY, this.contentReady);
        // Copies the results fragment's data, route selection, tips timestamp and list order into
        // dataManager before it is parcelled; without this the saved parcel would miss the
        // displayed results.
        saveItineraryState();
        outState.putParcelable(MULTIPATH_DATA_KEY, this.dataManager);
    }

    @Override
    public void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        // Missing keys fall back to false, and to 0 for the alpha.
        this.isFullScreen = savedInstanceState.getBoolean(IS_IN_FULL_SCREEN_KEY, false);
        this.headerBackgroundAlpha = savedInstanceState.getFloat(HEADER_BACKGROUND_ALPHA_KEY);
        this.headerReady = savedInstanceState.getBoolean(HEADER_READY_KEY);
        this.contentReady = savedInstanceState.getBoolean(CONTENT_READY_KEY);
        // Replaces the whole data manager, including the itinerary form holder and the request
        // dumps.
        dataManager = savedInstanceState.getParcelable(MULTIPATH_DATA_KEY);
    }

    @Override
    public PAGE getPage() {
        return PAGE.MULTIPATH;
    }

    @Override
    public void getDescriptionForCrash(final StringBuilder crashDescription) {
        // Adds the data manager's string form to the crash report.
        crashDescription.append("dataManager : ").append(dataManager);
    }

    //endregion



    //region BACK HANDLING

    @Override
    public boolean allowFinishOnBackFree() {
        // The activity may finish on a plain back press only in the reduced map layout; in full
        // screen, back first leaves full screen.
        return !isFullScreen;
    }

    @Override
    public boolean handleBackPressed() {
        // Back is handled in a fixed order: open search engine, then the header's own state, then
        // an open web view, then leaving full screen, and last a back stack pop. The first step
        // that reports it handled the press stops the chain.
        boolean backHandled = removeSearchEngineFragment();
        if (!backHandled && headerFragment != null) {
            backHandled = headerFragment.handleBackPressed();
        }
        if (!backHandled) {
            backHandled = removeWebViewFragment();
        }

        if (backHandled) {
            return true;
        } else if (isFullScreen) {
            setFullScreen(false);
            return true;
        } else {
            // popBackStackImmediate returns false when there is nothing to pop, which lets the
            // caller handle back itself.
            return mCoreInterface.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onCloseRequested() {
        removeWebViewFragment();
    }

    /**
     * Finds the web view by its class-name tag; the isRemoving check stops a second remove while
     * an exit is running and makes the method report false then.
     */
    private boolean removeWebViewFragment() {
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        final Fragment webViewFragment = fragmentManager.findFragmentByTag(WebViewFragment.class.getName());

        if (webViewFragment != null && !webViewFragment.isRemoving()) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            fragmentManager.beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
            return true;
        }

        return false;
    }

    //endregion

    //region HEADER FRAGMENT INTERFACE

    @Override
    public void onHeaderReady() {
        // Looks the header up by tag in the fragment manager instead of using the cached field,
        // which may not be set yet when the header reports ready.
        final HeaderFragment headerFragment = this.getHeaderFragment();
        headerFragment.displayMultipathMode();
    }

    @Override
    public void onHeaderDisplayed() {
        // Runs after DELAY_LONG so the header animation can finish. Either this callback or
        // onMultiPathReady triggers full framing, whichever arrives second: if the header comes
        // first while an itinerary exists but results are not ready, nothing is framed here, and
        // onMultiPathReady does it later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interfaceCleared) {
                    return;
                }
                headerReady = true;
                // Without an itinerary no results fragment will report ready, so the map is framed
                // and interaction re-enabled right away.
                if (contentReady || !dataManager.mItineraryDataHolder.hasItinerary()) {
                    manageMapDisplay(isFullScreen, false, true);
                    UiInteractionInterceptor.enableUiInteraction();
                }
                // The header shadow is shown only in the reduced layout.
                if (!isFullScreen) {
                    mCoreInterface.setHeaderShadowVisibility(true, true);
                }
            }
        }, DELAY_LONG);
    }

    //endregion

    //region HEADER FRAGMENT INTERACTIONS (other than HeaderFragmentInterface)

    private HeaderFragment getHeaderFragment() {
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        return (HeaderFragment) fragmentManager.findFragmentByTag(HeaderFragment.class.getName());
    }

    //endregion

    //region MULTIPATH FRAGMENT INTERFACE

    @Override
    public void searchPoiAroundClicked(boolean showBubbleMenu) {
        // Needs a route drawn on the map; without one the bubble menu is not opened.
        if (currentRouteHolder == null) {
            return;
        }

        ItineraryFormDataHolder mItineraryDataHolder = dataManager.mItineraryDataHolder;
        // Passes the departure, step, arrival, bounds and GPS route parameters to the POI-on-route
        // search, with the current route and map zoom as its map data.
        PoiOnRouteDataHolder holder =
                new PoiOnRouteDataHolder(mItineraryDataHolder.getDepartureHolder(), mItineraryDataHolder.getStepHolder(),
                        mItineraryDataHolder.getArrivalHolder(), mItineraryDataHolder.getBounds(),
                        mItineraryDataHolder.getGPSRouteParams());
        mCoreInterface.openBubbleMenu(new MapData(currentRouteHolder.getCalvevelMultiPathRoute(), mCoreInterface.getMapFragment().getZoom()),
                showBubbleMenu, holder, false, null);
    }

    @Override
    public void displayRoadBook(CalvevelMultiPathRouteHolder routeHolder) {
        // The road book opens only while the results fragment is attached; the fragment itself is
        // not used beyond this check.
        MultiPathFragment multiPathFragment = getMultiPathFragment();
        if (multiPathFragment != null) {
            mCoreInterface.openRoadBook(routeHolder, dataManager.mItineraryDataHolder);
        }
    }

    @Override
    public void onVDEClicked(final CalvevelVde vde) {
        // Sends the map's current zoom and bounding box along with the clicked item.
        MapFragment mapFragment = mCoreInterface.getMapFragment();
        MapData mapData = new MapData(mapFragment.getZoom(), mapFragment.getBoundingBox());
        mCoreInterface.onVdeClick(mapData, vde);
    }

    @Override
    public void performBack() {
        mCoreInterface.performBack();
    }

    @Override
    public void displayCalendar(@Nullable LatLng departure, @Nullable LatLng arrival, @Nullable Date sncfSchedule) {
        // The calendar needs both ends; when either is null nothing opens.
        if (departure != null && arrival != null) {
            String url = OuiSNCFCalendarHelper.buildWebViewUrl(departure, arrival, sncfSchedule);
            // The web view gets the calendar helper's URL to intercept; when the page navigates to
            // it, the fragment calls back into onUrlIntercepted.
            WebViewFragment webViewFragment = WebViewFragment.newInstance(url, R.id.more_trips_calendar_webview,
                    true, true, OuiSNCFCalendarHelper.URL_TO_INTERCEPT);
            // Added over the main content with a quick bottom-in animation and tagged by class
            // name, so removeWebViewFragment can find it again.
            FragmentTransaction ft = mCoreInterface.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.cui_enter_from_bottom_quick, 0)
                    .add(R.id.main_content_container, webViewFragment, WebViewFragment.class.getName());
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean openUrl(String url) {
        return mCoreInterface.openUrl(url);
    }

    @Override
    public void onOpenBlaBlaCarDriverLink() {
        // Only complete itineraries build the driver link; requireNonNull throws if the form
        // reports an itinerary but lacks a departure or arrival holder.
        if (dataManager.mItineraryDataHolder.hasItinerary()) {
            CalvevelLocation departureLocation = Objects.requireNonNull(dataManager.mItineraryDataHolder.getDepartureHolder())
                    .getCalvevelLocation();
            CalvevelLocation arrivalLocation = Objects.requireNonNull(dataManager.mItineraryDataHolder.getArrivalHolder())
                    .getCalvevelLocation();
            mCoreInterface.openUrl(BlabBlaCarHelper.getDriverUrl(departureLocation, arrivalLocation));
        }
    }

    @Override
    public void clearRoute() {
        // Without a locations map manager there is no route to clear.
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager == null) {
            return;
        }

        locationsMapManager.clearRoute();
        // Passing true skips map padding and only redraws the departure, step and arrival markers.
        initializeItineraryOnMap(true, locationsMapManager);
    }

    @Override
    public void updateMap(@Nullable final CalvevelMultiPathRouteHolder selectedRouteHolder,
                          final boolean preserveAlternatives, final boolean addSelectedToAlternatives, final boolean displayAlternatives) {
        // Reconciles the map with the selected route. When the map manager is not ready yet, the
        // request is stored and replayed from onMapReady; otherwise the itinerary markers are set
        // up, the route is drawn, and either only the alternatives setting is toggled or the map
        // is reframed.
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager == null) {
            // will update map when onMapReady is called
            this.mapUpdatePending = true;
            this.currentRouteHolder = selectedRouteHolder;
            this.pendingAlternatives = preserveAlternatives;
        } else {
            // A validated itinerary or a request to keep alternatives rebuilds the markers; a null
            // selection passes true so the rebuild skips map padding.
            if (preserveAlternatives || itineraryValidated) {
                this.itineraryValidated = false;
                initializeItineraryOnMap(selectedRouteHolder == null, locationsMapManager);
            } else {
                // Otherwise only missing departure, step or arrival markers are added, so existing
                // ones are kept; the step is optional and passes as null when absent.
                ItineraryFormDataHolder dataHolder = dataManager.mItineraryDataHolder;
                CalvevelLocation calvevelLocationDeparture = dataHolder.getDepartureHolder().getCalvevelLocation();
                CalvevelLocation calvevelLocationArrival = dataHolder.getArrivalHolder().getCalvevelLocation();
                CalvevelLocation calvevelLocationStep = (dataHolder.getStepHolder() != null) ?
                        dataHolder.getStepHolder().getCalvevelLocation() : null;
                locationsMapManager.addItineraryDataIfNotExist(calvevelLocationDeparture, calvevelLocationStep,
                        calvevelLocationArrival);
            }

            if (selectedRouteHolder != null) {
                displayRouteOnMap(selectedRouteHolder, addSelectedToAlternatives,
                        locationsMapManager, displayAlternatives);
            }

            // The same route with no forced display keeps the current framing and only shows the
            // alternatives when the stored flag changed to true; a stored null leaves everything
            // as it is.
            if (this.currentRouteHolder == selectedRouteHolder && !forceMapDisplay) {
                if (this.displayAlternatives != null &&
                        this.displayAlternatives != displayAlternatives) {
                    this.displayAlternatives = displayAlternatives;
                    CalvevelMultiPathRouteHolder calvevelMultiPathRouteHolder = getSelectedRouteHolder();
                    if (calvevelMultiPathRouteHolder != null && displayAlternatives) {
                        this.displayAlternativeRoutes(!isFullScreen, !isFullScreen,
                                calvevelMultiPathRouteHolder);
                    }
                }
            } else {
                // A new or forced route is stored and the map is reframed with the current
                // full-screen state.
                this.currentRouteHolder = selectedRouteHolder;
                manageMapDisplay(isFullScreen, false, displayAlternatives);
            }
        }
    }

    /**
     * Draws the staged alternative routes, empties the staging list, and animates to show the
     * whole route. Nothing happens when the list is empty or the map manager is missing.
     */
    void displayAlternativeRoutes(final boolean mayReinitTransport, final boolean centerMap,
                                          final CalvevelMultiPathRouteHolder routeToDisplay) {
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager == null) {
            return;
        }

        if (!alternativeRoutes.isEmpty()) {
            for (CalvevelMultiPathRoute route : alternativeRoutes) {
                locationsMapManager.addAlternativeRoute(route, false);
            }

            alternativeRoutes.clear();

            // The first argument false and the centering and transport flags passed in control the
            // animation; the callback only acts when the animation is cancelled.
            locationsMapManager.displayWholeRoute(false, centerMap, mayReinitTransport,
                    new CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                            // A cancellation that arrives after the page was cleared is ignored.
                            if (interfaceCleared) {
                                return;
                            }
                            CalvevelMultiPathRouteHolder selectedRouteHolder = getSelectedRouteHolder();
                            // Retries only if the selected route still has the same transport
                            // mode, compared with compareTo, as the route this call was drawing.
                            if (selectedRouteHolder != null && routeToDisplay != null && selectedRouteHolder
                                    .getTransportMode().compareTo(routeToDisplay.getTransportMode()) == 0) {
                                MapController mapController = mCoreInterface.getMapFragment().getMapController();
                                if (mapController != null) {
                                    // Rebuilds the simplified polyline layers before the retry,
                                    // which centers the map and does not re-init transport; the
                                    // retry draws only routes staged after the clear above.
                                    mapController.reInitSimplifiedPolyLineLayers();
                                }
                                displayAlternativeRoutes(false, true, routeToDisplay);
                                // When the selection moved to another route of that mode during
                                // the animation, the fragment is told so its polyline is
                                // highlighted.
                                if (selectedRouteHolder != routeToDisplay) {
                                    MultiPathFragment multiPathFragment = getMultiPathFragment();
                                    multiPathFragment
                                            .onPolylineSelected(selectedRouteHolder.getCalvevelMultiPathRoute());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stages every sibling route from the same provider that is not selected and allows
     * alternatives; the selected route is never staged.
     */
    private void addAlternativesFrom(final CalvevelMultiPathRouteHolder routeHolder) {
        for (CalvevelMultiPathRouteHolder holder : routeHolder.getParentProvider().getRoutes()) {
            if (!holder.isSelected() && mayDisplayAlternatives(holder.getCalvevelMultiPathRoute())) {
                alternativeRoutes.add(holder.getCalvevelMultiPathRoute());
            }
        }
    }

    /**
     * Alternatives are staged only when the caller asked for them and the selected route allows
     * them.
     */
    private boolean shouldDisplayAlternatives(final boolean hasRequestedAlternatives, CalvevelMultiPathRoute selectedRoute) {
        return hasRequestedAlternatives && selectedRoute.getMayDisplayAlternatives();
    }

    /**
     * Chooses between replacing the drawn route and selecting it among routes already drawn,
     * staging sibling alternatives along the way; the staged routes are drawn later by
     * displayAlternativeRoutes. Markers are cleared in every case.
     */
    private void displayRouteOnMap(final CalvevelMultiPathRouteHolder routeHolder, final boolean addSelectedToAlternatives,
                                   LocationsMapManager locationsMapManager, boolean displayRouteAlternatives) {
        CalvevelMultiPathRoute calvevelMultiPathRoute = routeHolder.getCalvevelMultiPathRoute();

        // Forced path: the staging list restarts, siblings are staged if allowed, and the route
        // replaces what is drawn.
        if (addSelectedToAlternatives) {
            alternativeRoutes.clear();

            if (shouldDisplayAlternatives(displayRouteAlternatives, calvevelMultiPathRoute)) {
                addAlternativesFrom(routeHolder);
            }
            locationsMapManager.setRoute(calvevelMultiPathRoute, false, false);
        } else if (alternativeRoutes.isEmpty()) {
            if (mayDisplayAlternatives(calvevelMultiPathRoute)) {
                if (shouldDisplayAlternatives(displayRouteAlternatives, calvevelMultiPathRoute) && !isAlternativesDisplayed()) {
                    addAlternativesFrom(routeHolder);
                    locationsMapManager.setRoute(calvevelMultiPathRoute, false, false);
                } else {
                    locationsMapManager.selectRoute(routeHolder);
                }
            } else {
                // A route that forbids alternatives always replaces the drawn route.
                locationsMapManager.setRoute(calvevelMultiPathRoute, false, false);
            }
        } else {
            // Routes are still staged, so the route is only selected.
            locationsMapManager.selectRoute(routeHolder);
        }

        locationsMapManager.clearMarkers();
    }

    private boolean isAlternativesDisplayed() {
        // Null counts as not displayed.
        return this.displayAlternatives != null && this.displayAlternatives;
    }

    private boolean mayDisplayAlternatives(CalvevelMultiPathRoute route) {
        return route.getMayDisplayAlternatives();
    }

    /**
     * Returns null while the results fragment is not attached.
     */
    @Nullable CalvevelMultiPathRouteHolder getSelectedRouteHolder() {
        MultiPathFragment multiPathFragment = getMultiPathFragment();
        if (multiPathFragment != null) {
            return multiPathFragment.getSelectedRouteHolder();
        }

        return null;
    }

    @Override
    public boolean shouldCenterOnLocationPermissionGranted() {
        // Centers on the user when the map is full screen or the itinerary holds only the user's
        // position.
        if (isFullScreen || dataManager.mItineraryDataHolder.hasOnlyMyPosition()) {
            return true;
        }

        return false;
    }

    @Override
    public ItineraryFormDataHolder getCompleteSearch() {
        return dataManager.mItineraryDataHolder;
    }

    @Override
    public boolean haveOptionsChanged() {
        return dataManager.optionsChanged;
    }

    @Override
    public void initializeRouteOnMap() {
        // Passes true, so no padding is applied and only the markers are rebuilt.
        initializeItineraryOnMap(true, mCoreInterface.getLocationsMapManager());
    }

    @Override
    public void dismissLoadingSpinner() {
        mCoreInterface.hideLoadingSpinner();
    }

    @Override
    public void showLoadingSpinner() {
        mCoreInterface.showLoadingSpinner();
    }

    @Override
    public void onOptionsClicked() {
        mCoreInterface.openMultiPathOptions(false, false);
    }

    @Override
    public void onStepVisibilityClicked() {
        // Waits DELAY_SHORT so the step's layout change can settle before insets are recomputed;
        // manageMapDisplay itself stops if the page was cleared meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manageMapDisplay(isFullScreen, false, true);
            }
        }, DELAY_SHORT);
    }

    @Override
    public void onSearchTransportsStarted(final String url) {
        // The transport and route request dumps recorded here are handed to the GPS screen by
        // startGps.
        dataManager.setTransportRequest(url);
    }

    @Override
    public void onTransportRequestEnd(final String url, final int responseCode, final String body) {
        dataManager.updateTransportRequest(url, responseCode, body);
    }

    @Override
    public void onRoutesRequestStart(final CalvevelMultiPathTransportMode transport, final String url) {
        dataManager.addRouteRequest(transport, url);
    }

    @Override
    public void onRouteRequestEnd(final CalvevelMultiPathTransportMode transport, final String url, final int responseCode,
                                  final String body) {
        dataManager.updateRoutesRequest(transport, url, responseCode, body);
    }

    @Override
    public void onRoutesReset() {
        // Clears the drawn route, the staged alternatives and the recorded route requests, so a
        // new search starts without old polylines.
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            locationsMapManager.clearRoute();
        }
        alternativeRoutes.clear();
        dataManager.resetRouteRequests();
    }

    @Override
    public void onUrlIntercepted(String url) {
        // Uses the header's context to start the redirect intent; a null context skips both the
        // redirect and the web view removal.
        Context context = headerFragment.getContext();
        if (context != null) {
            Intent intent = OuiSNCFCalendarHelper.buildRedirectionIntent(url);
            // The static test callback, when set, receives the intent in place of starting an
            // activity.
            if (onUrlInterceptedForTestCallback != null) {
                onUrlInterceptedForTestCallback.openIntent(intent);
            } else {
                context.startActivity(intent);
            }
            removeWebViewFragment();
        }
    }

    @Override
    public void onMultiPathReady() {
        // Counterpart of onHeaderDisplayed: marks content ready and, if the header is already
        // displayed, forces a full redraw and re-enables interaction.
        contentReady = true;
        if (headerReady) {
            forceMapDisplay = true;
            manageMapDisplay(isFullScreen, false, true);
            disableAdditionalLayersIfNeeded();
            UiInteractionInterceptor.enableUiInteraction();
        }

        // Reset every time, so options changes apply only to the results that just loaded.
        dataManager.optionsChanged = false;
    }

    @Override
    public void prepareMapDisplay(MapFragment mapFragment) {
        // Registers this manager with the map and turns on the marker touch animation that
        // prepareMapClear turns off again.
        mapFragment.setMapFragmentInterface(this);
        mapFragment.enableTouchAnimOnMarker(true);
        disableAdditionalLayersIfNeeded();
        displayDefaultBackgroundPOI();
    }

    /**
     * The map fragment may be missing, in which case the layers are left as they are.
     */
    private void disableAdditionalLayersIfNeeded() {
        if (shouldDisablePolylineAdditionalLayers()) {
            MapFragment mapFragment = mCoreInterface.getMapFragment();
            if (mapFragment != null) {
                mapFragment.disableAdditionalLayers();
            }
        }
    }

    @Override
    public boolean shouldDisablePolylineAdditionalLayers() {
        // Reads the preference each time, so a change takes effect on the next call.
        Context context = mCoreInterface.getContentContainer().getContext();
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);
        return prefs.automaticSwitchTrafficPolyline();
    }

    @Override
    public void onMapReady(final MapFragment mapFragment) {
        // Applies the stored full-screen state without animation, then replays any updateMap that
        // arrived before the map manager existed.
        installMapListeners();
        applyFullScreen(isFullScreen, false);
        if (mapUpdatePending) {
            // The replay is posted to the map view so it runs after the map has finished its
            // current work; the pending flag is cleared as soon as it is posted.
            mapFragment.postToMapView(new Runnable() {
                @Override
                public void run() {
                    updateMap(currentRouteHolder, pendingAlternatives, true, true);
                }
            });
            this.mapUpdatePending = false;
        }
    }

    private void installMapListeners() {
        MapController mapController = mCoreInterface.getMapFragment().getMapController();
        if (mapController == null) {
            return;
        }

        // Polyline user data is cast to a route type string; an empty value leaves the touch
        // unhandled. A touch on a sibling route of another type asks the fragment to select it and
        // consumes the touch.
        mapController.setOnPolylineTouchedListener(userData -> {
            String clickedRouteType = (String) userData;
            if (TextUtils.isEmpty(clickedRouteType)) {
                return false;
            }
            CalvevelMultiPathRouteHolder selectedRouteHolder = getSelectedRouteHolder();
            if (selectedRouteHolder != null && !clickedRouteType.equals(selectedRouteHolder.getRouteType())) {
                CalvevelMultiPathRoute route = null;
                // Scans the selected route's provider for the first route with the touched type;
                // if none matches, the touch is not consumed.
                for (CalvevelMultiPathRouteHolder holder : selectedRouteHolder.getParentProvider().getRoutes()) {
                    if (clickedRouteType.equals(holder.getRouteType())) {
                        route = holder.getCalvevelMultiPathRoute();
                        break;
                    }
                }

                if (route != null) {
                    MultiPathFragment fragment = getMultiPathFragment();
                    fragment.onPolylineSelected(route);
                    return true;
                }
            }
            return false;
        });

        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            // Marker taps return false, so the map keeps its own handling.
            locationsMapManager.setTapListener(marker -> false);
        }
    }

    /**
     * Unregisters both listeners that installMapListeners set.
     */
    private void clearMapListeners() {
        MapController mapController = mCoreInterface.getMapFragment().getMapController();
        if (mapController != null) {
            mapController.setOnPolylineTouchedListener(null);
        }

        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            locationsMapManager.setTapListener(null);
        }
    }

    @Override
    public void prepareMapClear(MapFragment mapFragment) {
        // Forces the next display to redraw and leaves the map enabled with the marker touch
        // animation off for the next page.
        forceMapDisplay = true;
        mapFragment.setMapFragmentInterface(null);
        mapFragment.enableMap(true);
        mapFragment.enableTouchAnimOnMarker(false);
    }

    @Override
    public TransverseDataHolder getBackData() {
        // Hands the itinerary bounds back to the previous page, or null when the itinerary is
        // incomplete.
        return dataManager.mItineraryDataHolder.hasItinerary() ?
                new TransverseDataHolder(dataManager.mItineraryDataHolder.getBounds()) : null;
    }

    @Override
    public void startGps(CalvevelMultiPathRouteHolder routeHolder, boolean verifyMyLocation) {
        // Kept so onLocationPermissionResult can start GPS again after the permission is granted;
        // cleared when GPS starts or is cancelled.
        gpsRouteHolder = routeHolder;

        // Starts from the user's position unless checking is asked and the departure is not my
        // position; for example, verifyMyLocation true with an address as departure gives false.
        boolean startOnMyLocation = !verifyMyLocation ||
                dataManager.mItineraryDataHolder.isDepartureMyPosition();
        // The request dumps go with the route, the route used being the recorded dump for the
        // chosen route's transport mode.
        mCoreInterface.openGps(routeHolder.getRouteType(), dataManager.mItineraryDataHolder.getGPSRouteParams(),
                routeHolder.getCalvevelMultiPathRoute().getRoute().getGpsRouteData(),
                dataManager.getTransportRequestDump(), dataManager.getRouteRequestDump(routeHolder.getCalvevelMultiPathRoute().getTransportMode()),
                startOnMyLocation, this);
    }

    @Override
    public void onOptionsClicked(ItineraryFormDataHolder completeSearch) {
        // Stores the given holder before opening the options screen.
        dataManager.mItineraryDataHolder = completeSearch;
        this.onOptionsClicked();
    }

    //endregion

    //region WebViewFragmentListener

    @Override
    public void onHelpClicked() {
        mCoreInterface.onHelpClicked(false);
    }

    @Override
    public void onDebugDataXYClicked() {
        mCoreInterface.onDebugDataXYClicked();
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        mCoreInterface.displayDataXYLogs();
    }

    @Override
    public void onFullScreenRequested() {
        // Enters full screen with animation.
        setFullScreen(true);
    }

    //endregion

    //region HEADER FRAGMENT INTERFACE

    @Override
    public void onInputClicked(final @StringRes int prefixResId, final @StringRes int hintResId, final String input) {
        // Opens one search engine fragment at a time; if one already exists the click is ignored.
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        final SearchEngineFragment previousSearchEngineFragment = this.getSearchEngineFragment(fragmentManager);
        if (previousSearchEngineFragment == null) {
            final MapFragment mapFragment = mCoreInterface.getMapFragment();
            final GeoBounds mapBox = mapFragment.getBoundingBox();

            // The engine needs the visible map box for suggestions, so nothing opens until the map
            // reports one.
            if (mapBox != null) {
                final SearchEngineConfig config = new SearchEngineConfig.SearchEngineConfigBuilder()
                        .withLeftButton(true)
                        .canHaveSeveralResponses(false)
                        .hintResId(hintResId).prefixResId(prefixResId)
                        .origin(SuggestionOrigin.ITINERARY)
                        .clearLocationsOnSearch(false)
                        .showItineraryButton(false)
                        .displayMyLocation(true)
                        .build();

                final MapData mapData = new MapData(mapFragment.getZoom(), mapBox);
                final SearchEngineFragment searchEngineFragment = SearchEngineFragment.newInstance(config, mapData, input);

                // Added over android.R.id.content, so it covers the whole screen including the
                // header.
                fragmentManager.beginTransaction().
                        add(android.R.id.content, searchEngineFragment, SearchEngineFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean interceptOnSearchEngineBackPressed() {
        return false;
    }

    @Override
    public void onItineraryClick(ItineraryFormDataHolder complete) {
    }

    @Override
    public void onItineraryValidated(final ItineraryFormDataHolder complete, final boolean myPositionDeparture) {
        // Incomplete itineraries are ignored.
        if (!complete.hasItinerary()) {
            return;
        }
        itineraryValidated = myPositionDeparture;
        final MultiPathFragment multiPathFragment = getMultiPathFragment();
        // The results fragment counts as showing only when it is added and not on its way out.
        final boolean resultFragmentShowing = multiPathFragment != null &&
                multiPathFragment.isAdded() && !multiPathFragment.isRemoving();

        // Three cases: validated from my position, results not showing, or both. When results are
        // showing and the validation is not from my position, nothing changes.
        if (itineraryValidated || !resultFragmentShowing) {
            // when they are both false, nothing is changed: no need to update UI
            dataManager.optionsChanged = false;
            if (itineraryValidated && dataManager.dataHolder != null) {
                // Stored results no longer count as fully loaded once the itinerary is validated
                // again.
                RoutesDataHolder.INSTANCE.setAreAllRoutesLoaded(false);
            }
            // Stores the value returned by getCopy as the page's form.
            dataManager.mItineraryDataHolder = complete.getCopy();
            if (resultFragmentShowing) {
                // results are currently displayed
                clearRoute();
                multiPathFragment.onItineraryValidated(dataManager.mItineraryDataHolder);
            } else {
                // Otherwise the results fragment is opened in its own transaction, committed even
                // after state save.
                StatsWrapper.INSTANCE.backStatContextBefore(StatContext.ITINERARY_FORM);
                final FragmentTransaction ft = mCoreInterface.getSupportFragmentManager().beginTransaction();
                this.displayItineraryFragment(ft);
                ft.commitAllowingStateLoss();
            }
        }
    }

    //endregion

    //region CALVEVEL FRAGMENT INTERACTIONS (other than CalvevelPageManager)

    private SearchEngineFragment getSearchEngineFragment(final FragmentManager fragmentManager) {
        return (SearchEngineFragment) fragmentManager.findFragmentByTag(SearchEngineFragment.class.getName());
    }

    //endregion


    //region MAP FRAGMENT INTERACTION

    @Override
    public MapFragment getMapFragment() {
        return mCoreInterface.getMapFragment();
    }

    @Override
    public void searchCategory(final MapData mapData, final CalvevelCategoryMenu calvevelCategoryMenu) {
        mCoreInterface.searchCategory(mapData, calvevelCategoryMenu, null, false, true);
    }

    @Override
    public void onOpinionClicked() {
        // The opinion form URL is built from the current departure, step, arrival and date, and
        // uses the header's context.
        ItineraryFormDataHolder holder = this.dataManager.mItineraryDataHolder;
        final WebViewFragment webViewFragment =
                WebViewFragment.newInstance(OpinionUrlUtil.getMultiPathUrl(headerFragment.getContext(),
                        holder.getDepartureHolder(), holder.getStepHolder(), holder.getArrivalHolder(), holder.getDate()),
                        R.id.multipath_opinion, true);

        FragmentTransaction ft = mCoreInterface.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content_container, webViewFragment, WebViewFragment.class.getName());
        ft.commitAllowingStateLoss();

        // Sends a click stat for the opinion footer each time the form opens.
        StatsBuilder statsBuilder = new StatsBuilder();
        statsBuilder.sendClickStat(R.id.clic_footer_opinion);
    }

    @Override
    public void onRequestSuccess(final OnRequestSuccessHolder inputRequest) {
        // The search engine closes only if the header accepted the result; otherwise it stays
        // open.
        if (headerFragment.onInputSearchDone(inputRequest)) {
            removeSearchEngineFragment();
        }
    }

    @Override
    public void onBackClicked(View v) {
        // The click stat uses the clicked view's id.
        StatsBuilder statsBuilder = new StatsBuilder();
        statsBuilder.sendClickStat(v.getId());

        mCoreInterface.performBack();
    }

    @Override
    public void onSuggestionClicked(final OnRequestSuccessHolder onRequestSuccessHolder) {
        if (headerFragment.onInputSearchDone(onRequestSuccessHolder)) {
            removeSearchEngineFragment();
        }
    }

    @Override
    public void onMapPlaceHolderResized() {
        // Padding is recomputed only in the reduced layout after the header is displayed, using
        // the results fragment's current map height.
        if (this.headerReady && !this.isFullScreen) {
            final MultiPathFragment multiPathFragment = getMultiPathFragment();
            if (multiPathFragment != null) {
                final int mapViewHeight = multiPathFragment.getMapHeight();
                mCoreInterface.getMapFragment()
                        .setMapPadding((View) mCoreInterface.getContentContainer().getParent(),
                                mCoreInterface.getHeaderShadow(), mapViewHeight, mapInsets);
            }
        }
    }

    @Override
    public void onCloseFullScreen() {
        setFullScreen(false);
    }

    @Override
    public void onOrientationChanged() {
        // Lets the results fragment relayout, then only recenters the polyline instead of
        // redrawing it.
        final MultiPathFragment multiPathFragment = getMultiPathFragment();
        if (multiPathFragment != null) {
            multiPathFragment.onOrientationChanged();
        }
        manageMapDisplay(isFullScreen, true, true);
    }

    @Override
    public void onResultsScroll(final float headerAlpha) {
        // Kept for the saved state even when no header is attached.
        this.headerBackgroundAlpha = headerAlpha;
        final HeaderFragment headerFragment = this.headerFragment;
        if (headerFragment != null) {
            headerFragment.setSummaryBackground(headerAlpha, false);
        }
    }

    @Override
    public void onMyPositionSubmit() {
        if (headerFragment.onMyPositionSubmit()) {
            removeSearchEngineFragment();
        }
    }

    @Override
    public void onSearchEngineReady(final SearchEngineFragment searchEngineFragment) {
        searchEngineFragment.displaySuggestions();
    }

    @Override
    public boolean removeSearchEngineFragment() {
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        final SearchEngineFragment searchEngineFragment = (SearchEngineFragment) fragmentManager
                .findFragmentByTag(SearchEngineFragment.class.getName());

        if (searchEngineFragment != null && !searchEngineFragment.isRemoving()) {
            searchEngineFragment.removeSelfWithAnimation(fragmentManager);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRouteSummaryDisplayed(@NonNull final CalvevelLocation selectedLocation, @NonNull final CalvevelMultiPathRoute routeDisplayedInSummary) {

    }

    @Override
    public void onSearchEditClicked(Context context, String currentText) {

    }

    @Override
    public void onMapOptionsOpened() {
        // In landscape, opening map options also switches to full screen.
        if (mCoreInterface.getHeaderContainer().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        }
    }

    @Override
    public void onMapButtonPressed() {

    }

    @Override
    public void onListButtonPressed() {

    }

    @Override
    public void summaryAlreadyManaged(boolean summaryDisplayed) {

    }

    @Override
    public void onFilterButtonPressed() {

    }

    @Override
    public boolean isInFullScreen() {
        return isFullScreen;
    }

    @Override
    public void performSearch(String query, boolean searchEngineClosedOnResults) {

    }

    @Override
    public void onSearchInputVisibilityChanged(boolean isFullScreen) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public boolean onSearchEasterEggDisplayed(SearchEasterEgg searchEasterEgg) {
        return false;
    }

    @Override
    public void onHeaderSummaryDisplayed() {

    }

    @Override
    public void onMenuClicked() {
    }

    @Override
    public void onHeaderBackPressed() {

    }

    @Override
    public boolean hasPopup() {
        return false;
    }

    @Override
    public void onGoPressed() {

    }

    @Override
    public void onSearchCleared() {

    }

    @Override
    public void onSuggestionClosed() {

    }

    @Override
    public void onSuggestionsDisplayed() {

    }

    @Override
    public void onHeaderAnimationComplete() {

    }

    @Override
    public void onHeaderSummaryAnimationBegins() {

    }

    @Override
    public void onHeaderSummaryRemoved() {

    }

    @Override
    public void onPermissionAsked() {

    }

    @Override
    public void searchCategoryAround(CategoriesMenuItem item) {
        // Needs a route on the map; otherwise the category search is not started.
        if (currentRouteHolder == null) {
            return;
        }

        StatsBuilder statsBuilder = new StatsBuilder();
        // The stat records the route's transport, with address search false and external id 0.
        statsBuilder.setTransportGroupAndMode(currentRouteHolder);
        long byExternalId = 0L;
        boolean byAddress = false;
        statsBuilder.setCategoriesMenuItem(item, byAddress, byExternalId);
        statsBuilder.sendClickStat(R.id.click_categories_menu_item_route);

        // The map data comes from the current route and zoom, and the same form details as
        // searchPoiAroundClicked go into the POI-on-route holder.
        MapData mapData = new MapData(currentRouteHolder.getCalvevelMultiPathRoute(), mCoreInterface.getMapFragment().getZoom());
        CalvevelCategoryMenu calvevelCategoryMenu = new CalvevelCategoryMenu(item, mapData);
        ItineraryFormDataHolder mItineraryDataHolder = dataManager.mItineraryDataHolder;
        PoiOnRouteDataHolder holder =
                new PoiOnRouteDataHolder(mItineraryDataHolder.getDepartureHolder(), mItineraryDataHolder.getStepHolder(),
                        mItineraryDataHolder.getArrivalHolder(), mItineraryDataHolder.getBounds(),
                        mItineraryDataHolder.getGPSRouteParams()
                );
        mCoreInterface.searchCategory(mapData, calvevelCategoryMenu, holder, false, true);
    }

    @Override
    public boolean onUserLocationCLicked(LatLng location) {
        // In full screen, a tap on the user's location leaves full screen and consumes the tap.
        if (isFullScreen) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPostMapClick(@NonNull final LatLng position, @Nullable BackgroundPOI backgroundPOI) {
        // A tap after the map has handled it toggles full screen when an itinerary exists; the tap
        // is consumed either way.
        if (dataManager.mItineraryDataHolder.hasItinerary()) {
            setFullScreen(!isFullScreen);
        }
        return true;
    }

    @Override
    public boolean onMapClick(@NonNull final LatLng position, @Nullable BackgroundPOI backgroundPOI) {
        return false;
    }

    @Override
    public boolean onMapLongClick(LatLng position) {
        return false;
    }

    @Override
    public void onGPSStarted(CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder) {
        // GPS started, so there is nothing to resume after a permission result.
        gpsRouteHolder = null;
    }

    @Override
    public void onUsedCancelled() {
        gpsRouteHolder = null;
    }

    @Override
    public void onArrivalReachedOutSideGPS() {
        // Resets the header view after arrival is reached outside the GPS screen.
        if (headerFragment != null) {
            headerFragment.reinitHeaderView();
        }
    }

    @Override
    public void onLocationPermissionResult(int result) {
        // On grant, a pending GPS start resumes when location is on; otherwise the map, an open
        // search engine, or the header gets the new location, in that order.
        if (result == Activity.RESULT_OK) {
            if (gpsRouteHolder != null) {
                Context context = mCoreInterface.getContentContainer().getContext();
                if (CalvevelLocationManager.getInstance().isLocationAvailable(context)) {
                    // Passes false so the departure is not checked again.
                    startGps(gpsRouteHolder, false);
                }
            } else if (isFullScreen) {
                mCoreInterface.getMapFragment().onLocationPermissionGranted(true);
            } else {
                SearchEngineFragment searchEngineFragment = getSearchEngineFragment(mCoreInterface.getSupportFragmentManager());
                if (searchEngineFragment != null && searchEngineFragment.isInSearchMode()) {
                    searchEngineFragment.onLocationAvailable();
                } else {
                    // Re-runs header setup and refreshes its itinerary info now that location is
                    // allowed.
                    onHeaderReady();
                    headerFragment.updateItineraryInfo();
                }
            }
        } else {
            // On refusal, a pending GPS start is dropped, and the header drops my position only
            // while results are not yet loaded in the reduced layout.
            gpsRouteHolder = null;
            mCoreInterface.getMapFragment().onLocationPermissionNotGranted();
            if (!isFullScreen && !contentReady) {
                if (headerFragment != null) {
                    headerFragment.reInitWithoutMyLocation();
                }
            }
        }
    }

    //endregion

    //region SEND STATS

    @Override
    public void shareAppWithFacebook(final @NonNull Context context) {
        // Passes the results fragment, which may be null when it is not attached.
        shareAppWithFacebook(context, getMultiPathFragment());
    }

    @NonNull
    @VisibleForTesting
    public MultiPathDataManager getMultiPathDataManager() {
        // Returns the live instance, not a copy.
        return dataManager;
    }

    @VisibleForTesting
    public MultiPathFragment getMultiPathFragment() {
        // Looks the results fragment up by its class-name tag; null when it is not attached.
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        return (MultiPathFragment) fragmentManager.findFragmentByTag(MultiPathFragment.class.getName());
    }

    //endregion

    //region PREPARE INTERFACE

    @Override
    public void prepareInterfaceDisplay(final FragmentTransaction ft, @Nullable TransverseDataHolder transverseDataHolder) {
        // Sets up the page inside the caller's transaction: it applies data passed from the
        // previous page, reuses or creates the header, decides whether the results fragment can be
        // shown now, and measures the markers for map insets.
        interfaceCleared = false;
        if (transverseDataHolder != null) {
            SearchHolder arrivalHolder = transverseDataHolder.getArrivalHolder();
            SearchHolder stepHolder = transverseDataHolder.getStepHolder();
            // The arrival wins over the step: when both are passed, only the arrival is set.
            // Markers are redrawn only if the map manager exists.
            if (arrivalHolder != null || stepHolder != null) {
                if (arrivalHolder != null) {
                    dataManager.mItineraryDataHolder.setArrivalHolder(arrivalHolder);
                } else {
                    dataManager.mItineraryDataHolder.setStepHolder(stepHolder);
                }
                LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
                if (locationsMapManager != null) {
                    initializeItineraryOnMap(false, locationsMapManager);
                }
            }
        }
        installMapListeners();
        // Both options flags become false when no data was passed.
        this.dataManager.optionsChanged = transverseDataHolder != null && transverseDataHolder.haveMultiPathOptionsChanged();
        this.dataManager.transportModeOptionsChanged = transverseDataHolder != null && transverseDataHolder.haveMultiPathTransportModeOptionsChanged();
        /*
        HEADER
         */
        HeaderFragment headerFragment = this.headerFragment = this.getHeaderFragment();
        // A header on its way out is replaced, not reused.
        if (headerFragment == null || headerFragment.isRemoving()) {
            this.headerFragment = HeaderFragment.newInstance(1, dataManager.mItineraryDataHolder);
            ft.setCustomAnimations(R.anim.cui_slide_drop_down_fast, R.anim.cui_slide_out_up_fast);
            ft.replace(R.id.core_header_container, this.headerFragment, HeaderFragment.class.getName());
        } else {
            // set header fragment listener
            headerFragment.setListener(this);
            // set the correct header view
            headerFragment.displayMultipathMode();
            // set the correct background alpha
            headerFragment.changeBackgroundOpacity(1);
        }

        // Without a complete itinerary, the page stat is sent and the map centers on the partial
        // form.
        if (!this.dataManager.mItineraryDataHolder.hasItinerary()) {
            StatsBuilder statsBuilder = new StatsBuilder();
            statsBuilder.sendDisplayStat(R.id.page_my_path);
            onItineraryUpdated(dataManager.mItineraryDataHolder);
        } else if (!this.itineraryValidated || dataManager.optionsChanged) {
            // The results are shown now unless my location is yet to be had (the header is resolving
            // it, or waits for the location to be allowed or turned on) or the header is validating.
            // In those cases onItineraryValidated shows them later.
            SearchHolder myPosition = dataManager.mItineraryDataHolder.getMyPositionSearchHolder();
            // The results are shown now only when the header is neither loading my location nor
            // validating, and my position, if used, already has a location.
            if (!this.headerFragment.isLoadingMyLocationForMultipath() && !this.headerFragment.isItineraryValidatedMultiPath()
                    && (myPosition == null || myPosition.getCalvevelLocation() != null)) {
                // itinerary is known at this point, display result fragment immediately
                this.displayItineraryFragment(ft);
            }

        }

        final Context context = mCoreInterface.getContentContainer().getContext();
        final Bitmap arrivalMarker = MapItineraryUtil.getBitmapArrivalMarker(context);
        final Bitmap departureMarker = MapItineraryUtil.getBitmapDepartureMarker(context);

        // Measures the marker bitmaps once per display so manageMapDisplay and
        // initializeItineraryOnMap can rebuild insets without decoding them again.
        arrivalMarkerHeight = arrivalMarker.getHeight();
        departureMarkerHeight = departureMarker.getHeight() / 2;
        // Seeds the insets from the arrival marker; they are recomputed from the stored heights on
        // each later display.
        MapItineraryUtil.initRouteMapViewInsets(mapInsets, arrivalMarker);
    }

    @Override
    public void onItineraryUpdated(@Nullable final ItineraryFormDataHolder completeSearch) {
        // Only incomplete forms are stored here; complete itineraries go through
        // onItineraryValidated.
        if (completeSearch != null && !completeSearch.hasItinerary()) {
            dataManager.mItineraryDataHolder = completeSearch.getCopy();
            final MapController mapController = mCoreInterface.getMapFragment().getMapController();

            if (mapController != null) {
                // Centering waits DELAY_LONG and is skipped if the page was cleared meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interfaceCleared) {
                            return;
                        }
                        centerOnItinerary(mapController);
                    }
                }, DELAY_LONG);
            }
        }
    }

    @Override
    public void onSearchEngineFragmentDestroyed() {
        headerFragment.onSearchEngineFragmentDestroyed();
    }

    @Override
    public boolean manageBeforeAnimationFullScreen(boolean fullScreen) {
        // When leaving full screen, hides the map options and logo before the animation and
        // returns true; otherwise returns false and changes nothing.
        if (!fullScreen) {
            MapFragment mapFragment = mCoreInterface.getMapFragment();
            if (mapFragment != null) {
                mapFragment.showMapOptions(false);
                mapFragment.displayMapLogo(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void manageMapDisplay(boolean fullScreen, boolean onlyCenterCenter, final boolean hasDisplayAlternativesBeenRequested) {
        // Lays out and frames the map for the given full-screen state. A change of state also
        // forces polylines to be redrawn; for example, when it was false and true is passed, the
        // field becomes true and the route is drawn again.
        if (interfaceCleared) {
            return;
        }
        boolean renewPolyLines = false;

        if (isFullScreen != fullScreen) {
            isFullScreen = fullScreen;
            renewPolyLines = true;
        }

        MapFragment mapFragment = mCoreInterface.getMapFragment();
        // Insets are recomputed on every call from the stored marker heights and the current form.
        MapItineraryUtil.initRouteMapViewInsets(mapInsets,
                arrivalMarkerHeight, departureMarkerHeight, dataManager.mItineraryDataHolder);

        // Full screen pads only by the insets and shows the full map; the reduced layout runs only
        // after the header is displayed.
        if (isFullScreen) {
            mapFragment.setMapFullScreenPaddingWithAddInsets(false, mapInsets);
            MapDisplayUtils.displayFullMap(mapFragment);
        } else if (headerReady) {
            // With results, the map is padded by the results fragment's map height and enabled;
            // without them it is padded by the header shadow and disabled.
            MultiPathFragment mResultsFragment = getMultiPathFragment();
            if (mResultsFragment != null) {
                mResultsFragment.adjustMapAndFooter();
                int mapHeight = mResultsFragment.getMapHeight();

                mapFragment.setMapPadding((View) mCoreInterface.getContentContainer().getParent(), mCoreInterface
                                .getHeaderShadow(),
                        mapHeight, mapInsets);

                mapFragment.enableMap(true);
            } else {
                mapFragment.setMapPadding(mCoreInterface.getHeaderShadow(), null, true);
                mapFragment.enableMap(false);
            }

            MapDisplayUtils.displayReducedMap(mapFragment, false);
        }

        // Map buttons and logo are shown only in full screen; options are shown in both layouts.
        mapFragment.displayMapButtons(isFullScreen);
        mapFragment.displayMapLogo(isFullScreen);
        mapFragment.showMapOptions(true);

        if (dataManager.mItineraryDataHolder.hasItinerary()) {
            // Redraws when forced, when full screen changed, or whenever the layout is reduced.
            if (forceMapDisplay || renewPolyLines || !isFullScreen) {
                final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
                if (locationsMapManager != null) {
                    locationsMapManager.clearMarkers();

                    if (!onlyCenterCenter) {
                        // The selected route is read now, not when the delayed runnable runs.
                        final CalvevelMultiPathRouteHolder selectedRouteHolder = getSelectedRouteHolder();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (interfaceCleared) {
                                    return;
                                }
                                // Centering and transport re-init are both on only in the reduced
                                // layout; the callback gets the route read above and whether
                                // alternatives were requested.
                                locationsMapManager.displayWholeRoute(true, !isFullScreen, !isFullScreen, new MultiPathMapCallback(MultiPathManager.this, selectedRouteHolder, hasDisplayAlternativesBeenRequested, mapFragment));
                            }
                        }, DELAY_LONG);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (interfaceCleared) {
                                    return;
                                }
                                MapController mapController = mapFragment.getMapController();
                                if (mapController != null) {
                                    // Recenters on the polyline at the current zoom, cut to an
                                    // int.
                                    mapController.centerOnPolyline(false, (int) mapFragment.getZoom(), null);
                                }
                            }
                        }, DELAY_SHORT);
                    }
                }
            }
        } else {
            // Without an itinerary, the map centers on the form's bounds right away.
            final MapController mapController = mapFragment.getMapController();
            if (mapController != null) {
                centerOnItinerary(mapController);
            }
        }
    }

    /**
     * Creates the results fragment from the saved data if none is attached or it is on its way
     * out; otherwise refreshes the one attached and re-registers this listener.
     */
    private void displayItineraryFragment(@NonNull final FragmentTransaction ft) {
        MultiPathFragment multiPathFragment = getMultiPathFragment();
        if (multiPathFragment == null || multiPathFragment.isRemoving()) {
            multiPathFragment =
                    MultiPathFragment.newInstance(dataManager.mItineraryDataHolder, dataManager.optionsChanged,
                            dataManager.transportModeOptionsChanged, dataManager.dataHolder, dataManager.fullScreen,
                            dataManager.timestamp, dataManager.orderType, origin);
            ft.setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down)
                    .replace(R.id.core_content_container, multiPathFragment, MultiPathFragment.class.getName());
        } else {
            multiPathFragment.updateItinerary(this.dataManager.mItineraryDataHolder);
            multiPathFragment.setListener(this);
            // An attached fragment is told about options changes only when they happened.
            if (dataManager.optionsChanged) {
                multiPathFragment.onOptionsChanged(dataManager.transportModeOptionsChanged);
            }
        }

        multiPathFragment.forceMultiPathResultPageStat();

        // remove the fragment displayed in the footer container
        final Fragment footerFragment = mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_footer_container);
        if (footerFragment != null) {
            ft.remove(footerFragment);
        }
    }

    private void centerOnItinerary(@NonNull MapController mapController) {
        final GeoBounds geoBounds = dataManager.mItineraryDataHolder.getBounds();
        final double zoom;
        // A form with only the user's position zooms to 15, unless its bounds are the FRANCE
        // constant; every other case zooms to fit the bounds.
        if (dataManager.mItineraryDataHolder.hasOnlyMyPosition() && !geoBounds.equals(GeoConstants.FRANCE)) {
            zoom = 15.0;
        } else {
            zoom = mapController.getZoomFromBoundingBox(geoBounds);
        }
        mapController.center(geoBounds.getCenter(), zoom, true);
    }

    @Override
    public void prepareInterfaceClear(final FragmentTransaction ft, final boolean clearInterface) {
        // Sets interfaceCleared first so pending runnables stop, then unregisters the map
        // listeners and marks the header as not ready.
        mCoreInterface.setHeaderShadowVisibility(false, false);
        interfaceCleared = true;
        clearMapListeners();
        headerReady = false;
        MultiPathFragment multiPathFragment = getMultiPathFragment();

        // A full clear wipes the markers and route; otherwise the results are saved so a later
        // display can rebuild them.
        if (clearInterface) {
            if (multiPathFragment != null) {
                multiPathFragment.prepareClear();
            }

            final LocationsMapManager oMapManager = mCoreInterface.getLocationsMapManager();
            if (oMapManager != null) {
                oMapManager.clearMarkers();
                oMapManager.clearRoute();
            }
        } else {
            saveItineraryState();
        }

        // remove fragment if it exists and wasn't just removed
        if (multiPathFragment != null && !multiPathFragment.isRemoving()) {
            multiPathFragment.hideSpecialEvent();
            ft.setCustomAnimations(0, R.anim.cui_exit_slide_down, 0, R.anim.cui_exit_slide_down).remove(multiPathFragment);
        }
    }

    private void saveItineraryState() {
        final MultiPathFragment mResultsFragment = getMultiPathFragment();
        // Without the results fragment, the earlier saved values are kept.
        if (mResultsFragment != null) {
            dataManager.dataHolder = mResultsFragment.getDataHolder();
            dataManager.fullScreen = mResultsFragment.hasUserSelectedRoute();
            dataManager.timestamp = mResultsFragment.getLastDisplayedReloadTips();
            dataManager.orderType = mResultsFragment.getListOrderType();
        }
    }

    /**
     * The isFullScreen parameter shadows the field; when it is false and results are attached, the
     * insets and padding are rebuilt before the markers are set.
     */
    private void initializeItineraryOnMap(final boolean isFullScreen, final LocationsMapManager locationsMapManager) {
        ItineraryFormDataHolder formDataHolder = dataManager.mItineraryDataHolder;
        // Throws when the departure or arrival holder is missing; the step is optional.
        final CalvevelLocation departureLocation = Objects.requireNonNull(formDataHolder.getDepartureHolder()).getCalvevelLocation();
        final CalvevelLocation arrivalLocation = Objects.requireNonNull(formDataHolder.getArrivalHolder()).getCalvevelLocation();
        CalvevelLocation stepLocation = (formDataHolder.getStepHolder() != null) ?
                formDataHolder.getStepHolder().getCalvevelLocation() : null;

        if (!isFullScreen) {
            final MultiPathFragment mResultsFragment = getMultiPathFragment();
            if (mResultsFragment != null) {
                final MapFragment oMap = mCoreInterface.getMapFragment();

                MapItineraryUtil.initRouteMapViewInsets(mapInsets,
                        arrivalMarkerHeight, departureMarkerHeight, this.dataManager.mItineraryDataHolder);

                mResultsFragment.adjustMapAndFooter();
                // Padding uses the header view here, and only after the header is displayed.
                if (headerReady) {
                    final int mapViewHeight = mResultsFragment.getMapHeight();
                    oMap.setMapPadding((View) mCoreInterface.getContentContainer().getParent(), this.headerFragment.getView(),
                            mapViewHeight, mapInsets);
                }
            }
        }

        // Markers are set only when the manager and both locations exist.
        if (locationsMapManager != null && departureLocation != null && arrivalLocation != null) {
            locationsMapManager.initializeItineraryData(departureLocation, stepLocation, arrivalLocation, true, isFullScreen);
        }
    }

    @Override
    public void onItineraryPressed() {
    }

    private void setFullScreen(boolean fullScreenEnabled) {
        // Animated version of applyFullScreen.
        applyFullScreen(fullScreenEnabled, true);
    }

    /**
     * Tells the results fragment, then the core screen; the isFullScreen field is assigned in this
     * class only by manageMapDisplay and the state restore.
     */
    private void applyFullScreen(boolean fullScreenEnabled, boolean smoothly) {
        MultiPathFragment multiPathFragment = getMultiPathFragment();
        if (multiPathFragment != null) {
            multiPathFragment.updateFullScreen(fullScreenEnabled);
        }

        mCoreInterface.displayFullScreen(fullScreenEnabled, smoothly);
    }

    /**
     * Test hook that receives the redirect intent in place of startActivity.
     */
    public interface OnUrlInterceptedInterface {
        void openIntent(Intent intent);
    }
}
