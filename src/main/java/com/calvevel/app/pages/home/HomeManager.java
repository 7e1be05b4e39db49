/*
 * Runs the home map page: it builds the header and footer fragments when the page is shown and
 * removes them when it is cleared. It also answers map, search, filter, footer and account
 * callbacks. Searches start from typed text, from a category id resolved through the local
 * categories database or the app menu, from a filter choice, or from restored transverse data, and
 * their results go through onSearchDone. State shared between methods lives in mDataManager, which
 * holds the search builder, locations, map center, zoom and orientation, and in flags such as
 * mIsDestroyed, mIsRestoring, mIsPoisDisplayedAsList and mTabToRestore. prepareInterfaceDisplay
 * creates the footer helper and the header that most later callbacks use, and
 * prepareInterfaceClear marks the page as destroyed and records the tab to restore. Map padding
 * follows the footer height and is re-applied through a layout listener and delayed runnables
 * posted on one shared Handler.
 */
package com.calvevel.app.pages.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.SearchableMapPageDataManager;
import com.calvevel.app.common.SearchableMapPageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.SearchEasterEgg;
import com.calvevel.app.common.search.SearchEngineFragment;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchBuilder;
import com.calvevel.app.common.search.searchhandler.SearchCallback;
import com.calvevel.app.common.search.searchhandler.SearchManager;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuDataBase;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.pages.categoriesmenu.data.App;
import com.calvevel.app.pages.categoriesmenu.data.AppMenu;
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper;
import com.calvevel.app.pages.home.filter.PoiFilterListFragment;
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragment;
import com.calvevel.app.pages.home.footer.HomeTabsFooterFragmentListener;
import com.calvevel.app.pages.home.footer.Tab;
import com.calvevel.app.pages.home.poilist.horizontal.PoiHorizontalListFragment;
import com.calvevel.app.pages.home.poilist.vertical.PoiListFragment;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.stats.StatsWrapper;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.MapController;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.services.CalvevelDownloadManager;
import com.calvevel.services.RequestListener;
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.ToggleFeatureHelper;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;
import com.calvevel.webservices.resource.store.LocationStore;
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Homescreen page logic
 * handle UI and behavior on that UI
 */
public final class HomeManager extends SearchableMapPageManager implements PoiFilterListFragment.PoiFilterListFragmentInterface, HomeTabsFooterFragmentListener, WelcomeLoginFragmentListener {

    /**
     * Used with SLIDE_OPACITY_SCALE in onFooterSliding, where header opacity is max(0, (offset -
     * 0.9) * 10). Any offset up to 0.9 keeps the header transparent, 0.95 gives 0.5 and a fully
     * open footer (1.0) gives 1.0, so only the last tenth of the slide fades the header in.
     */
    public static final float SLIDE_OPACITY_OFFSET = 0.9f;

    /**
     * Stretches the 0.1 slide range above SLIDE_OPACITY_OFFSET onto the full 0 to 1 opacity range.
     * Changing one of the two constants without the other moves the point where the header becomes
     * fully opaque.
     */
    public static final float SLIDE_OPACITY_SCALE = 10f;

    public static final String TAG = "HomeManager";

    /**
     * Delay between applying the footer padding and recentering on savedBoundingBox in centerMap,
     * so the recenter runs after the new padding has been posted.
     */
    public static final long MAP_PADDING_DELAY_MS = 50;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager. Every
     * delayed task in centerMap and onSearchEasterEggDisplayed runs there, and removeCallbacks on
     * this same handler is what cancels a pending recenter or listener removal.
     */
    public final Handler handler = new Handler();

    /**
     * Visible area captured before a footer-driven padding change. The delayed recenter reads it
     * and then sets it back to null, so it is non-null only between the capture and that recenter.
     */
    public GeoBounds savedBoundingBox;

    /**
     * Latest delayed recenter scheduled by centerMap. A footer-triggered centerMap cancels it
     * first, so two recenters from quick successive calls do not both run.
     */
    public Runnable pendingCenterRunnable = null;

