/*
 * Manages a map page that shows the results of a POI search, either along a route or nearby,
 * depending on the `dataManager.isNearby` flag. `prepareInterfaceDisplay` installs the page
 * fragments and the header. If no results are held yet, it calls `startSearch`; otherwise it
 * refits the map. Results from `startSearch`'s callback or from `handleSearchResult` reach
 * `centerMap`. That method fits the map to the POIs and stores the bounds that
 * `getCalvevelLocations` later uses to filter locations. Picking a POI opens its card in nearby
 * mode. In on-route mode it goes through `centerOnSearchedLocation` and `showGpsConfirmDialog`,
 * which hand modified route params to the core. `mIsDestroyed` makes async callbacks stop once the
 * page is cleared, and `isFirstSearch` plus the data manager are saved and restored through a
 * `Bundle`.
 */
package com.calvevel.app.pages.poionroute;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.SearchableMapPageDataManager;
import com.calvevel.app.common.SearchableMapPageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.SearchEngineFragment;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchBuilder;
import com.calvevel.app.common.search.searchhandler.SearchCallback;
import com.calvevel.app.common.search.searchhandler.SearchManager;
import com.calvevel.app.gps.GPSDialogHelper;
import com.calvevel.app.gps.view.TransverseNavigationHeaderFragment;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.home.poilist.horizontal.PoiHorizontalListFragment;
import com.calvevel.app.pages.home.poilist.vertical.PoiListFragment;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.util.BitmapUtils;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.CalvevelPolyline;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.json.rubrics.RubricColorsHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable map page displaying the results of a POI search along a route.
 * 
 * @see #showSearchEngineFragment(String, boolean)
 * @see #handleSearchResult(OnRequestSuccessHolder) results handling
 */
public class PoiOnRouteManager extends SearchableMapPageManager implements GPSDialogHelper.StartGPSCallback {

    public static final String TAG = "PoiOnRouteManager";
 
    /**
     * Bundle key under which the whole `dataManager` is parcelled in `onSaveInstanceState` and
     * read back in `onRestoreInstanceState`.
     */
    public static final String DATA_KEY = "PoiOnRouteManager.Data";
    /**
     * Bundle key for `isFirstSearch`. On restore, a missing entry defaults to true.
     */
    public static final String FIRST_SEARCH_KEY = "PoiOnRouteManager.FIRST_SEARCH";

    /**
     * Tag of the empty placeholder fragment put in the core content container. An existing
     * fragment with this tag is reused instead of creating a new one.
     */
    public static final String FRAGMENT_TAG = "PoiOnRouteManager";
    
    /**
     * True until `centerMap` first runs with results. While true, `getCurrentMapData` returns the
     * search builder's map data and `centerMap` also includes the route bounds.
     */
    public boolean isFirstSearch = true;
    /**
     * Page-specific state: `mDataHolder` (route data, may be null), the `isNearby` mode flag and
     * the `isOnRoute` flag. It is kept apart from the inherited `mDataManager`, which holds the
     * search builder and the results.
     */
    public final PoiOnRouteDataManager dataManager;
    
    /**
     * @param coreInterface core interface
     */
    public PoiOnRouteManager(CoreInterface coreInterface) {
        // Only the page-specific data manager is created here. The data holder, mode flag and
        // search builder are not assigned by this constructor.
        super(coreInterface);
        dataManager = new PoiOnRouteDataManager();
    }

    /**
     * @param coreInterface core interface
     * @param searchBuilder search builder
     * @param dataHolder POI on route current data
     * @param isWaypoint page display mode flag
     */
    public PoiOnRouteManager(CoreInterface coreInterface, @NonNull SearchBuilder searchBuilder,
                              @Nullable PoiOnRouteDataHolder dataHolder, boolean isWaypoint) {
        super(coreInterface);
        
        // A fresh inherited data manager is created so the given search builder can be stored on
        // it.
        mDataManager = new SearchableMapPageDataManager();
        dataManager = new PoiOnRouteDataManager();
        
        // May be null. `drawItineraryAndRoute`, the route part of `centerMap` and the GPS
        // confirmation all skip their work in that case.
        dataManager.mDataHolder = dataHolder;
        // The waypoint flag becomes the mode. When true (nearby), cards open and the search edit
        // reopens the engine. When false (on route), picking a POI asks for GPS confirmation and a
        // navigation header is added.
        dataManager.isNearby = isWaypoint;
        
        mDataManager.mSearchBuilder = searchBuilder;
    }