    // Refreshes the map padding whenever the content container layout changes
    public View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> setMapPadding();
    /**
     * centerMap posts this 5000 ms after each registration. Layout changes of the content
     * container therefore re-apply the padding only during that window after the latest call.
     */
    public Runnable removeLayoutListenerRunnable = () -> mCoreInterface.getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);

    /**
     * Each manager owns its own SearchableMapPageDataManager. The header and footer helper are not
     * created here but in prepareInterfaceDisplay.
     */
    public HomeManager(CoreInterface coreInterface) {
        super(coreInterface);
        this.mDataManager = new SearchableMapPageDataManager();
    }

    /**
     * Updates the map padding according to the footer height
     *
     * @param fromFooter Whether the request comes from the footer or not
     */
    private void centerMap(boolean fromFooter) {
        // Removes the layout listener on entry. It is added back only at the end of the footer
        // branch, so when there is no footer or the page is in full screen, layout changes stop
        // calling back into this method.
        mCoreInterface.getContentContainer().removeOnLayoutChangeListener(layoutChangeListener);
        // Without a footer helper, in full screen, or with the footer hidden, the base padding is
        // applied, no bounding box is captured and no recenter is scheduled.
        if (mFooterHelper == null || mIsInFullScreen || !mFooterHelper.isFooterDisplayed()) {
            super.setMapPadding();
        } else {
            // A footer-triggered call cancels any queued recenter, so only the one scheduled below
            // runs, and it uses the padding computed from the latest footer height.
            if (fromFooter && pendingCenterRunnable != null) {
                handler.removeCallbacks(pendingCenterRunnable);
                pendingCenterRunnable = null;
            }
            final View headerContainer = mCoreInterface.getHeaderContainer();
            final HomeTabsFooterFragment footerTabsFragment = mFooterHelper.getFooterTabsFragment();
            if (footerTabsFragment != null) {
                // Posting defers the work until after the current message, so the container height
                // and footer height read inside reflect the latest layout pass.
                handler.post(() -> {
                    MapFragment mapFragment = mCoreInterface.getMapFragment();
                    int contentContainerHeight = mCoreInterface.getContentContainer().getHeight();
                    // The area is captured only on footer calls, while the map is not tracking,
                    // and only if none is saved yet. Repeated footer calls therefore keep the
                    // first area until the recenter consumes it.
                    if (!mapFragment.isTracking(false) && fromFooter && savedBoundingBox == null) {
                        savedBoundingBox = mapFragment.getBoundingBox();
                    }
                    // The second argument is the container height minus the footer's current
                    // visible height. For example, a 1800 px container with a footer currently 600
                    // px tall passes 1200.
                    mapFragment.setMapPadding(headerContainer, mCoreInterface.getContentContainer()
                            .getHeight() - footerTabsFragment.getCurrentHeight(contentContainerHeight), true);
                    mapFragment.updateLogoLocation(false, false);
                    if (savedBoundingBox != null) {
                        // The recenter runs on the map view and checks savedBoundingBox again,
                        // because an earlier run may already have consumed it. It keeps the
                        // current zoom and moves only to the saved center, then clears the saved
                        // area so it is used once.
                        pendingCenterRunnable = () -> mapFragment.postToMapView(() -> {
                            if (savedBoundingBox == null) {
                                return;
                            }
                            mapFragment.setCenterAndZoom(savedBoundingBox.getCenter(), mapFragment.getZoom(), false, null, true);
                            savedBoundingBox = null;
                        });
                        // Scheduled MAP_PADDING_DELAY_MS (50 ms) later, after the padding call
                        // above has run.
                        handler.postDelayed(pendingCenterRunnable, MAP_PADDING_DELAY_MS);
                    }
                });
                // Restarts the removal timer: an earlier pending removal is cancelled, so the
                // listener stays registered for 5000 ms after the most recent call.
                handler.removeCallbacks(removeLayoutListenerRunnable);
                handler.postDelayed(removeLayoutListenerRunnable, 5000);
                // While registered, every layout change calls setMapPadding, which re-enters this
                // method with fromFooter false, so no new bounding box is captured.
                mCoreInterface.getContentContainer().addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    /**
     * The spinner flag is read once, so both callbacks hide exactly what was shown. Results that
     * arrive after prepareInterfaceClear has set mIsDestroyed are ignored, but still hide the spinner.
     */
    private void searchByCategory(CalvevelCategoryMenu mcm, boolean useMapZoom) {
        // Display a spinner on search when the feature is activated
        final boolean showSpinner = ToggleFeatureHelper.isSearchCategoryLoaderActivated(mCoreInterface.getMapFragment().getContext());
        // The spinner is shown only when the feature toggle is on. The same final flag decides
        // whether each callback hides it.
        if (showSpinner) {
            mCoreInterface.showLoadingSpinner();
        }
        // The header shows the category before the request is sent. The list-mode flag is passed
        // so the search bar matches the current display mode.
        displayCategoryOnSearchBar(mcm, mIsPoisDisplayedAsList);
        // The search area comes from the saved map data, not from the live map. useMapZoom is
        // passed through unchanged: callers from restore and the VDE path pass true, and filter
        // changes pass false.
        SearchBuilder searchBuilder = SearchManager.newBuilder(getSavedMapData(), useMapZoom)
                .withCategory(mcm);
        searchBuilder.search(new SearchCallback() {
            @Override
            public void onRequestFailure(@NonNull Throwable throwable) {
                // The message is chosen from the connectivity state at failure time: connected
                // gives the unknown-error text, offline gives the no-network text.
                Context context = mCoreInterface.getContentContainer().getContext();
                boolean isConnected = ConnectivityUtil.INSTANCE.isConnected(context);
                int text = isConnected
                        ? R.string.unknown_error
                        : R.string.error_no_network_enabled;
                CalvevelToast.makeText(context, text, Toast.LENGTH_LONG).show();
                if (showSpinner) {
                    mCoreInterface.hideLoadingSpinner();
                }
            }

            @Override
            public void onRequestSuccess(LocationStore locationStore) {
                if (!mIsDestroyed) {
                    // Wraps the manager's current search builder from getSearchBuilder, not the
                    // local one, together with the returned store before handing it to
                    // onSearchDone.
                    onSearchDone(new OnRequestSuccessHolder(getSearchBuilder(), locationStore), true, true);
                }
                if (showSpinner) {
                    mCoreInterface.hideLoadingSpinner();
                }
            }
        });
    }

    private void removePoiHorizontalListWithAnimation() {
        // Only switches the background POI layer: the full layer when no location is displayed and
        // no search is active, otherwise the default layer.
        if (!mDataManager.hasCalvevelLocation() && !mDataManager.hasSearch()) {
            displayBackgroundPOI();
        } else {
            displayDefaultBackgroundPOI();
        }

    }

    /**
     * @return True if one was removed, false if none was currently displayed
     */
    private boolean removePoisListFragment() {
        // The filter list is found by its class-name tag, which is the tag displayFragmentOnTop
        // uses when adding it.
        FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        Fragment poiFilterListFragment = fragmentManager.findFragmentByTag(PoiFilterListFragment.class.getName());
        if (poiFilterListFragment != null && poiFilterListFragment.isAdded()) {
            // Before popping, the header goes back to transparent and its shadow is hidden,
            // matching the look when no filter list is open.
            mHeader.changeBackgroundOpacity(0f);
            mCoreInterface.setHeaderShadowVisibility(false, false);
            // Pops the back stack entry that displayFragmentOnTop created with addToBackStack. The
            // pop itself is asynchronous, so the fragment may still be attached when this method
            // returns.
            fragmentManager.popBackStack();
            removePoiHorizontalListWithAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void connectAccount(@NotNull AuthViewModel authViewModel) {
        // Records the click statistic before starting the login on the view model.
        new StatsBuilder().sendClickStat(R.id.fragment_login_login);
        authViewModel.login();
    }

    @Override
    public int currentOrientation() {
        // Returns the orientation last stored by onBoundingBoxChanged, not necessarily the
        // device's current configuration.
        return mDataManager.mOrientation;
    }

    @Override
    public void dismissLoadingSpinner() {
        mCoreInterface.hideLoadingSpinner();
    }

    @Override
    public void displayPois(GeoBounds geoBounds, boolean centerOnResults, String label, CalvevelCategoryMenu mcm) {
        // The base class displays the POIs first; this override then fixes the background layer,
        // the header opacity and the shadow.
        super.displayPois(geoBounds, centerOnResults, label, mcm);
        // HomeManager overrides this method in order to handle header shadow animation
        removePoiHorizontalListWithAnimation();
        // With a search active the header is opaque. The shadow shows only in map mode outside
        // full screen. List mode and the no-search case hide it.
        if (mDataManager.hasSearch()) {
            mHeader.changeBackgroundOpacity(1f);
            if (mIsPoisDisplayedAsList) {
                mCoreInterface.setHeaderShadowVisibility(false, true);
            } else {
                // The shadow is hidden in full screen
                mCoreInterface.setHeaderShadowVisibility(!mIsInFullScreen, true);
            }
        } else {
            mCoreInterface.setHeaderShadowVisibility(false, true);
        }
    }

    @Override
    public boolean drawerEnabled() {
        // The drawer is enabled when there is no data manager yet or no search is active, so
        // opening a search turns it off and clearing the search turns it back on.
        return mDataManager == null || !mDataManager.hasSearch();
    }

    @NonNull
    @Override
    public MapData getMapData() {
        // A new map is displayed, so we need to give the previous one (in order to keep the same details of the displayed area)
        return getSavedMapData();
    }

    @Override
    public CalvevelBasePageManager.PAGE getPage() {
        return CalvevelBasePageManager.PAGE.HOME;
    }

    @Override
    public List<CalvevelPoiFilter> getPoiFilters() {
        return mDataManager.getPoiFilters();
    }

    /**
     * @return {@link MapData} to use
     */
    @Nullable
    @Override
    public MapData getUpdateMapData() {
        // Returns the live current map data, whereas getMapData returns the saved data kept for a
        // newly displayed map.
        return getCurrentMapData();
    }

    @Override
    public boolean handleBackPressed() {
        // Back presses are tried in a fixed order: base class, filter list, search engine, active
        // search, long-press popup, then footer. The first step that consumes the press stops the
        // chain.
        if (super.handleBackPressed()) {
            return true;
        }
        if (removePoisListFragment()) {
            return true;
        }
        // Closing the search engine also re-evaluates what the map displays before the press is
        // consumed.
        if (removeSearchEngineFragment()) {
            manageMapDisplay();
            return true;
        }
        LocationsMapManager mapManager = mCoreInterface.getLocationsMapManager();
        // If we are supposed to display a list of results, we must close it
        if (mDataManager.hasSearch()) {
            // Block user interactions while the search is cleared
            UiInteractionInterceptor.disableUiInteraction();
            // Clears the search and the touched addresses first, so hasSearch, which drawerEnabled
            // reads, is already false when the drawer is refreshed below.
            mDataManager.clearSearch();
            // Remove displayed touched addresses
            mDataManager.clearAddressLocationsHolders();
            mHeader.changeBackgroundOpacity(0f);
            mCoreInterface.setHeaderShadowVisibility(false, false);
            mCoreInterface.refreshDrawer();
            mHeader.displayEmptySearchMode();
            // Removes the horizontal result list through the base class. The background POI switch
            // at the end then finds no search and shows the full background layer.
            removePoiHorizontalList(true);
            if (mapManager != null) {
                mapManager.clearMarkers();
            }

            StatsWrapper.INSTANCE.backStatPageContext();
            // Interaction comes back only after markers, statistics context and header have all
            // been reset, so no tap can reach a half-cleared page.
            UiInteractionInterceptor.enableUiInteraction();
            removePoiHorizontalListWithAnimation();
            return true;
        }
        // An open long-press popup is closed only when a map manager exists, but the press is
        // consumed in both cases.
        if (mDataManager.mLongPressLocationHolder != null) {
            if (mapManager != null) {
                mapManager.closePopup();
                mDataManager.mLongPressLocationHolder = null;
            }
            return true;
        }
        // Last resort: the footer may consume the press. Without a footer helper the press is not
        // consumed.
        return mFooterHelper != null && mFooterHelper.onBackPressed();
    }

    @Override
    public boolean manageBeforeAnimationFullScreen(boolean animate) {
        // Returns whatever the base class decides; this page never blocks the full-screen
        // animation on its own.
        if (super.manageBeforeAnimationFullScreen(animate)) { // Could be handled in child manager
            return true;
        }
        // No need to prevent the animation
        return false;
    }

    @Override
    public boolean needsHeaderShadow() {
        // Same rule displayPois uses for the shadow, without the full-screen check: a search shown
        // as map results, not as a list.
        return mDataManager.hasSearch() && !mIsPoisDisplayedAsList;
    }

    @Override
    public void onBoundingBoxChanged(GeoBounds bounds, LatLng center, double zoom) {
        // Starts from the stored orientation and uses the header context's configuration when one
        // exists. Without a header, orientation never counts as changed.
        int orientation = this.mDataManager.mOrientation;
        if ((mHeader != null) && (mHeader.getContext() != null)) {
            orientation = mHeader.getContext().getResources().getConfiguration().orientation;
        }

        boolean orientationIsSame = (orientation == this.mDataManager.mOrientation);
        // Zoom counts as unchanged within 0.01: for example, stored 14.0 against 14.004 matches,
        // while 14.02 does not.
        boolean zoomIsSame = Math.abs(this.mDataManager.mMapZoom - zoom) < 0.01;
        // The update is skipped only if orientation, zoom and center all match. A null stored
        // center always forces an update.
        boolean isSame = orientationIsSame && zoomIsSame && ((mDataManager.mCenter != null) && center.isApproximatelyEqual(this.mDataManager.mCenter, zoom));
        if (isSame) {
            return;
        }

        // Map data and orientation are stored before the search checks, so the view is recorded
        // even when no search is active.
        setMapData(bounds, center, zoom);
        this.mDataManager.mOrientation = orientation;
        if (!mDataManager.hasSearch()) {
            return;
        }
        // The displayed results no longer match the bounding box
        this.mSearchResultsDoNotMatchBoundingBox = true;
        // In list mode only the mismatch flag is set and the builder keeps its old area.
        // updateDisplayedLists re-runs a search only outside list mode.
        if (mIsPoisDisplayedAsList) {
            return;
        }
        // The builder receives the zoom and bounds just stored by setMapData, then the base class
        // handles the move.
        this.mDataManager.mSearchBuilder.updateMapData(new MapData(mDataManager.mMapZoom, mDataManager.mMapBounds));
        super.onBoundingBoxChanged(bounds, center, zoom);
    }

    @Override
    public void onBrandFilter(CalvevelFilterChoiceValue calvevelFilterChoiceValue) {
        // A null choice is ignored and the filter list stays open. Otherwise the choice is applied
        // before the list is closed.
        if (calvevelFilterChoiceValue != null) {
            applyFilterChoice(calvevelFilterChoiceValue);
            removePoisListFragment();
        }
    }

    @Override
    public void onBubbleHeaderFilterClicked(CalvevelVde calvevelVde) {
        // The second argument is false here and true in the microphone handler below; that is the
        // only difference between the two.
        mCoreInterface.openBubbleMenu(getCurrentMapData(), false, true, calvevelVde);
    }

    @Override
    public void onBubbleHeaderMicrophoneClicked(CalvevelVde calvevelVde) {
        mCoreInterface.openBubbleMenu(getCurrentMapData(), true, true, calvevelVde);
    }

    @Override
    public void onClickCalvevelLocation(int position, boolean checkPromotion) {
        super.onClickCalvevelLocation(position, checkPromotion);
        // After the base class handles the click, the card of the data manager's selected location
        // is opened.
        centerOnSearchedLocation(mDataManager.getSelectedLocation());
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        mCoreInterface.displayDataXYLogs();
    }

    @Override
    public void onDrawerClosed() {
        mHeader.onDrawerClosed();
    }

    @Override
    public void onDrawerOpened() {
        mHeader.onDrawerOpened();
    }

    @Override
    public void onFavoriteSaved() {
        // Home and work favorites on the footer are refreshed only when the footer helper exists.
        if (mFooterHelper != null) {
            mFooterHelper.refreshHomeAndWorkFavorite();
        }
    }

    @Override
    public void onFilterButtonPressed() {
        // The filter list opens only while a search is active, seeded with the category of the
        // current builder. displayFragmentOnTop does not add a second copy if one is already
        // present.
        if (mDataManager.hasSearch()) {
            displayFragmentOnTop(PoiFilterListFragment.newInstance(this.mDataManager.mSearchBuilder.getCalvevelCategory()));
        }
    }

    @Override
    public void onFilterChoiceValid(ArrayList<CalvevelPoiFilter> filters) {
        // filter is the list of filters selected by user
        final SearchBuilder builder = this.mDataManager.mSearchBuilder;
        // A null builder or unchanged filters skip the new search, but the filter list is closed
        // in every case.
        if (builder != null && builder.updateFilters(filters)) {// if filters have real changes
            // we recompute the search
            applyCategoryMenu(builder.getCalvevelCategory(), false);
        }
        // we close the fragment
        removePoisListFragment();
    }

    @Override
    public void onFooterDismissed() {
        // Hides the footer shadow that onFooterReady turned on.
        mCoreInterface.displayFooterShadow(false);
    }

    @Override
    public void onFooterReady() {
        // When the footer is ready its shadow appears and the map is re-padded as a footer call,
        // which may capture the current area for recentering.
        mCoreInterface.displayFooterShadow(true);
        centerMap(true);
    }

    @Override
    public void onFooterSliding(float offset) {
        // For example, an offset of 0.92 gives (0.92 - 0.9) * 10 = 0.2 opacity, and any offset
        // below 0.9 is clamped to 0.
        mHeader.changeBackgroundOpacity(Math.max(0, (offset - SLIDE_OPACITY_OFFSET) * SLIDE_OPACITY_SCALE));
    }

    @Override
    public void onFooterStateChanged(int state) {
        // STATE_EXPANDED only makes the header opaque. The other listed states re-apply the map
        // padding. Any other state is ignored.
        switch (state) {
            case BottomSheetBehavior.STATE_EXPANDED:
                mHeader.changeBackgroundOpacity(1f);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
            case BottomSheetBehavior.STATE_HIDDEN:
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
            case 7:
                setMapPadding();
                break;
        }
    }

    @Override
    public void onHeaderReady() {
        // Re-enables the interaction that prepareInterfaceClear disabled, then refreshes the
        // header and, if present, the footer tabs.
        UiInteractionInterceptor.enableUiInteraction();
        refreshHeader(null);
        if (mFooterHelper != null) {
            mFooterHelper.refreshFooterTabs(this);
        }
    }

    @Override
    public void onItineraryPressed() {
        // Opens the multipath page with no prefilled itinerary data.
        mCoreInterface.openMultiPath(null);
    }

    @Override
    public void onLocationPermissionResult(int result) {
        // Same handling as the two-argument overload, with no location callback to notify.
        onLocationPermissionResult(result, null);
    }

    @Override
    public boolean onMapClick(@NonNull LatLng location, @Nullable BackgroundPOI backgroundPoi) {
        // The base class handles the click first. Own handling runs only when no location is
        // displayed and the tapped background POI has an id; otherwise the base result is
        // returned.
        boolean clickTaken = super.onMapClick(location, backgroundPoi);
        if (mDataManager.hasCalvevelLocation() || backgroundPoi == null || backgroundPoi.getId() == null) {
            return clickTaken;
        }
        // Zoom is read at click time, so the card opens at that zoom even if the map moves while
        // the request runs.
        final double zoom = getMapFragment().getZoom();
        showLoadingSpinner();
        // Fetches the POI by id and rubric. Both callbacks dismiss the spinner shown just before.
        CalvevelDownloadManager.getPoiById(new GetPoiFromGeoEntityRequest.Params(backgroundPoi.getId(), backgroundPoi.getRubric()), new RequestListener<CalvevelLocation>() {
            @Override
            public void onRequestFailure(@NonNull Throwable error) {
                dismissLoadingSpinner();
                Context context = mCoreInterface.getContentContainer().getContext();
                CalvevelToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(CalvevelLocation location) {
                dismissLoadingSpinner();
                location.setViewZoom(zoom);
                new StatsBuilder().setRubricCMM(location).sendClickStat(R.id.click_cmm);
                openCard(false, location, zoom);
            }
        });
        // Once the request is sent the click counts as handled, whatever the base class returned.
        return true;
    }

    @Override
    public boolean onMapLongClick(LatLng location) {
        // Records the long-press statistic, then lets the base class handle the long press.
        new StatsBuilder().sendClickStat(R.id.place_long_touch);
        return super.onMapLongClick(location);
    }

    @Override
    public void onMapOptionsOpened() {
        // In landscape, opening map options switches to full screen; portrait leaves the display
        // as it is.
        int orientation = mCoreInterface.getHeaderContainer().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCoreInterface.displayFullScreen(true, true);
        }
    }

    @Override
    public void onMenuClicked() {
        mCoreInterface.openMenu();
    }

    @Override
    public void onMyPositionSubmit() {
        // Without a known current location nothing happens and the search engine stays open.
        Location currentLocation = CalvevelLocationManager.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            // The search engine is closed before the position is searched and the map is centered
            // on it.
            removeSearchEngineFragment();
            LatLng latLng = new LatLng(currentLocation);
            startLocationByCoordinate(latLng, LocationType.MY_POSITION);
            mCoreInterface.getMapFragment().centerOnLocation(latLng);
        }
    }

    /**
     * Handle orientation by sub manager
     */
    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();
        // The filter list, if open, adapts to the new orientation after the base class has handled
        // it.
        FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        PoiFilterListFragment poiFilterListFragment = (PoiFilterListFragment) fragmentManager.findFragmentByTag(PoiFilterListFragment.class.getName());
        if (poiFilterListFragment != null) {
            poiFilterListFragment.onOrientationChanged();
        }

        MapFragment mapFragment = getMapFragment();
        // The bounds are fed back only when the map is ready and fully rendered. Because the
        // stored orientation now differs, onBoundingBoxChanged stores the new view even if center
        // and zoom did not move.
        if ((mapFragment != null) && mapFragment.isMapReady() && mapFragment.isMapFullyRendered()) {
            GeoBounds boundingBox = mapFragment.getBoundingBox();
            LatLng center = mapFragment.getCenter();
            double zoom = mapFragment.getZoom();
            onBoundingBoxChanged(boundingBox, center, zoom);
        }
        // Footer tabs are rebuilt for the new layout before the footer handles the orientation
        // itself.
        if (mFooterHelper != null) {
            mFooterHelper.refreshFooterTabs(this);
            mFooterHelper.onOrientationChanged();
        }
    }

    @Override
    public void onRequestSuccess(final OnRequestSuccessHolder requestSuccessHolder) {
        onSearchDone(requestSuccessHolder, true, false);

        List<CalvevelLocation> result = requestSuccessHolder.getCalvevelLocations();
        // Remove all poi list
        boolean displayPoiHorizontalList = !requestSuccessHolder.centerOnResults() || result.size() != 1 || !requestSuccessHolder.isFromLocatedSearch();
        if (displayPoiHorizontalList) {
            removePoisAsList();
        }
    }

    @Override
    public boolean onSearchEasterEggDisplayed(SearchEasterEgg easterEgg) {
        final LocationsMapManager mapManager = mCoreInterface.getLocationsMapManager();
        // Handled only when a map manager exists and a search engine fragment was actually
        // removed. Otherwise false lets the caller display the easter egg its own way.
        if (mapManager != null && removeSearchEngineFragment()) {
            manageMapDisplay();
            // Centering on the map with a pre-defined zoom to display the EasterEgg
            handler.postDelayed(() -> {
                mapManager.addEasterEggJokeMarker(easterEgg);
                MapFragment mapFragment = getMapFragment();
                if (mapFragment != null) {
                    mapFragment.setCenterAndZoom(easterEgg.getLocation(), 15, true, null, false);
                }
            }, 500);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSearchEditClicked(Context context, String text) {
        // The context argument is not used; the search engine opens with the given text and
        // indexing turned off.
        showSearchEngineFragment(text, false);
    }

    @Override
    public void onSearchEngineReady(SearchEngineFragment searchEngineFragment) {
        // Suggestions are shown as soon as the search engine is ready.
        searchEngineFragment.displaySuggestions();
    }

    @Override
    public void onSignInSuccess(String uuid) {
        // The sign-in id reaches the footer tabs only when both the helper and its tabs fragment
        // exist.
        if (mFooterHelper != null) {
            HomeTabsFooterFragment footerTabsFragment = mFooterHelper.getFooterTabsFragment();
            if (footerTabsFragment != null) {
                footerTabsFragment.onSignInSuccess(uuid);
            }
        }
    }

    @Override
    public void onSuggestionClicked(OnRequestSuccessHolder requestSuccessHolder) {
        // Handled like onRequestSuccess, but the POI list is never removed here.
        onSearchDone(requestSuccessHolder, true, false);
    }

    @Override
    public void onUserConnected(boolean hasChanged) {
        if (mFooterHelper != null) {
            HomeTabsFooterFragment footerTabsFragment = mFooterHelper.getFooterTabsFragment();
            if (footerTabsFragment != null) {
                footerTabsFragment.onUserConnected();
            }
        }
    }

    @Override
    public boolean onUserLocationCLicked(LatLng userPosition) {
        // Reports the click as handled after the base class runs, whatever the base class did.
        super.onUserLocationCLicked(userPosition);
        return true;
    }

    @Override
    public void onVDEClicked(@NonNull CalvevelVde vde) {
        mCoreInterface.onVdeClick(getCurrentMapData(), vde);
    }

    @Override
    public void openEditFavorite(CalvevelFavoriteType type) {
        mCoreInterface.openEditFavorite(null, type, null);
    }

    @Override
    public void openGps(@NonNull final String routeId, @Nullable final CalvevelGPSRouteParamsHolder calvevelGPSParamsHolder, @Nullable final GPSRouteData gpsRouteData, final boolean autoDirections) {
        // The transport and route dumps come from the params holder only when it is non-null. The
        // POI-around list is always null from this page.
        mCoreInterface.openGps(/* routeId           = */ routeId,
                               /* calvevelGPSParamsHolder   = */ calvevelGPSParamsHolder,
                               /* gpsRouteData           = */ gpsRouteData,
                               /* transportRequestDump   = */ ((calvevelGPSParamsHolder != null) ? calvevelGPSParamsHolder.getTransportRequestDump() : null),
                               /* routeRequestDump       = */ ((calvevelGPSParamsHolder != null) ? calvevelGPSParamsHolder.getRouteRequestDump() : null),
                               /* autoDirections         = */ autoDirections,
                               /* poiAroundPoweredByList = */ null);
    }

    @Override
    public void openMultiPath(@NonNull ItineraryFormDataHolder dataHolder) {
        mCoreInterface.openMultiPath(dataHolder);
    }

    @Override
    public void openMultiPathOptionsFromLiveMenu() {
        // Opened as plain options, not as an itinerary, replacing any existing options page.
        mCoreInterface.openMultiPathOptions(/* itinerary         = */ false,
                                            /* removeExisting   = */ true);
    }

    @Override
    public void openMyAlerting(final boolean removeExisting) {
        // Alerting is never opened in drive mode from this page.
        mCoreInterface.openMyAlerting(/* removeExisting = */ removeExisting,
                                      /* forDriveMode    = */ false);
    }

    @Override
    public void openPersonalizedPreferences() {
        mCoreInterface.openPersonalizedPreferences();
    }

    @Override
    public void openPrepareAccountPreferences() {
        mCoreInterface.openPrepareAccountPreferences();
    }

    @Override
    public void performSearch(String text, boolean canCenterOnResults) {
        // Delegates to the base overload with indexing turned off and the caller's centering
        // choice.
        showSearchEngineFragment(text, false, canCenterOnResults);
    }

    @Override
    public void prepareInterfaceClear(@NonNull FragmentTransaction ft, boolean clearState) {
        // Block user interactions while the interface is cleared
        UiInteractionInterceptor.disableUiInteraction();
        mCoreInterface.setHeaderShadowVisibility(false, false);
        // Marks the page destroyed so category search results that arrive later are ignored by
        // searchByCategory.
        mIsDestroyed = true;
        FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        // Both result lists are removed through the caller's transaction, so nothing changes until
        // the caller commits it.
        Fragment poiFragment = getPoiHorizontalListFragment(supportFragmentManager);
        if (poiFragment != null) {
            ft.remove(poiFragment);
        }
        Fragment poiListFragment = getPoiListFragment(supportFragmentManager);
        if (poiListFragment != null) {
            ft.remove(poiListFragment);
        }
        if (mFooterHelper != null) {
            // The selected tab is kept so the next prepareInterfaceDisplay can reopen the footer
            // on it.
            mTabToRestore = mFooterHelper.getCurrentSelectedTab();
            mFooterHelper.onPrepareClear(ft);
        }
        // Detaches the header so it stops calling back while hidden. A reused header gets the
        // listener back in prepareInterfaceDisplay.
        mHeader.setListener(null);
    }

    @Override
    public void prepareInterfaceDisplay(@NonNull FragmentTransaction ft, @Nullable TransverseDataHolder data) {
        // Restoring is assumed, then turned off when there is no header yet or the incoming data
        // asks to clear state.
        mIsRestoring = true;

        // Each display builds a new footer helper, so helper state from a previous display is not
        // carried over.
        mFooterHelper = new FooterHelper(mCoreInterface);

        if ((mHeader == null) || ((data != null) && data.shouldClearState())) {
            mIsRestoring = false;
        }

        if (data != null) {
            // The data manager takes the incoming data before the header is chosen, so hasSearch
            // below reflects the new data.
            mDataManager.updateWithData(data);
        }

        MapFragment mapFragment = mCoreInterface.getMapFragment();

        // Change headers
        mHeader = getHeaderFragment();
        boolean hasExistingHeader = (mHeader != null);
        if (mHeader == null) {
            if (mDataManager.hasSearch()) {
                // A new header starts opaque when a search is active and transparent otherwise. It
                // is added with a fade under its class-name tag.
                mHeader = HeaderFragment.newInstance(1f);
                if (mIsPoisDisplayedAsList) {
                    mCoreInterface.setHeaderShadowVisibility(false, true);
                } else {
                    mCoreInterface.setHeaderShadowVisibility(true, true);
                }
            } else {
                mHeader = HeaderFragment.newInstance(0f);
                mCoreInterface.setHeaderShadowVisibility(false, true);
            }
            ft.setCustomAnimations(R.anim.cui_fade_in, R.anim.cui_fade_out).replace(R.id.core_header_container, mHeader, HeaderFragment.class.getName());
        } else {
            // A reused header gets its listener back and is refreshed with the incoming data and
            // summary, then its opacity and shadow follow the search state.
            mHeader.setListener(this);
            refreshHeader(data);
            refreshSummary();
            if (mDataManager.hasSearch()) {
                mHeader.changeBackgroundOpacity(1f);
                if (mIsPoisDisplayedAsList) {
                    mCoreInterface.setHeaderShadowVisibility(false, true);
                } else {
                    mCoreInterface.setHeaderShadowVisibility(true, true);
                }
            } else {
                mCoreInterface.setHeaderShadowVisibility(false, true);
                mHeader.changeBackgroundOpacity(0f);
            }
        }
        Fragment fragment = mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_content_container);
        if (fragment != null) { // Safety net, should be null but...
            ft.remove(fragment);
        }
        // Clears the flag set in prepareInterfaceClear, so category search results are processed
        // again.
        mIsDestroyed = false;
        // List mode survives only when a location exists and the first one is a POI.
        // hasCalvevelLocation is evaluated before get(0).
        mIsPoisDisplayedAsList = (mIsPoisDisplayedAsList && mDataManager.hasCalvevelLocation() && mDataManager.mCalvevelLocations.get(0).isPoi());
        // If we are supposed to restore specific data
        if (data != null) {
            // One of three paths runs: incoming data is restored from the holder, a restore
            // rebuilds the lists from stored data, and otherwise the footer simply reopens on the
            // saved tab.
            restoreFromHolder(ft, data);
            UiInteractionInterceptor.enableUiInteraction();
        } else if (mIsRestoring) {
            // The live map view is stored only when the map is ready and no locations exist; with
            // locations, the stored view is kept for restoring them.
            if (mapFragment.isMapReady() && !mDataManager.hasCalvevelLocation()) {
                setMapData(mapFragment.getBoundingBox(), mapFragment.getCenter(), mapFragment.getZoom());
            }
            // hasExistingHeader is passed as refreshFilterList, so the filter button is refreshed
            // only when a header was reused.
            updateDisplayedLists(ft, hasExistingHeader);
        } else {
            // Simply display the footer as it should
            if (mFooterHelper != null) {
                mFooterHelper.replace(ft, mTabToRestore, mIsRestoring);
            }
        }
        // Statistics state parameters are updated with the full-screen flag each time the page is
        // displayed.
        StatsBuilder statsBuilder = new StatsBuilder();
        statsBuilder.setIsFullScreen(mIsInFullScreen);
        statsBuilder.updateStateParameters();
        setTapListener();
        mCoreInterface.refreshDrawer();
    }

    @Override
    public void prepareMapClear(MapFragment mapFragment) {
        // Saves the visible area first, because getSavedMapData is what getMapData hands to the
        // next map. It then detaches what prepareMapDisplay attached.
        saveCurrentMapData();
        mapFragment.removeEventsMapListener(this);
        mapFragment.setMapFragmentInterface(null);
        mapFragment.displayCloseButton(false);
        mapFragment.showMapOptions(false);
        mapFragment.displayMapLogo(false);
    }

    @Override
    public void prepareMapDisplay(MapFragment mapFragment) {
        // After the base setup, this manager listens to map events and acts as the map fragment
        // interface until prepareMapClear detaches it.
        super.prepareMapDisplay(mapFragment);
        mapFragment.addEventsMapListener(this);
        mapFragment.setMapFragmentInterface(this);
        removePoiHorizontalListWithAnimation();
    }

    @Override
    public void searchCategory(@NonNull CalvevelCategoryMenu menu) {
        // We now want to search an element categoory so we keep the location of the tab we are in
        mTabToRestore = getCurrentTab();
        // The core performs the search with the category's own display map data, no banner, and
        // editing allowed.
        mCoreInterface.searchCategory(
                /* displayMapData      = */ menu.getDisplayMapData(),
                /* category            = */ menu,
                /* banner              = */ null,
                /* extendMapDisplayed  = */ false,
                /* editAllowed         = */ true);
    }

    @Override
    public void searchText(@NonNull MapData displayMapData, @NonNull String text, @NonNull SuggestionOrigin origin, @Nullable PoiOnRouteDataHolder poiOnRouteDataHolder) {
        // We now want to search an element by name so we keep the location of the tab we are in
        mTabToRestore = getCurrentTab();
        // The core performs the text search with the given area, origin and route data, and
        // editing allowed.
        mCoreInterface.searchText(
                /* displayMapData                   = */ displayMapData,
                /* text                             = */ text,
                /* suggestionOrigin                 = */ origin,
                /* poiOnRouteDataHolder             = */ poiOnRouteDataHolder,
                /* editAllowed                      = */ true);
    }

    public void selectTabHomeFooter(@NonNull Tab tab) {
        // Before a footer helper exists the tab is only recorded, so the next footer replace opens
        // on it.
        if (mFooterHelper == null) {
            mTabToRestore = tab;
        } else {
            mFooterHelper.selectTab(tab);
        }
    }

    @Override
    public void setMapPadding() {
        // External padding requests take the non-footer path: no area is captured and pending
        // recenters are not cancelled.
        centerMap(false);
    }

    @Override
    public boolean interceptOnSearchEngineBackPressed() {
        return false;
    }

    @Override
    public boolean mayClearRoutesData() {
        return true;
    }

    @Override
    public void showLoadingSpinner() {
        mCoreInterface.showLoadingSpinner();
    }

    @Override
    public void showSearchEngineFragment(String defaultText, boolean useIndexing, SuggestionOrigin origin, boolean canCenterOnResults) {
        // Only forwards to the base implementation with the same arguments.
        super.showSearchEngineFragment(defaultText, useIndexing, origin, canCenterOnResults);
    }

    /**
     * Search by corresponding category id
     */
    public void startCategorySearch(@NonNull String categoryId, @Nullable CalvevelCategoryMenu.SearchType type, @Nullable String categoryLabel, boolean keepCategoryLabel) {
        // Stores the map's current bounds, center and zoom in the manager before the category is
        // resolved.
        MapFragment mapFragment = mCoreInterface.getMapFragment();
        GeoBounds boundingBox = mapFragment.getBoundingBox();
        LatLng zoomCenter = mapFragment.getCenter();
        double zoom = mapFragment.getZoom();
        setMapData(boundingBox, zoomCenter, zoom);
        new StatsBuilder().clearLocationContext();
        // A null or APP type loads the app menu asynchronously and resolves with it. Other types
        // resolve from the local database alone, with no app menu.
        if (type == null || type == CalvevelCategoryMenu.SearchType.APP) {
            AppMenuHelper.getMenu((menu) -> resolveCategoryMenu(menu, categoryId, categoryLabel, keepCategoryLabel));
        } else {
            resolveCategoryMenu(null, categoryId, categoryLabel, keepCategoryLabel);
        }
    }

    /**
     * @param text           The searched text
     * @param finishListener Listener notified when the search is finished
     */
    public void submitSearch(String text, @Nullable SearchFinishListener finishListener) {
        // Null or empty text starts nothing and never notifies finishListener.
        if (!TextUtils.isEmpty(text)) {
            // The typed query is recorded in the statistics state before the search starts.
            new StatsBuilder().setQuery(text, null).updateStateParameters();

            // The search area comes from the saved map data with map zoom enabled. The query mode
            // string is passed exactly as written.
            SearchBuilder searchBuilder = SearchManager.newBuilder(getSavedMapData(), true)
                    .withQuery(text, false, "poi_xor_address");

            // The base search runs with the optional listener.
            search(searchBuilder, finishListener);
        }
    }

    @Override
    public void summaryAlreadyManaged(boolean isActivated) {
        // The activation flag is not read; the map display is always re-evaluated.
        manageMapDisplay();
    }

    private void applyCategoryMenu(@NonNull CalvevelCategoryMenu mcm, boolean useBoxZoom) {
        // The menu itself is logged at debug level before anything else happens.
        Logger.d(mcm);
        MapFragment mapFragment = mCoreInterface.getMapFragment();
        displayCategoryOnSearchBar(mcm, mIsPoisDisplayedAsList);
        MapData mapData = mcm.getDisplayMapData();
        // Without display data or bounds, tracking stops and the search runs at once on the
        // current view.
        if (mapData == null || mapData.getGeoBounds() == null) {
            // Unable set to center on the query
            mapFragment.disableTracking();
        } else if (!mapFragment.getCenter().equals(mapData.getGeoBounds().getCenter()) || (mapFragment.getZoom() != mapData.getZoomLevel())) {
            // In other cases, we tries to set the position on the category menu position
            mapFragment.setCenterAndZoom(/* center        */ mapData.getGeoBounds().getCenter(),
                                         /* zoom          */ mapData.getZoomLevel(),
                                         /* callback      */ () -> runCategorySearch(mcm, useBoxZoom));
            // Returning here matters: the search runs in the callback once the map has moved, so
            // falling through would start it a second time. The zoom test is an exact double
            // comparison.
            return;
        }
        // Search directly
        runCategorySearch(mcm, useBoxZoom);
    }

    private void centerOnSearchedLocation(CalvevelLocation calvevelLocation) {
        // A null location only logs a warning and no card opens.
        if (calvevelLocation == null) {
            Logger.w("Selected location was null !");
        } else {
            // The card opens with the date-filter flag and the suggestion of the current builder,
            // so mSearchBuilder must be non-null here.
            mCoreInterface.openCard(isFromDateFilter(), calvevelLocation, mDataManager.mSearchBuilder.getSuggestion());
        }
    }

    @Override
    public void onLocationPermissionResult(int result, @Nullable CalvevelLocationManager.OnLocationRequestCallback locationCallback) {
        // When permission is granted, the footer is told first. A search engine shown during a
        // search gets the location; otherwise the map handles the grant and receives the callback.
        if (result == Activity.RESULT_OK) {
            if (mFooterHelper != null) {
                mFooterHelper.onLocationPermissionResultGranted();
            }
            if (mDataManager.hasSearch()) {
                SearchEngineFragment searchEngineFragment = getSearchEngineFragment(mCoreInterface.getSupportFragmentManager());
                if (searchEngineFragment != null) {
                    searchEngineFragment.onLocationAvailable();
                }
            } else {
                mCoreInterface.getMapFragment().onLocationPermissionGranted(true, locationCallback);
            }
        } else {
            // On refusal the footer, search engine or map are told in the same way, and the
            // callback, if any, gets false right away.
            if (mFooterHelper != null) {
                mFooterHelper.onLocationPermissionResultNotGranted();
            }
            if (mDataManager.hasSearch()) {
                SearchEngineFragment searchEngineFragment = getSearchEngineFragment(mCoreInterface.getSupportFragmentManager());
                if (searchEngineFragment != null) {
                    searchEngineFragment.onLocationUnavailable();
                }
            } else {
                mCoreInterface.getMapFragment().onLocationPermissionNotGranted();
            }
            if (locationCallback != null) {
                locationCallback.onLocationRequestResult(false);
            }
        }
    }

    private void restoreFromHolder(@NonNull FragmentTransaction ft, @NonNull TransverseDataHolder dataHolder) {
        LocationsMapManager mapManager = mCoreInterface.getLocationsMapManager();

        boolean displayFooter = false;

        // Only the listed types act. Types CATEGORY, VDE, MULTIPATH_OPTIONS, MULTIPATH_ITINERARY,
        // BACK_TO_HOME and BACK_TO_HOME_FROM_GPS also reopen the footer on the saved tab at the end,
        // while SEARCH and BACK_TO_HOME_WITH_TAB replace it themselves.
        switch (dataHolder.mType) {
            case TransverseDataHolder.CATEGORY:
                // A category restore clears route and markers, searches with map zoom, and forces
                // the header opaque with its shadow before the footer reopens.
                mIsRestoring = false;
                updatePersistentAddressLocation(dataHolder);
                if (mapManager != null) {
                    mapManager.clearRoute();
                    mapManager.clearMarkers();
                }
                searchByCategory(dataHolder.getCategory(), true);
                mHeader.changeBackgroundOpacity(1f);
                mCoreInterface.setHeaderShadowVisibility(true, true);
                displayFooter = true;
                break;
            case TransverseDataHolder.VDE:
                updatePersistentAddressLocation(dataHolder);
                // Runs the VDE as a category search through openVdeApp, then reopens the footer.
                openVdeApp(dataHolder.getCalvevelVde());
                displayFooter = true;
                break;
            case TransverseDataHolder.LOCATION_BY_QUERY_HANDLER:
                if (mapManager != null) {
                    mapManager.clearRoute();
                }
                updatePersistentAddressLocation(dataHolder);
                // The bounding box counts as updated only when exactly one location is restored.
                mBoundingBoxUpdated = mDataManager.mCalvevelLocations.size() == 1;
                // The selected location is taken before onSearchDone and looked up again
                // afterwards; if it is no longer in the list (indexOf gives -1), the first
                // location is selected.
                CalvevelLocation calvevelLocation = mDataManager.getSelectedLocation();

                OnRequestSuccessHolder successHolder = dataHolder.getEvent();

                onSearchDone(successHolder, true, false);
                int itemPosition = mDataManager.mCalvevelLocations.indexOf(calvevelLocation);
                mDataManager.mSelectedLocationIndex = (itemPosition != -1) ? itemPosition : 0;
                break;
            case TransverseDataHolder.MULTIPATH_OPTIONS:
                // Multipath options only reopen the footer on the saved tab.
                displayFooter = true;
                break;
            case TransverseDataHolder.SEARCH:
                // A search restore replaces the footer now, then opens the search engine with
                // indexing on, passing the origin only when the holder has one.
                if (mFooterHelper != null) {
                    mFooterHelper.replace(ft, mTabToRestore, mIsRestoring);
                }
                if (dataHolder.getOrigin() != null) {
                    showSearchEngineFragment(dataHolder.getSearch(), true, dataHolder.getOrigin());
                } else {
                    showSearchEngineFragment(dataHolder.getSearch(), true);
                }
                break;
            case TransverseDataHolder.MULTIPATH_ITINERARY:
                // Center and zoom are derived from the itinerary bounds only when the bounds
                // exist. Zoom also needs a map controller; without one the stored zoom is kept.
                mBoundingBoxUpdated = true;
                mDataManager.mMapBounds = dataHolder.getItineraryBounds();
                if (mDataManager.mMapBounds != null) {
                    mDataManager.mCenter = mDataManager.mMapBounds.getCenter();
                    MapController mapController = mCoreInterface.getMapFragment().getMapController();
                    if (mapController != null) {
                        mDataManager.mMapZoom = mapController.getZoomFromBoundingBox(mDataManager.mMapBounds);
                    }
                }
                displayFooter = true;
                break;
            // BACK_TO_HOME_FROM_GPS first turns on tracking, then does what BACK_TO_HOME does.
            case TransverseDataHolder.BACK_TO_HOME_FROM_GPS:
                mCoreInterface.getMapFragment().enableTracking(true);
                // falls through
            case TransverseDataHolder.BACK_TO_HOME:
                mDataManager.mIsDisplayed = true;
                displayFooter = true;
                break;
            case TransverseDataHolder.BACK_TO_HOME_WITH_TAB:
                mDataManager.mIsDisplayed = true;
                // Uses the tab carried by the holder instead of mTabToRestore, and does not go
                // through the footer step below.
                mFooterHelper.replace(ft, dataHolder.getTab(), mIsRestoring);
                break;
            default:
                break;
        }

        if (displayFooter) {
            if (mFooterHelper != null) {
                // The final footer replace also passes whether the multipath transport mode
                // options changed.
                mFooterHelper.replace(ft, mTabToRestore, dataHolder.haveMultiPathTransportModeOptionsChanged(), mIsRestoring);
            }
        }
    }

    @Override
    public void onContainerReady() {
        // Do nothing
    }

    @Override
    public void onHeaderSummaryAnimationBegins() {
        // Do Nothing
    }

    @Override
    public void onHeaderDisplayed() {
        // Do nothing
    }

    @Override
    public void onItineraryUpdated(ItineraryFormDataHolder dataHolder) {
        // Do nothing
    }

    @Override
    public void onMapButtonClicked() {
        // Do Nothing
    }

    @Override
    public boolean shouldDisablePolylineAdditionalLayers() {
        return false;
    }

    @Override
    public boolean showSuggestionItineraryButton() {
        return true;
    }

    public void onUserConnected() {
        // Refreshes the header and, when present, the footer helper. The overload with a flag only
        // notifies the footer tabs.
        refreshHeader(null);
        if (mFooterHelper != null) {
            mFooterHelper.onUserConnected();
        }
    }

    private void runCategorySearch(CalvevelCategoryMenu calvevelCategoryMenu, boolean useBoxZoom) {
        // Thin wrapper, also used as the setCenterAndZoom callback in applyCategoryMenu.
        searchByCategory(calvevelCategoryMenu, useBoxZoom);
    }

    private void updateDisplayedLists(@NonNull FragmentTransaction ft, boolean refreshFilterList) {
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        LocationsMapManager mapManager = mCoreInterface.getLocationsMapManager();

        // Whether there are locations to restore
        final boolean isRestoringLocationsOnMapData = !CollectionUtil.isEmpty(mDataManager.mCalvevelLocations);
        // Results are slim when the search cannot continue and there are zero or one locations.
        // For example, one location with no further pages is slim, while three are not.
        final boolean resultsAreSlim = !mDataManager.mCanContinueSearch && (!isRestoringLocationsOnMapData || (mDataManager.mCalvevelLocations.size() == 1));
        // Only the no-search case changes fragments here: it slides the content out, reopens the
        // footer on the saved tab and clears markers. A slim search result leaves the display as
        // it is.
        if (!mDataManager.hasSearch() || resultsAreSlim) {
            if (!mDataManager.hasSearch()) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.core_content_container);
                if (fragment != null) {
                    ft.setCustomAnimations(0, R.anim.cui_exit_slide_down).remove(fragment);
                }
                if (mFooterHelper != null) {
                    mFooterHelper.replace(ft, mTabToRestore, true);
                }
                if (mapManager != null) {
                    mapManager.clearMarkers();
                }
            }
        } else if (mIsPoisDisplayedAsList) {
            // the POI list is replacing the footer
            if (mFooterHelper != null) {
                // In list mode the footer is removed and a POI list is placed in the content
                // container unless one is already visible.
                mFooterHelper.remove(ft);
            }
            Fragment poiListFragment = getPoiListFragment(fragmentManager);
            if (poiListFragment == null || !poiListFragment.isVisible()) {
                ft.replace(R.id.core_content_container, PoiListFragment.newInstance(mDataManager.isFromCategorySearch(), mDataManager.mNeedToRestoreSelectedPoiListItem), PoiListFragment.class.getName());
            }
        } else if (isRestoringLocationsOnMapData) {
            // In map mode with locations, the horizontal list replaces the footer. If it is
            // already visible it is kept and only gets this listener again.
            PoiHorizontalListFragment fragmentByTag = getPoiHorizontalListFragment(fragmentManager);
            if (fragmentByTag == null || !fragmentByTag.isVisible()) {
                ft.replace(R.id.core_footer_container, PoiHorizontalListFragment.newInstance(), PoiHorizontalListFragment.class.getName());
                if (mFooterHelper != null) {
                    mFooterHelper.remove(ft);
                }
            } else {
                fragmentByTag.setListener(this);
            }
        } else {
            // If there are no locations to display
            if (mFooterHelper != null) {
                mFooterHelper.remove(ft);
            }
        }
        // A stored long-press address is shown again as a popup only when it has a location and a
        // map manager exists.
        if (mDataManager.mLongPressLocationHolder != null) {
            if (mapManager != null && mDataManager.mLongPressLocationHolder.getLocation() != null) {
                // Display address on map if longpress
                mapManager.displayTouchedAddressPopup(mDataManager.mLongPressLocationHolder);
            }
        }
        // After refreshing user interface, the poi list item selection is not needed anymore
        mDataManager.mNeedToRestoreSelectedPoiListItem = false;

        // If locations cannot be restored yet, the flag defers the restore until the map is ready.
        if (isRestoringLocationsOnMapData && !restoreLocations()) {
            mRestoreLocationsOnMapReady = true;
        }
        // The filter button is refreshed and interaction re-enabled only for a reused header.
        if (refreshFilterList) {
            UiInteractionInterceptor.enableUiInteraction();
            mHeader.refreshFilterButton(mDataManager.getPoiFilters(), mDataManager.isSearchFiltered());
        }

        // Maybe the search results does not fit to the map we have to search again
        if (mSearchResultsDoNotMatchBoundingBox && !mIsPoisDisplayedAsList && mDataManager.hasSearch() && mDataManager.mCanContinueSearch) {
            // Re-runs the stored builder with no finish listener, so stale results for a moved map
            // are replaced.
            search(mDataManager.mSearchBuilder, null);
        }
    }

    private void openVdeApp(CalvevelVde vde) {
        Context context = mCoreInterface.getContentContainer().getContext();
        String appId = vde.getAppId();
        // An empty or null app id stops with an error toast before the app menu is requested.
        if (TextUtils.isEmpty(appId)) {
            CalvevelToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The app menu arrives asynchronously. A null menu shows an error toast; otherwise the VDE
        // and its app become a category searched with saved map data and map zoom.
        AppMenuHelper.getMenu((appMenu) -> {
            if (appMenu != null) {
                App app = appMenu.getApp(appId);
                CalvevelCategoryMenu calvevelCategoryMenu = new CalvevelCategoryMenu(vde, app);
                calvevelCategoryMenu.setDisplayMapData(getSavedMapData());
                searchByCategory(calvevelCategoryMenu, true);
            } else {
                CalvevelToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resolveCategoryMenu(@Nullable AppMenu menu, String uid, @Nullable String categoryLabel, boolean keepCategoryLabel) {
        // Uses the header's context, so mHeader must already be set when this runs.
        final CategoriesMenuDataBase categoriesMenuDataBase = new CategoriesMenuDataBase(mHeader.getContext());
        CalvevelCategoryMenu calvevelCategoryMenu = null;
        // The finally block closes the database even if the lookup throws.
        try {
            categoriesMenuDataBase.open();
            CategoriesMenuItem categoriesMenuItem = categoriesMenuDataBase.getCategoriesMenuItem(uid); // Find the category by its id
            if (categoriesMenuItem != null) {
                calvevelCategoryMenu = new CalvevelCategoryMenu(categoriesMenuItem, this.getSavedMapData());
            }
        } finally {
            categoriesMenuDataBase.close();
        }
        // When the database has no match, the app menu is tried as a fallback, if one was passed.
        if ((calvevelCategoryMenu == null) && (menu != null)) {
            App app = menu.getApp(uid);
            if (app != null) {
                calvevelCategoryMenu = new CalvevelCategoryMenu.Builder(app.getId(), app.getName(), CalvevelCategoryMenu.SearchType.APP)
                        .roundImageUrl(AppMenuHelper.getRoundImageUrl(app))
                        .iconUrl(AppMenuHelper.getIconUrl(app)).build();
            }
        }
        // Without any match a warning is logged and the label, if non-null, is searched as text.
        // An empty label reaches submitSearch, which ignores it.
        if (calvevelCategoryMenu == null) {
            Logger.w(mHeader.getString(R.string.param_invalid));
            if (categoryLabel != null) {
                submitSearch(categoryLabel, null);
            }
        } else {
            // The given label replaces the category's own only when it is non-empty and the caller
            // asked to keep it.
            if (!TextUtils.isEmpty(categoryLabel) && keepCategoryLabel) {
                calvevelCategoryMenu.setLabel(categoryLabel);
            }
            // Resolved categories search with box zoom, unlike filter choices, which pass false.
            applyCategoryMenu(calvevelCategoryMenu, true);
        }
    }

    private void applyFilterChoice(CalvevelFilterChoiceValue item) {
        // Reads the app menu synchronously. A null menu means the choice is dropped without any
        // search.
        AppMenu appMenu = AppMenuHelper.getAppMenu();
        if (appMenu != null) {
            App app = appMenu.getApp(item.getId());
            if (app != null) {
                applyAppCategory(app);

            } else {
                // Ids not in the app menu still search as an APP-type category built from the id
                // and label.
                applyCategoryLabel(item.getId(), item.getLabel());
            }
        }
    }

    private void applyAppCategory(App app) {
        // A null app is ignored. Otherwise the category carries the app's images and the saved map
        // bounds.
        if (app != null) {
            applyCategoryMenu(new CalvevelCategoryMenu.Builder(app.getId(), app.getName(), CalvevelCategoryMenu.SearchType.APP)
                    .roundImageUrl(AppMenuHelper.getRoundImageUrl(app))
                    .iconUrl(AppMenuHelper.getIconUrl(app))
                    .displayBounds(getSavedMapData())
                    .build(), false);
        }
    }

    private void applyCategoryLabel(String id, String label) {
        // Builds a bare APP-type category from the choice's id and label, bounded by the saved map
        // data.
        CalvevelCategoryMenu calvevelCategoryMenu = new CalvevelCategoryMenu.Builder(id, label, CalvevelCategoryMenu.SearchType.APP)
                .displayBounds(getSavedMapData())
                .build();
        applyCategoryMenu(calvevelCategoryMenu, false);
    }

    private void displayFragmentOnTop(Fragment fragment) {
        FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        // Looks up the fragment by its class-name tag and adds it only if none is attached, so
        // repeated filter presses do not stack copies.
        Fragment poiFilterListFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (poiFilterListFragment == null || !poiFilterListFragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment enters from the bottom when added and slides down when popped.
            ft.setCustomAnimations(R.anim.cui_enter_from_bottom, 0, 0, R.anim.cui_exit_slide_down);
            ft.add(R.id.main_content_container, fragment, fragment.getClass().getName());
            // The back stack entry is what removePoisListFragment pops to close the fragment.
            ft.addToBackStack(null);
            // commitAllowingStateLoss commits even after the activity has saved its state, at the
            // cost of that change being missing after a restore.
            ft.commitAllowingStateLoss();
        }
    }
}