    @VisibleForTesting
    @NonNull
    public PoiOnRouteDataManager getPoiOnRouteDataManager() {
        return dataManager;
    }

    @Override
    public CalvevelBasePageManager.PAGE getPage() {
        return CalvevelBasePageManager.PAGE.POI_ON_ROUTE;
    }

    @Override
    public PoiHorizontalListFragment getPoiHorizontalListFragmentNewInstance() {
        // The horizontal list is built with the same mode flag as the page.
        return PoiHorizontalListFragment.newInstance(dataManager.isNearby);
    }

    //==============================================================================================
    // TRANSLUCENT
    //==============================================================================================

    @Override
    public void onCloseFullScreen() {
        mCoreInterface.displayFullScreen(false, dataManager.isNearby, true);
    }

    @Override
    public void displayFullScreen(boolean isFullScreen) {
        mCoreInterface.displayFullScreen(isFullScreen, dataManager.isNearby, true);
    }

    @Override
    public void onMapOptionsOpened() {
        // Opening map options forces full screen, but only when the device is in landscape.
        Configuration configuration = mCoreInterface.getHeaderContainer().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCoreInterface.displayFullScreen(true, dataManager.isNearby, true);
        }
    }

    //==============================================================================================
    // METHOD TO OVERRIDE
    //==============================================================================================

    @CallSuper
    @Override
    public void prepareInterfaceDisplay(@NonNull FragmentTransaction fragmentTransaction,
                                        @Nullable TransverseDataHolder transverseDataHolder) {
        // Marks the page as displayed in the shared data manager before any fragment work.
        mDataManager.mIsDisplayed = true;

        mCoreInterface.getMapFragment().displayMapButtons(false);

        FragmentManager fm = mCoreInterface.getSupportFragmentManager();
        // Reuses the tagged placeholder when present, so replacing into the content container
        // never stacks a second one under the same tag.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new Fragment();
        }
        fragmentTransaction.replace(R.id.core_content_container, fragment, FRAGMENT_TAG);

        // find existing or add header
        mHeader = findHeaderFragment(fm);
        // An existing header that is not being removed is reused and refreshed at once. Otherwise
        // a new one is added with a fade animation, and its display mode is set later in
        // `onHeaderReady`.
        if (mHeader != null && !mHeader.isRemoving()) {
            mHeader.setListener(this);

            refreshHeader(transverseDataHolder);
            refreshSummary();

            mHeader.changeBackgroundOpacity(1f);
            mHeader.displayPoiOnRoute(dataManager.isNearby);
        } else {
            mHeader = HeaderFragment.newInstance(1f);
            fragmentTransaction
                    .setCustomAnimations(R.anim.cui_fade_in, R.anim.cui_fade_out)
                    .replace(R.id.core_header_container,
                             mHeader,
                             HeaderFragment.class.getName());
        }

        // The navigation header exists only in on-route mode. `prepareInterfaceClear` removes it
        // by the same simple-name tag.
        if (!dataManager.isNearby) {
            TransverseNavigationHeaderFragment transverseFragment = TransverseNavigationHeaderFragment.newInstance();
            fragmentTransaction.add(R.id.core_navigation_header, transverseFragment, TransverseNavigationHeaderFragment.class.getSimpleName());
        }

        // In list mode the list fragment is added only when it is not already attached, which
        // avoids a duplicate. In map mode the header shadow is shown instead.
        if (mIsPoisDisplayedAsList) {
            Fragment poiListFragment = getPoiListFragment(fm);
            if (poiListFragment == null || !poiListFragment.isAdded()) {
                fragmentTransaction.add(R.id.core_content_container,
                                        PoiListFragment.newInstance(mDataManager.isFromCategorySearch(),
                                                                    mDataManager.mNeedToRestoreSelectedPoiListItem),
                                        PoiListFragment.class.getName());
            }
        } else {
            mCoreInterface.setHeaderShadowVisibility(true, true);
        }

        // Reset before `startSearch`, because the search callbacks and `centerMap` return early
        // while the page is marked destroyed.
        mIsDestroyed = false;
        
        // Null results mean no search has run yet, so one is started. With results already held,
        // the map is refit without animation.
        if (mDataManager.mCalvevelLocations == null){
            startSearch();   
        }
        else {
            centerMap(false);
        }

        UiInteractionInterceptor.enableUiInteraction();
    }

    /**
     * Looks up the header by the class-name tag used when it is added in
     * `prepareInterfaceDisplay`.
     */
    private HeaderFragment findHeaderFragment(FragmentManager fm) {
        return (HeaderFragment) fm.findFragmentByTag(HeaderFragment.class.getName());
    }

    @CallSuper
    @Override
    public void prepareInterfaceClear(FragmentTransaction fragmentTransaction, boolean cleared) {
        // Set first so that pending search callbacks, `handleSearchResult`, `centerMap` and
        // `onBoundingBoxChanged` all return early from now on.
        mIsDestroyed = true;

        SearchManager.cancelRequests();

        mCoreInterface.setHeaderShadowVisibility(false, false);
        // `mHeader` is used without a null check, so `prepareInterfaceDisplay` must have run
        // before this method.
        mHeader.setListener(null);

        removePoiHorizontalList(fragmentTransaction, false);

        FragmentManager fm = mCoreInterface.getSupportFragmentManager();
        // Removes the navigation header by its tag; in nearby mode it was never added, so nothing
        // is found.
        Fragment transverseNavigationHeaderFragment = fm.findFragmentByTag(TransverseNavigationHeaderFragment.class.getSimpleName());
        if (transverseNavigationHeaderFragment != null) {
            fragmentTransaction.remove(transverseNavigationHeaderFragment);
        }

        mHeader.enableStatusBar(true);
    }

    @CallSuper
    @Override
    public void prepareMapDisplay(@NonNull MapFragment mapFragment) {
        // Clears the markers and route left on the shared map before this page registers its own
        // listeners.
        clearMarkersAndRoute();

        mapFragment.addEventsMapListener(this);
        mapFragment.setMapFragmentInterface(this);
        // Map tracking is turned off while this page is shown and turned back on in
        // `prepareMapClear`. Both calls are posted to the map view.
        mapFragment.postToMapView(mapFragment::disableTrackingAvailable);

        displayDefaultBackgroundPOI();
    }

    @CallSuper
    @Override
    public void prepareMapClear(MapFragment mapFragment) {
        // Clears this page's markers and route before unregistering, so nothing remains for the
        // next page.
        clearMarkersAndRoute();

        mapFragment.removeEventsMapListener(this);
        mapFragment.setMapFragmentInterface(null);
        mapFragment.postToMapView(mapFragment::enableTrackingAvailable);
    }

    @Override
    public boolean shouldDisablePolylineAdditionalLayers() {
        // The result follows the stored preference for automatic traffic polyline switching.
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(mCoreInterface.getContentContainer().getContext());
        return preferencesHelper.automaticSwitchTrafficPolyline();
    }

    @Override
    public void setMapPadding() {
        setMapPadding(1.9d);
    }

    //==============================================================================================
    // SEARCH
    //==============================================================================================

    @Override
    public void onSearchEngineReady(final SearchEngineFragment searchEngineFragment) {
        UiInteractionInterceptor.enableUiInteraction();
    }

    @Override
    public boolean interceptOnSearchEngineBackPressed() {
        // Once a search has started or delivered results, back from the search engine is not
        // intercepted. Before that, back leaves the whole page through `performBack`.
        if (dataManager.isOnRoute) {
            return false;
        }
        mCoreInterface.performBack();
        return true;
    }

    @Override
    public void onSearchEditClicked(final Context context, final String query) {
        // Nearby mode reopens the local search engine with the current query. On-route mode asks
        // the core to edit the route search, using the builder's map data and the route holder.
        if (dataManager.isNearby) {
            showSearchEngineFragment(query, false);
        } else {
            mCoreInterface.editPoiOnRouteSearch(mDataManager.mSearchBuilder.getMapData(), dataManager.mDataHolder);
        }
    }

    @Override
    public void showSearchEngineFragment(String query, boolean openWithKeyboard) {
        // Suggestions opened from this page are tagged with the on-my-route origin.
        showSearchEngineFragment(query, openWithKeyboard, SuggestionOrigin.ON_MY_ROUTE);
    }

    @Override
    public boolean showSuggestionItineraryButton() {
        return false; // No need to handle itinerary
    }
    
    @Override
    public void performSearch(String query, boolean fromLocalSearchDone) {
        // no-op
    }

    @Override
    public void openCard(CalvevelLocation calvevelLocation, Suggestion suggestion) {
        // Nearby mode opens the normal card. On-route mode skips the card and goes to the GPS
        // confirmation path.
        if (dataManager.isNearby) {
            super.openCard(calvevelLocation, suggestion);
        } else {
            centerOnSearchedLocation(calvevelLocation);
        }
    }

    @Override
    public void openCard(boolean fromDateFilter, CalvevelLocation calvevelLocation, double polylinePercentage) {
        if (dataManager.isNearby) {
            super.openCard(fromDateFilter, calvevelLocation, polylinePercentage);
        } else {
            centerOnSearchedLocation(calvevelLocation);
        }
    }

    @Override
    public void onClickCalvevelLocation(int position, boolean fromUser) {
        // The superclass call updates the selection first, so `getSelectedLocation` below reads
        // the location that was just clicked.
        super.onClickCalvevelLocation(position, fromUser);
        if (dataManager.isNearby) {
            mCoreInterface.openCard(isFromDateFilter(), mDataManager.getSelectedLocation(), null);
        } else {
            centerOnSearchedLocation(mDataManager.getSelectedLocation());
        }
    }

    @Override
    public boolean handleBackPressed() {
        // When a search engine was showing and has been removed, the result is `isOnRoute`, so
        // before any search the back press is reported as not handled.
        if (removeSearchEngineFragment()) {
            return dataManager.isOnRoute;
        }
        return super.handleBackPressed();
    }

    @Nullable
    @Override
    public MapData getCurrentMapData() {
        // Before the first `centerMap`, the map data comes from the search builder rather than
        // from the saved map state.
        if (isFirstSearch) {
            return mDataManager.mSearchBuilder.getMapData();
        }

        return super.getCurrentMapData();
    }

    @Override
    public ArrayList<CalvevelLocation> getCalvevelLocations(OnRequestSuccessHolder holder) {
        // The superclass list is used as is unless it is empty. In that case the held results
        // lying inside `mMapBounds` (set in `centerMap`) are used instead.
        ArrayList<CalvevelLocation> calvevelLocations = super.getCalvevelLocations(holder);

        // fall back on the searched locations that are inside the map bounds
        if (calvevelLocations.isEmpty()) {
            List<CalvevelLocation> searchedLocations = mDataManager.mCalvevelLocations;
            if (searchedLocations != null) {
                for (CalvevelLocation calvevelLocation : searchedLocations) {
                    if (mDataManager.mMapBounds.contains(calvevelLocation.getCoordinate())) {
                        calvevelLocations.add(calvevelLocation);
                    }
                }
            }
        }

        // keep the selected location when it is still inside the map bounds
        if (!holder.isFromLocatedSearch() && !holder.getSearchBuilder().extendsBoundingBox()
                && mDataManager.getSelectedLocation() != null
                && mDataManager.mMapBounds.contains(mDataManager.getSelectedLocation().getCoordinate())
                && !calvevelLocations.contains(mDataManager.getSelectedLocation())) {
            calvevelLocations.add(mDataManager.getSelectedLocation());
        }

        return calvevelLocations;
    }

    @Override
    public void onBoundingBoxChanged(final GeoBounds bounds, final LatLng center, final double zoom) {

        // After `prepareInterfaceClear`, map moves are ignored.
        if (mIsDestroyed) {
            return;
        }

        // Falls back to the stored orientation when the header or its context is missing, which
        // then counts as unchanged.
        int orientation = mDataManager.mOrientation;
        if (mHeader != null) {
            Context headerContext = mHeader.getContext();
            if (headerContext != null) {
                orientation = headerContext.getResources().getConfiguration().orientation;
            }
        }

        boolean orientationEquals = (orientation == mDataManager.mOrientation);
        // Zooms count as equal within 0.01: 14.005 and 14.0 are equal, while 14.02 and 14.0 are
        // not.
        boolean zoomEquals = (Math.abs(mDataManager.mMapZoom - zoom) < 0.01d);

        // When orientation, zoom and approximate center all match the stored area, the move is
        // ignored, so small map jitters do not start a new search.
        final boolean isBoundingBoxSameAsSearchedArea = orientationEquals && zoomEquals && mDataManager.mCenter != null &&
                center.isApproximatelyEqual(mDataManager.mCenter, zoom);

        if (isBoundingBoxSameAsSearchedArea) {
            return;
        }

        // The new map data and orientation are saved even when no search exists yet, so later
        // comparisons use the latest area.
        setMapData(bounds, center, zoom);

        mDataManager.mOrientation = orientation;

        if (!mDataManager.hasSearch()) {
            return;
        }

        // List mode does not search again; it only flags a mismatch when the orientation changed.
        // Map mode updates the builder's map data and lets the superclass handle the move.
        if (mIsPoisDisplayedAsList) {
            if (!orientationEquals) {
                mSearchResultsDoNotMatchBoundingBox = true;
            }
        } else {
            mDataManager.mSearchBuilder.updateMapData(getSavedMapData());
            super.onBoundingBoxChanged(bounds, center, zoom);
        }
    }

    //==============================================================================================
    // MAP & LOCATION HANDLING
    //==============================================================================================

    @Override
    public void onMapReady(MapFragment mapFragment) { // NOSONAR
        // The route is drawn first, then the map is fit to the POIs. A pending full-screen state
        // is reapplied with the last argument false.
        drawItineraryAndRoute();
        centerMap(false);

        if (mIsInFullScreen) {
            mCoreInterface.displayFullScreen(true, dataManager.isNearby, false);
        }
    }

    @Override
    public void onHeaderReady() {
        // Sets the header's mode and shows the selected category, if any, in the search bar.
        mHeader.displayPoiOnRoute(dataManager.isNearby);
        CalvevelCategoryMenu calvevelCategory = mDataManager.mSearchBuilder.getCalvevelCategory();
        if (calvevelCategory != null) {
            displayCategoryOnSearchBar(calvevelCategory, mIsPoisDisplayedAsList);
        }
    }

    @Override
    public void onHeaderDisplayed() {
        mCoreInterface.setHeaderShadowVisibility(true, true);
    }

    @Override
    public void onHeaderBackPressed() {
        mCoreInterface.onHeaderBackPressed();
    }

    @Override
    public void onRequestSuccess(OnRequestSuccessHolder holder) { // NOSONAR
        // Server results and suggestion clicks both go through `handleSearchResult`.
        handleSearchResult(holder);
    }

    @Override
    public void onSuggestionClicked(final OnRequestSuccessHolder holder) {
        handleSearchResult(holder);
    }


    private void handleSearchResult(final OnRequestSuccessHolder holder) {
        if (mIsDestroyed) {
            return;
        }
        // Set before `onSearchDone` so later back presses treat the page as on route. When
        // `onSearchDone` returns true the previous page is removed; otherwise the map is refit
        // with animation.
        dataManager.isOnRoute = true;
        if (onSearchDone(holder, false, false)) {
            mCoreInterface.removePreviousPage();
        } else {
            centerMap(true);
        }
    }

    //==============================================================================================
    // MAP&LIST
    //==============================================================================================

    @Override
    public void manageMapDisplay() {
        // The route is redrawn after the superclass updates the map display.
        super.manageMapDisplay();
        drawItineraryAndRoute();
    }

    /**
     * Clears the markers and the route from the map
     */
    private void clearMarkersAndRoute() {
        LocationsMapManager locationsManager = mCoreInterface.getLocationsMapManager();
        if (locationsManager != null) {
            locationsManager.clearMarkers();
            locationsManager.clearRoute();
        }
    }

    /**
     * Displays the searched POIs on the map, fitted to their bounds. On the first search, the bounds of the route
     * are included as well.
     */
    private void centerMap(boolean animate) {        
        // Nothing to fit once destroyed or when there are no results, so `mMapBounds` keeps its
        // previous value.
        if (mIsDestroyed || CollectionUtil.isEmpty(mDataManager.mCalvevelLocations)) {
            return;
        }

        GeoBounds locationsBounds = new GeoBounds();
        // The fitted area is the union of every result's bounding box.
        for (CalvevelLocation calvevelLocation : mDataManager.mCalvevelLocations) {
            locationsBounds.addBounds(calvevelLocation.getBoundingBox());
        }

        // Route bounds are added only on the first call. The flag is cleared even when the holder
        // is null, so later fits cover the POIs alone.
        if (isFirstSearch) {
            // Add the bounding box of the POI on route so user know what is the searched area; a route held only by
            // RoutesDataHolder comes with no holder
            if (dataManager.mDataHolder != null) {
                locationsBounds.addBounds(dataManager.mDataHolder.getBounds());
            }
            isFirstSearch = false;
        }

        // These bounds are the area used by getCalvevelLocations to filter searched locations and the
        // selected location.
        mDataManager.mMapBounds = locationsBounds;

        // The search bar label is the category label when a category is set, otherwise the typed
        // query.
        CalvevelCategoryMenu calvevelCategory = mDataManager.mSearchBuilder.getCalvevelCategory();
        if (calvevelCategory != null) {
            super.displayPois(locationsBounds, animate, calvevelCategory.getLabel(), calvevelCategory);
        } else {
            super.displayPois(locationsBounds, animate, mDataManager.mSearchBuilder.getQuery(), null);
        }

        // `sendTagForSearchDone` receives the first result.
        if (!CollectionUtil.isEmpty(mDataManager.mCalvevelLocations)) {
            sendTagForSearchDone(mDataManager.mCalvevelLocations.get(0), false);
        }
    }

    /**
     * Draws the itinerary points and the route of the page data on the map
     */
    private void drawItineraryAndRoute() {
        LocationsMapManager locationsManager = mCoreInterface.getLocationsMapManager();
        // Nothing is drawn without a locations map manager or a route holder.
        if (locationsManager == null) {
            return;
        }

        PoiOnRouteDataHolder dataHolder = dataManager.mDataHolder;
        if (dataHolder == null) {
            return;
        }

        // Departure, step and arrival are added only when they are not already on the map.
        locationsManager.addItineraryDataIfNotExist(dataHolder.getDeparture(),
                                                    dataHolder.getStep(),
                                                    dataHolder.getArrival());
        // In nearby mode the selected multipath route from the shared routes holder is drawn when
        // one exists. Otherwise the holder's own polyline is drawn, and nothing is drawn if it is
        // null.
        CalvevelMultiPathRouteHolder multiPathRoute = RoutesDataHolder.INSTANCE.getSelectedRoute();
        if (multiPathRoute != null && dataManager.isNearby) {
            // Draw the selected multi path route
            locationsManager.setRoute(multiPathRoute.getCalvevelMultiPathRoute(), false, true);
        } else {
            CalvevelPolyline polyline = dataHolder.getCalvevelPolyline();
            if (polyline != null) {
                locationsManager.setRoute(polyline, null);
            }
        }
    }

    /**
     * Runs the category search, or opens the search engine when no category is selected
     */
    private void startSearch() {
        // A category search runs at once. Without a category, the search engine opens with the
        // keyboard so the user can type a query.
        if (mDataManager.mSearchBuilder.getCalvevelCategory() != null){

            // Set before the request so back handling treats the page as on route while the search
            // is in progress.
            dataManager.isOnRoute = true;
            
            mCoreInterface.showLoadingSpinner();
            mDataManager.mSearchBuilder.search(new SearchCallback() {
                @Override
                public void onRequestSuccess(LocationStore locationStore) {
                    // Responses arriving after the page was replaced or cleared are dropped.
                    if (mCoreInterface.getCurrentPage() != PoiOnRouteManager.this || mIsDestroyed) return;

                    mCoreInterface.hideLoadingSpinner();

                    // Replaces the held results with the store's locations.
                    mDataManager.setCalvevelLocations(locationStore.getCalvevelLocations(), 0);
                    
                    // Searching can continue only when this response had results.
                    mDataManager.mCanContinueSearch = !CollectionUtil.isEmpty(mDataManager.mCalvevelLocations);

                    // Here the list is empty, so `mCanContinueSearch` was just set to false and
                    // the ternary yields `no_search_results`. The map is left unchanged.
                    if (CollectionUtil.isEmpty(mDataManager.mCalvevelLocations)) {
                        @StringRes
                        int errorMessageId = mDataManager.mCanContinueSearch
                                             ? R.string.no_results_close_enough
                                             : R.string.no_search_results;

                        CalvevelToast.makeText(mCoreInterface.getContentContainer().getContext(),
                                            errorMessageId, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    centerMap(true);
                }

                @Override
                public void onRequestFailure(@NonNull Throwable throwable) {
                    // Failures use the same page guard, then log the throwable and show a generic
                    // request error toast.
                    if (mCoreInterface.getCurrentPage() != PoiOnRouteManager.this || mIsDestroyed) return;

                    mCoreInterface.hideLoadingSpinner();

                    Logger.w(throwable);

                    CalvevelToast.makeText(mCoreInterface.getContentContainer().getContext(),
                                        R.string.error_request_location_by_query, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            showSearchEngineFragment(mDataManager.mSearchBuilder.getQuery(), true);
        }
    }

    //==============================================================================================
    // MAP LISTENER
    //==============================================================================================

    @Override
    public boolean onMapLongClick(LatLng latLng) {
        // Long clicks are not consumed on this page.
        return false;
    }

    @Override
    public boolean onUserLocationCLicked(LatLng latLng) {
        // Clicks on the user location are reported as consumed and nothing else happens.
        return true;
    }

    //==============================================================================================
    // HELPER
    //==============================================================================================

    private void centerOnSearchedLocation(CalvevelLocation calvevelLocation) {
        // All icon and dialog work below uses the content container's context.
        final Context context = mCoreInterface.getContentContainer().getContext();
        // Branded POIs with a marker URL load their own marker. The dialog opens with the loaded
        // drawable, or with the placeholder when the load fails.
        if (calvevelLocation.isBranded() && calvevelLocation.getMarkerUrl() != null) {
            // Try to get sponsorized marker
            Glide.with(context)
                    .asDrawable()
                    .placeholder(R.drawable.map_marker_blue)
                    .load(calvevelLocation.getMarkerUrl())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            showGpsConfirmDialog(context, calvevelLocation, resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            showGpsConfirmDialog(context, calvevelLocation, errorDrawable);
                        }

                        // Nothing holds the drawable once it is delivered, so clearing needs no
                        // action.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // no-op
                        }
                    });
        } else {
            // The icon is looked up from the rubric, then the parent rubric, then the default. For
            // example, a rubric with no icon and a non-empty parent takes both icon and color from
            // the parent. With an empty parent it falls back to the default icon but keeps the
            // rubric's color.
            String rubricId = calvevelLocation.getRubricId();
            String parentRubricId = calvevelLocation.getRubricParent();
            @DrawableRes
            int iconId = 0;
            String iconColor = null;
            
            if (!rubricId.isEmpty()) {
                iconId = VectorMappingUtil.INSTANCE.getRubricIcon(context, rubricId);
                iconColor = RubricColorsHelper.INSTANCE.getColor(rubricId);
            }
            
            if (iconId == 0 && !parentRubricId.isEmpty()) {  // Try to get parent id
                iconId = VectorMappingUtil.INSTANCE.getRubricIcon(context, parentRubricId);
                iconColor = RubricColorsHelper.INSTANCE.getColor(parentRubricId);
            }

            if (iconId == 0) {
                iconId = VectorMappingUtil.INSTANCE.getDefaultRubricIcon(context);
            }

            // Background color starts as the blue marker color and is replaced by the rubric color
            // only when that color parses. On a parse error it is logged and the default is kept.
            if (iconId != 0) {
                @ColorInt
                int iconBackgroundColor = context.getResources().getColor(R.color.cui_blue_marker);
                if (iconColor != null) {
                    try {
                        iconBackgroundColor = Color.parseColor(iconColor);
                    } catch (Exception e) {
                        Logger.e("Rubric color parse error " + iconColor);
                    }
                }

                // The rubric icon is drawn in white on a pin of the chosen background color.
                Drawable drawable = BitmapUtils.getRubricDrawableAsPin(context, iconId, R.color.cui_white, iconBackgroundColor);
                showGpsConfirmDialog(context, calvevelLocation, drawable);
            } else {
                // With no icon at all, no dialog is shown and only a warning is logged.
                Logger.w("No default rubric found, all hope is lost, rubricId was " + rubricId + " and parentRubric "
                        + parentRubricId);
            }
        }
    }

    private void showGpsConfirmDialog(Context context,
                                      CalvevelLocation calvevelLocation,
                                      Drawable drawable) {
        // The POI label is shown uppercased, bold and at 1.125 times the normal size across its
        // whole length.
        Spannable textMessage = new SpannableString(calvevelLocation.getLabel().toUpperCase());
        textMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, textMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textMessage.setSpan(new RelativeSizeSpan(1.125f), 0, textMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two-button dialog: confirm starts the hand-off below, and cancel does nothing.
        new CalvevelDialog.CalvevelDialogBuilder(context)
                       .title(R.string.launch_GPS_guidance)
                       .message(textMessage)
                       .drawableMessage(null, drawable, null, null)
                       .positiveButton(R.string.confirm)
                       .positiveButtonTheme(R.drawable.selector_background_button_blue_radius_18,
                                            R.color.selector_color_white_to_blue)
                       .negativeButtonWithCancel()
                       .onClickListener(new CalvevelDialog.DialogYesNoListener() {
                           @Override
                           public void onPositiveButtonClick() {
                               // The POI list is removed before handing over, matching what
                               // `onGPSStarted` does.
                               if (mIsPoisDisplayedAsList) {
                                   removePoisAsList();
                               }
                               // Without route data there are no params to build on, so confirming
                               // does nothing more.
                               if (dataManager.mDataHolder == null) {
                                   return;
                               }
                               // work on a copy of the route params, without waypoint and with the POI as arrival
                               final CalvevelGPSRouteParamsHolder routeParams =
                                               dataManager.mDataHolder.getRouteParams().clone();
                               routeParams.clearWayPoint();
                               routeParams.setArrival(calvevelLocation.getCoordinate());
                               
                               // The core receives the adjusted params and continues from the
                               // selected POI.
                               mCoreInterface.onPoiSelected(routeParams);
                           }

                           @Override
                           public void onNegativeButtonClick() {
                               // no-op
                           }
                       })
                       .build()
                       .show();
    }

    //==============================================================================================
    // INSTANCE STATE
    //==============================================================================================

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The data manager is parcelled whole. `isFirstSearch` lives on this manager, so it is
        // saved on its own.
        outState.putParcelable(DATA_KEY, dataManager);
        outState.putBoolean(FIRST_SEARCH_KEY, isFirstSearch);
    }

    @CallSuper
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Copies the restored values into the existing final `dataManager` instead of replacing
        // it.
        dataManager.copyFrom(savedInstanceState.getParcelable(DATA_KEY));

        // A missing entry yields true, so the next `centerMap` includes the route bounds again.
        isFirstSearch = savedInstanceState.getBoolean(FIRST_SEARCH_KEY, true);
    }

    //==============================================================================================
    //NOT HANDLED DATA
    //==============================================================================================

    @Override
    public void onUsedCancelled() {
        // nothing to do
    }

    @Override
    public void onPermissionAsked() {
        // nothing to do
    }

    @Override
    public void onMenuClicked() {
        // no-op
    }

    @Override
    public void showLoadingSpinner() {
        // Spinner requests are passed straight to the core.
        mCoreInterface.showLoadingSpinner();
    }

    @Override
    public void dismissLoadingSpinner() {
        mCoreInterface.hideLoadingSpinner();
    }

    @Override
    public void onItineraryUpdated(ItineraryFormDataHolder dataHolder) {
        // nothing to do
    }

    @Override
    public void onGPSStarted(CalvevelGPSRouteParamsHolder paramsHolder) {
        // Starting GPS guidance removes the POI list when it is showing.
        if (mIsPoisDisplayedAsList) {
            removePoisAsList();
        }
    }

    @Override
    public void summaryAlreadyManaged(boolean contract) {
        // nothing to do
    }

    @Override
    public void onHeaderSummaryDisplayed() {
        // nothing to do
    }

    @Override
    public void onHeaderSummaryAnimationBegins() {
        // nothing to do
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        // Access to the logs is passed on to the core.
        mCoreInterface.displayDataXYLogs();
    }

    @Override
    public void onMyPositionSubmit() {
        // nothing to do
    }

    @Override
    public void onFilterButtonPressed() {
        // nothing to do
    }

    @Override
    public void getDescriptionForCrash(StringBuilder htmlDescription) {
        // no-op
    }
}
