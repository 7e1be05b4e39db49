/*
 * Runs a map page that shows search results as markers, plus either a horizontal card strip in the
 * footer or a vertical list, and reacts to taps, long presses and map moves. Search callbacks go
 * into onSearchDone, which stores the results in mDataManager and calls displayPois. displayPois
 * fills a fragment transaction through updateFooterAndPois and hands the locations to
 * LocationStoreDisplayManager. When a new strip has to be created first, the hand-off waits on
 * WAIT_LOCK. Map moves are throttled through mHandler and updateSearchTask into updateSearch,
 * which re-runs the stored search. Page state lives in mDataManager and a few flags that go
 * through the Bundle keys below, and subclasses supply showSuggestionItineraryButton.
 */
package com.calvevel.app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.header.HeaderFragmentInterface;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.SearchEasterEgg;
import com.calvevel.app.common.search.SearchEngineConfig;
import com.calvevel.app.common.search.SearchEngineFragment;
import com.calvevel.app.common.search.SearchEngineFragmentListener;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.SearchBuilder;
import com.calvevel.app.common.search.searchhandler.SearchCallback;
import com.calvevel.app.common.search.searchhandler.SearchManager;
import com.calvevel.app.map.AddressLocationHolder;
import com.calvevel.app.map.LocationStoreDisplayManager;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapDisplayUtils;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.map.PopupLocationHolder;
import com.calvevel.app.pages.home.FooterHelper;
import com.calvevel.app.pages.home.filter.PoiFilterListFragment;
import com.calvevel.app.pages.home.footer.Tab;
import com.calvevel.app.pages.home.poilist.horizontal.PoiHorizontalListFragment;
import com.calvevel.app.pages.home.poilist.horizontal.PoiHorizontalListListener;
import com.calvevel.app.pages.home.poilist.vertical.PoiListFragment;
import com.calvevel.app.pages.home.poilist.vertical.PoiListFragmentListener;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.AddressUtil;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.FragmentUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.utils.ToggleFeatureHelper;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelAddress;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultiDatePicker;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelPoiFilter;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for searchable map pages. It implements the strip, list, map, header and
 * search-engine listener interfaces, so those fragments call back into it. Many of those callbacks
 * are left empty here.
 */
public abstract class SearchableMapPageManager extends CalvevelBasePageManager implements PoiHorizontalListListener,
        MapFragment.BaseMapFragmentEventsMapListener, PoiListFragmentListener, MapFragment.MapFragmentInterface,
        LocationStoreDisplayManager.DisplayInterface, HeaderFragmentInterface, SearchEngineFragmentListener {

    /**
     * Every Bundle key below is built from this fixed simple name. For example,
     * IS_IN_FULL_SCREEN_KEY becomes "SearchableMapPageManager.IsInFullScreen", whatever the
     * subclass is.
     */
    public static final String TAG = SearchableMapPageManager.class.getSimpleName();
    public static final String DATA_KEY = TAG + ".Data";
    public static final String IS_IN_FULL_SCREEN_KEY = TAG + ".IsInFullScreen";
    // key used to know if the list is displayed, instead of the horizontal list
    public static final String POI_LIST_DISPLAYED_KEY = TAG + ".PoiListFragment.Displayed";
    /**
     * Stores mTabToRestore as a Parcelable, so a null tab is saved and restored as null.
     */
    public static final String FOOTER_TAB_KEY = TAG + ".Footer.Tab";
    /**
     * Stores the whole mDataManager as a Parcelable, so restoring replaces the instance rather
     * than updating it.
     */
    public static final String SEARCHABLE_MAP_PAGE_KEY = TAG + ".Searchable.Map.Page";

    /**
     * Holds the page's search state: result locations, selected index, saved map bounds, zoom and
     * center, the search builder, and the address and long-press holders. Most methods dereference
     * it without a null check.
     */
    public SearchableMapPageDataManager mDataManager;
    /**
     * Static, so it is shared by every instance. The background thread started in displayPois
     * waits on it, and onFragmentPoiHorizontalListReady notifies it.
     */
    public static final Object WAIT_LOCK = new Object();
    /**
     * When true, onMapReady calls restoreLocations once and then clears the flag.
     */
    public boolean mRestoreLocationsOnMapReady; // flag to know if locations are currently displayed on the map, and so need to be restored
    /**
     * Written by manageMapDisplay(boolean, boolean, boolean) and by openCard, and saved in the
     * Bundle. setMapPadding drops header and footer padding while it is true.
     */
    public boolean mIsInFullScreen; // flag showing that map is fullscreen or not
    /**
     * Checked by asynchronous callbacks (search results, delayed map options, list teardown) so
     * they do nothing once the page is gone.
     */
    public boolean mIsDestroyed = false;
    @Nullable
    public FooterHelper mFooterHelper;
    /**
     * Footer tab put back into the footer when the strip is removed with restoreTab set to true.
     */
    @Nullable
    public Tab mTabToRestore;
    /**
     * While true, onMapReady does not ask to enable tracking, and onHeaderAnimationComplete
     * re-centers on the saved bounds.
     */
    public boolean mIsRestoring; // current restore status
    /**
     * Means the vertical list is the requested view rather than the strip. It is changed before
     * the fragments are swapped, so updateFooterAndPois and the header modes read the requested
     * state.
     */
    public boolean mIsPoisDisplayedAsList = false;
    public HeaderFragment mHeader;
    /**
     * When true, returning from the list to the map re-runs updateSearch. Both search callbacks
     * reset it to false.
     */
    public boolean mSearchResultsDoNotMatchBoundingBox = false;
    /**
     * Consumed by manageMapDisplay and onHeaderSummaryRemoved, which center on the saved bounds
     * and then clear it.
     */
    public boolean mBoundingBoxUpdated;

    /**
     * Last measured height of the strip's view, and 0 until the first ready callback.
     * getCurrentMapData and updateSearch use it as bottom padding only when the strip is absent,
     * removing, hidden or detached. While the strip is showing, the padding is 0.
     */
    public int horizontalListHeight = 0;

    // last location selected on the map
    public CalvevelLocation currentLocation;

    /**
     * Only hands the core interface to the base class. mDataManager is not created here.
     */
    public SearchableMapPageManager(@NonNull final CoreInterface coreInterface) {
        super(coreInterface);
    }

    /**
     * Static, so it is shared across instances. displayPois clears it through
     * resetLocationSearching.
     */
    public static boolean locationSearching = false;

    @VisibleForTesting
    public static boolean isLocationSearching() {
        return locationSearching;
    }

    /**
     * Dispatch the resulting locations from a position request.<br/>
     * Must be called from the UI thread.
     *
     * @param locationStore resulting {@link LocationStore} containing a "LocationOfInterest"
     */
    private void showMyPositionResult(@NonNull LocationStore locationStore) {
        // Does nothing on an empty result. Otherwise only the first location is used.
        final List<CalvevelLocation> locations = locationStore.getCalvevelLocations();
        if (CollectionUtil.isEmpty(locations)) {
            return;
        }
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            // The first result is flagged as the user's position and wrapped with a fixed zoom of
            // 18. It is stored as the long-press holder, so onMapReady can show the popup again
            // and onMapClick can dismiss it.
            final CalvevelLocation location = locations.get(0);
            location.setIsMyPosition();

            final AddressLocationHolder addressLocation = new AddressLocationHolder(location.getSearchCoordinates(), 18.0);
            addressLocation.setLocation(location);
            mDataManager.mLongPressLocationHolder = addressLocation;
            locationsMapManager.displayTouchedAddressPopup(addressLocation);
        }
    }

    /**
     * Dispatch the resulting locations from an address request.<br/>
     * Must be called from the UI thread.
     *
     * @param locationStore resulting {@link LocationStore} containing a "LocationOfInterest"
     */
    private void showAddressResult(@NonNull LocationStore locationStore) {
        // Exactly one result fills a pending long-press popup or, with no long press pending,
        // becomes the queried address. Zero or several results show an error popup, but only when
        // a long press is pending, and otherwise nothing happens.
        final List<CalvevelLocation> locations = locationStore.getCalvevelLocations();
        final AddressLocationHolder longPressLocationHolder = mDataManager.mLongPressLocationHolder;
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            if (locations.size() == 1) {
                final CalvevelLocation location = locations.get(0);

                // The single result is marked TOWN before it is formatted or shown, whatever type
                // it came back with.
                location.getAddress().setType(CalvevelAddress.AddressType.TOWN);

                if (null != longPressLocationHolder) {
                    longPressLocationHolder.setLocation(location);
                    locationsMapManager.displayTouchedAddressPopup(longPressLocationHolder);
                } else {
                    String addressGeo = AddressUtil.getFormattedGeoAddress(location.getAddress());
                    // The header only switches to search mode when the formatted address is
                    // non-empty. The popup and the stored address location are set either way.
                    if (!TextUtils.isEmpty(addressGeo)) {
                        mHeader.displaySearchMode(addressGeo, mIsPoisDisplayedAsList);
                    }
                    locationsMapManager.displayQueriedAddressPopup(location);

                    // Kept as mAddressLocation so later marker taps on it open its card (see
                    // handleLocationTap) and restoreLocations can show it again.
                    mDataManager.mAddressLocation = new AddressLocationHolder(location);
                }
            } else if (null != longPressLocationHolder) {
                longPressLocationHolder.setError();
                locationsMapManager.displayAddressPopupError(longPressLocationHolder.getPosition());
            }
        }
    }

    /**
     * Only queues work on the caller's transaction, and the caller commits it. With results and
     * list mode, it drops the footer and adds the list if it is missing. With results and strip
     * mode, it shows the strip. With no results, it drops the footer and the strip without
     * restoring a tab.
     */
    private void updateFooterAndPois(final @NonNull FragmentTransaction transaction) {
        // If we have a result to display
        if (mDataManager.hasCalvevelLocation()) {
            if (mIsPoisDisplayedAsList) {
                // Removing Footer
                if (null != mFooterHelper) {
                    mFooterHelper.remove(transaction);
                }

                final PoiListFragment poiListFragment = getPoiListFragment(mCoreInterface.getSupportFragmentManager());
                if (poiListFragment == null) {
                    // Passes mNeedToRestoreSelectedPoiListItem so a selection made earlier from
                    // the list is highlighted again.
                    final Fragment newPoiListFragment = PoiListFragment.newInstance(mDataManager.isFromCategorySearch(), mDataManager.mNeedToRestoreSelectedPoiListItem);
                    transaction.add(R.id.core_content_container, newPoiListFragment, PoiListFragment.class.getName());
                }
            } else {
                // Must be set before displayPois reads it. It is true only when a new strip
                // fragment was queued, which means marker display has to wait for that strip's
                // ready callback.
                waitingForPoiHorizontalList = showPoiHorizontalList(transaction);
            }
        } else {
            // Removing Footer
            if (null != mFooterHelper) {
                mFooterHelper.remove(transaction);
            }

            // we didn't have any result, search map page list should not appear
            removePoiHorizontalList(transaction, false);
        }
    }

    @Override
    public void notifyFullScreenComplete() {
        // Padding is recomputed after the transition because setMapPadding drops the header and
        // footer containers while mIsInFullScreen is true.
        super.notifyFullScreenComplete();
        // change padding to adapt screen height without header/footer
        setMapPadding();
    }

    @Override
    public boolean handleBackPressed() {
        // Back press is tried in order: the search engine, then the fragment back stack, then
        // closing the list (refreshing the search if it is stale), then leaving full screen.
        // Returns false only when none of these applied.
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();

        // Delegates the back press to the SearchEngine
        final SearchEngineFragment searchEngineFragment = getSearchEngineFragment(supportFragmentManager);
        if (searchEngineFragment != null) {
            final boolean backPressHandled = searchEngineFragment.handleBackPressed();

            if (backPressHandled) {
                return true;
            }
        }

        // Popping the back stack takes priority over the page's own list and full-screen handling.
        boolean handled = supportFragmentManager.popBackStackImmediate();
        if (!handled) {
            final PoiListFragment poiListFragment = getPoiListFragment(supportFragmentManager);
            // Check if the fragment is visible
            if (poiListFragment != null && poiListFragment.isAdded()) {
                removePoisAsList();
                if (mSearchResultsDoNotMatchBoundingBox) {
                    updateSearch();
                }
                handled = true;
            } else if (mIsInFullScreen) {
                displayFullScreen(false);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onListButtonPressed() {
        // Switches to the vertical list. The header calls this from its list button.
        showPoisAsList();
    }

    @Override
    public void onMapButtonPressed() {
        // Back to the map view. Results fetched while the list was shown may not match the visible
        // bounds, so the search is re-run in that case.
        removePoisAsList();
        if (mSearchResultsDoNotMatchBoundingBox) {
            updateSearch();
        }
    }

    /**
     * Show poi list fragment
     */
    private void showPoisAsList() {
        // The flag is set first so header modes and later updates already treat the list as shown.
        // executePendingTransactions runs before the lookup so queued adds and removes are visible
        // to it.
        mIsPoisDisplayedAsList = true;
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        supportFragmentManager.executePendingTransactions();

        final Fragment poiListFragment = getPoiListFragment(supportFragmentManager);
        if (poiListFragment == null || !poiListFragment.isAdded()) {
            // disabled until it's loaded
            mHeader.enableButtons(false);

            // A list opened from the header never restores a previous selection, unlike the list
            // created in updateFooterAndPois.
            final Fragment newPoiListFragment = PoiListFragment.newInstance(mDataManager.isFromCategorySearch(), false);

            final PoiHorizontalListFragment horizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            // The strip is removed in the same fading transaction that adds the list, so the two
            // never show together.
            if (horizontalListFragment != null) {
                transaction.remove(horizontalListFragment);
            }
            transaction.add(R.id.core_content_container, newPoiListFragment, PoiListFragment.class.getName()).commitAllowingStateLoss();
            mHeader.displayMapIcon();
        }

        // Runs even when a list was already attached.
        mCoreInterface.setHeaderShadowVisibility(false, false);
    }

    /**
     * Remove PoiList fragment
     */
    public void removePoisAsList() {
        // The flag is cleared first so updateFooterAndPois takes the strip branch instead of
        // re-adding the list.
        mIsPoisDisplayedAsList = false;
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final Fragment poiListFragment = getPoiListFragment(supportFragmentManager);

        // Check if the fragment is visible
        if (poiListFragment != null && poiListFragment.isAdded()) {
            // disabled until it's loaded
            mHeader.enableButtons(false);

            // The strip or footer changes and the list removal go into one transaction, so the map
            // comes back with its footer in a single commit.
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            updateFooterAndPois(transaction);
            transaction.remove(poiListFragment).commitAllowingStateLoss();
            mCoreInterface.setHeaderShadowVisibility(true, true);

            mHeader.displayListIcon();
            // With tracking on, the view is refreshed by searching again for the current bounds.
            if (mCoreInterface.isTracking()) {
                updateSearch();
            }
        }
    }

    @Override
    public void onPoiListReady() {
        // The header fragment is looked up lazily because the list can report ready before mHeader
        // has been set.
        if (mHeader == null) {
            mHeader = getHeaderFragment();
        }
        mHeader.enableButtons(true);
    }

    @Override
    public void onPoiListDestroy() {
        // Ignored while the page or its activity is going away. Otherwise it re-enables the header
        // and re-applies map padding and options for the now list-free layout.
        if (mIsDestroyed || mCoreInterface.isFinishing()) {
            return;
        }
        mHeader.enableButtons(true);
        manageMapDisplay();
    }

    @Override
    public void getDescriptionForCrash(final StringBuilder sb) {
        // Adds only the data manager's string form to the crash description.
        sb.append("dataManager : ").append(mDataManager);
    }

    /**
     * Fragment lookups use the class name as tag, which is the same tag passed to every add and
     * replace in this class. Each returns null when no such fragment is registered.
     */
    public HeaderFragment getHeaderFragment() {
        return (HeaderFragment) mCoreInterface.getSupportFragmentManager().findFragmentByTag(HeaderFragment.class.getName());
    }

    public PoiListFragment getPoiListFragment(FragmentManager fragmentManager) {
        return (PoiListFragment) fragmentManager.findFragmentByTag(PoiListFragment.class.getName());
    }

    public SearchEngineFragment getSearchEngineFragment(FragmentManager fragmentManager) {
        return (SearchEngineFragment) fragmentManager.findFragmentByTag(SearchEngineFragment.class.getName());
    }

    public PoiHorizontalListFragment getPoiHorizontalListFragment(FragmentManager fragmentManager) {
        return (PoiHorizontalListFragment) fragmentManager.findFragmentByTag(PoiHorizontalListFragment.class.getName());
    }

    /**
     * showPoiHorizontalList creates the strip through this method rather than calling newInstance
     * directly.
     */
    public PoiHorizontalListFragment getPoiHorizontalListFragmentNewInstance() {
        return PoiHorizontalListFragment.newInstance();
    }

    @Nullable
    public MapData getCurrentMapData() {
        MapData mapData;

        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final MapFragment mapFragment = mCoreInterface.getMapFragment();

        if (mapFragment != null) {
            final PoiHorizontalListFragment horizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);
            // Same padding rule as updateSearch: 0 while the strip is showing, otherwise its last
            // measured height.
            int bottomPadding = (horizontalListFragment != null
                && !(horizontalListFragment.isRemoving())
                && !(horizontalListFragment.isHidden())
                && !(horizontalListFragment.isDetached())) ? 0 : horizontalListHeight;
            final GeoBounds boundingBox = mapFragment.getBoundingBoxWithBottomPadding(bottomPadding);
            mapData = boundingBox != null ? new MapData(mapFragment.getZoom(), boundingBox) : null;
        } else {
            mapData = getSavedMapData();
        }

        return mapData;
    }

    public Tab getCurrentTab() {
        // Null when the page has no footer helper.
        return mFooterHelper != null ? mFooterHelper.getCurrentSelectedTab() : null;
    }

    /**
     * @return the last MapData saved with {@link #setMapData(GeoBounds, LatLng, double)}, or the default one
     */
    @NonNull
    public MapData getSavedMapData() {
        // The saved zoom is only used together with saved bounds. With no bounds saved yet, the
        // default map data is returned even if a zoom was stored.
        return mDataManager.mMapBounds == null ? MapData.DEFAULT_MAP_DATA : new MapData(mDataManager.mMapZoom, mDataManager.mMapBounds);
    }

    public ArrayList<CalvevelLocation> getCalvevelLocations(OnRequestSuccessHolder onRequestSuccessHolder) {
        // Copies into a new list so the result can be stored in mDataManager without sharing the
        // holder's list object.
        return new ArrayList<>(onRequestSuccessHolder.getCalvevelLocations());
    }

    @Override
    public int getSelectedLocationIndex() {
        return mDataManager.mSelectedLocationIndex;
    }

    /**
     * Acts only when the header is attached and the model carries neither a category nor a search
     * text. If a search is stored and it is not an address lookup, the header shows the category
     * banner or the query. Otherwise the stored search is cleared and the header shows an empty
     * search bar.
     */
    public void refreshHeader(@Nullable TransverseDataHolder model) {
        if (mHeader == null) {
            mHeader = getHeaderFragment();
        }
        if (mHeader.isAdded() && (null == model || (null == model.getCategory() && null == model.getSearch()))) {
            // An address lookup is a located search with zero or one result. For example, a
            // located search that returned exactly one place counts as an address, so its search
            // is cleared here.
            final boolean isAdressLocation = mDataManager.isFromLocatedSearch()
                && (CollectionUtil.isEmpty(mDataManager.mCalvevelLocations)
                || mDataManager.mCalvevelLocations.size() == 1);

            if (mDataManager.hasSearch() && !isAdressLocation) {
                final SearchBuilder searchBuilder = mDataManager.mSearchBuilder;
                final CalvevelCategoryMenu menu = searchBuilder.getCalvevelCategory();
                if (menu != null) {
                    displayCategoryOnSearchBar(menu, mIsPoisDisplayedAsList);
                } else {
                    mHeader.displaySearchMode(searchBuilder.getQuery(), mIsPoisDisplayedAsList);
                }
            } else {
                mDataManager.clearSearch();
                // Build Drawer component
                mCoreInterface.refreshDrawer();
                mHeader.displayEmptySearchMode();
            }
        }
    }

    /**
     * Persist the location carried by the transverse data, if any, as the address location
     *
     * @param datas the transverse data containing the current location
     */
    public void updatePersistentAddressLocation(@NonNull TransverseDataHolder datas) {
        // Replaces the stored address location and drops any pending long press, but only when the
        // transverse data carries a location.
        final CalvevelLocation calvevelLocation = datas.getMapData().getLocation();

        if (calvevelLocation != null) {
            mDataManager.mAddressLocation = new AddressLocationHolder(calvevelLocation);
            mDataManager.mLongPressLocationHolder = null;
        }
    }

    public static void resetLocationSearching() {
        locationSearching = false;
    }

    /**
     * True from the moment displayPois queues a new strip until onFragmentPoiHorizontalListReady
     * runs. The background waiter in displayPois loops on it.
     */
    public boolean waitingForPoiHorizontalList;

    public void displayPois(GeoBounds bounds, boolean shouldCenterMap, String query, CalvevelCategoryMenu category) {
        // Recomputes the selected index from the selected location. If that location is not in the
        // current results, the index falls back to 0. For example, after a new search replaced the
        // list, indexOf returns -1 and the first result becomes selected.
        final CalvevelLocation location = mDataManager.getSelectedLocation();

        mDataManager.mSelectedLocationIndex = mDataManager.mCalvevelLocations.indexOf(location);
        if (mDataManager.mSelectedLocationIndex == -1) {
            mDataManager.mSelectedLocationIndex = 0;
        }

        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (null != locationsMapManager) {
            // The open popup is closed before new markers are drawn.
            locationsMapManager.closePopup();
        }

        resetLocationSearching();

        final FragmentTransaction transaction = mCoreInterface.getSupportFragmentManager().beginTransaction();

        // A list that is already shown is refreshed in place, and then the footer and strip are
        // left alone. Otherwise any leftover list is removed and the footer or strip is updated.
        if (!refreshPoisListIfShown()) {
            updateFooterAndPois(transaction);
        }

        if (category != null) {
            displayCategoryOnSearchBar(category, mIsPoisDisplayedAsList);
        } else {
            mHeader.displaySearchMode(query, mIsPoisDisplayedAsList);
        }

        // Markers are drawn right away when no new strip is pending, and only while this page is
        // current.
        if (!waitingForPoiHorizontalList) {
            if (mCoreInterface.getCurrentPage() == this) {
                LocationStoreDisplayManager.display(SearchableMapPageManager.this, mDataManager.mCalvevelLocations, bounds, shouldCenterMap,
                    mDataManager.mAddressLocation, location);
            }
        } else {
            // The Handler is created on the calling thread, so the delayed display is posted back
            // to that thread. The worker only blocks off the UI thread.
            final Handler handler = new Handler();
            // wait for the horizontal list to be ready before displaying the locations
            new Thread(() -> {
                synchronized (WAIT_LOCK) {
                    try {
                        // The flag is checked in a loop under the lock. If the ready callback
                        // already ran, the loop exits without waiting, and a wake-up without the
                        // flag cleared waits again.
                        while (waitingForPoiHorizontalList) {
                            WAIT_LOCK.wait();
                        }
                    } catch (InterruptedException e) {
                        // On interruption the display is still posted, so the markers are drawn
                        // even without the ready signal.
                        e.printStackTrace();
                    }
                    handler.post(() -> {
                        // The page check runs again at post time because the user may have left
                        // this page while the strip was loading.
                        if (mCoreInterface.getCurrentPage() == this) {
                            LocationStoreDisplayManager.display(SearchableMapPageManager.this, mDataManager.mCalvevelLocations, bounds, shouldCenterMap,
                                mDataManager.mAddressLocation, location);
                        }
                    });
                }
            }).start();
        }

        mHeader.refreshFilterButton(mDataManager.getPoiFilters(), mDataManager.isSearchFiltered());
        // The transaction, including any new strip, is committed only after the wait thread has
        // started. The strip's ready callback therefore comes after this point.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDataXYLogsAccessRequired() {
        mCoreInterface.displayDataXYLogs();
    }

    /**
     * Returns true when an attached, non-removing list was refreshed with the current results.
     * Otherwise it removes any list fragment left over and returns false, so the caller falls back
     * to updateFooterAndPois.
     */
    private boolean refreshPoisListIfShown() {
        final PoiListFragment poiListFragment = getPoiListFragment(mCoreInterface.getSupportFragmentManager());
        if (poiListFragment != null && poiListFragment.isAdded() && !poiListFragment.isRemoving()) {
            poiListFragment.refresh(mDataManager.mCalvevelLocations);
            return true;
        } else {
            removePoisListFragment();
            return false;
        }
    }

    private void removePoisListFragment() {
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final Fragment poiListFragment = getPoiListFragment(supportFragmentManager);
        // A list that is already being removed is not removed a second time.
        if (poiListFragment != null && !poiListFragment.isRemoving()) {
            supportFragmentManager.beginTransaction().remove(poiListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Start search by coordinates
     *
     * @param coordinates {@link LatLng} to search
     * @param type        {@link LocationType} used to adapt result
     */
    public void startLocationByCoordinate(final LatLng coordinates, final LocationType type) {
        SearchManager.newBuilderWithCoordinates(coordinates).search(new SearchCallback() {
            @Override
            public void onRequestSuccess(@NonNull final LocationStore locationStore) {
                switch (type) {
                    case ADDRESS:
                        dispatchAddressStore(SearchableMapPageManager.this, locationStore);
                        break;
                    case MY_POSITION:
                        dispatchMyPositionStore(SearchableMapPageManager.this, locationStore);
                        break;
                }
            }

            @Override
            public void onRequestFailure(@NonNull final Throwable throwable) {
                switch (type) {
                    case ADDRESS:
                        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
                        if (null != coordinates && null != locationsMapManager) {
                            locationsMapManager.displayAddressPopupError(coordinates);
                        }
                        break;
                    case MY_POSITION:
                        mCoreInterface.displayConnectionError();
                        break;
                }
            }
        });
    }

    /**
     * Dispatch the resulting locations from a position request.
     *
     * @param searchableMapPageManager {@link SearchableMapPageManager} who use the result
     * @param locationStore            resulting {@link LocationStore} containing a "LocationOfInterest"
     */
    public static void dispatchMyPositionStore(@NonNull final SearchableMapPageManager searchableMapPageManager,
                                               @NonNull final LocationStore locationStore) {
        searchableMapPageManager.showMyPositionResult(locationStore);
    }

    /**
     * Dispatch the resulting locations from an address request.
     *
     * @param searchableMapPageManager {@link SearchableMapPageManager} who use the result
     * @param locationStore            resulting {@link LocationStore} containing a "LocationOfInterest"
     */
    public static void dispatchAddressStore(@NonNull final SearchableMapPageManager searchableMapPageManager,
                                            @NonNull final LocationStore locationStore) {
        searchableMapPageManager.showAddressResult(locationStore);
    }

    @Override
    public void onFragmentPoiHorizontalListReady(final PoiHorizontalListFragment poiHorizontalListFragment) {
        manageMapDisplay();
        View view = poiHorizontalListFragment.getView();
        if (view != null) {
            horizontalListHeight = view.getMeasuredHeight();
        }
        if (waitingForPoiHorizontalList) {
            // The flag is cleared inside the same lock as notifyAll, so a woken waiter cannot
            // re-acquire the lock until it can see false.
            synchronized (WAIT_LOCK) {
                WAIT_LOCK.notifyAll();
                waitingForPoiHorizontalList = false;
            }
        }
    }

    @Override
    public void onFragmentPoiHorizontalListDestroy() {
        // Ignored while the page or activity is being torn down. Otherwise map options and padding
        // are updated for the layout without the strip.
        if (mIsDestroyed || mCoreInterface.isFinishing()) {
            return;
        }

        manageMapDisplay();
    }

    @Override
    public void onOrientationChanged() {
        // Forwards the rotation to the strip, if any, so it can re-layout its cards.
        final PoiHorizontalListFragment horizontalListFragment = getPoiHorizontalListFragment(mCoreInterface.getSupportFragmentManager());
        if (horizontalListFragment != null) {
            horizontalListFragment.onOrientationChanged();
        }
    }

    @Override
    public boolean onPostMapClick(@NonNull final LatLng latLng, @Nullable final BackgroundPOI backgroundPoi) {
        if (UiInteractionInterceptor.isUiInteractionEnabled()) {
            displayFullScreen(!mIsInFullScreen);
        }
        return true;
    }

    @Override
    public boolean onUserLocationCLicked(LatLng latLng) {
        searchLocationAt(latLng);
        return true;
    }

    @Override
    public boolean onMapClick(@NonNull final LatLng latLng, @Nullable final BackgroundPOI backgroundPoi) {
        // close current popup
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (null != locationsMapManager) {
            locationsMapManager.closePopup();
        }
        // reset current displayed location
        boolean result = null != mDataManager.mLongPressLocationHolder;
        mDataManager.mLongPressLocationHolder = null;
        return result;
    }

    /**
     * do a search at the specified coordinate.<br/>
     * Should only show results without hiding the current searchable results
     *
     * @param latLng touched location to search ta address and show result as an address
     */
    private boolean searchLocationAt(LatLng latLng) {
        mDataManager.mLongPressLocationHolder = new AddressLocationHolder(latLng, mDataManager.mMapZoom);
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            locationsMapManager.displayPendingAddressPopup(latLng);
        }

        startLocationByCoordinate(latLng, LocationType.ADDRESS);
        return true;
    }

    @Override
    public void onBoundingBoxReady(GeoBounds bounds, String bbox, double zoom) {
        // Seeds the saved map data only once, while no bounds have been stored. Later bounds come
        // from onBoundingBoxChanged and updateSearch.
        if (mDataManager.mMapBounds == null) {
            setMapData(bounds, mCoreInterface.getMapFragment().getCenter(), zoom);
        }
    }

    /**
     * Saves the visible bounds, using the padding rule from getCurrentMapData, as the map data
     * with the bounds' own center. It then re-runs the stored search, but only when
     * mCanContinueSearch allows it and a builder exists.
     */
    public void updateSearch() {
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final PoiHorizontalListFragment poiHorizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);
        int bottomPadding = (poiHorizontalListFragment != null
            && !(poiHorizontalListFragment.isRemoving())
            && !(poiHorizontalListFragment.isHidden())
            && !(poiHorizontalListFragment.isDetached())) ? 0 : horizontalListHeight;
        final MapFragment mapFragment = mCoreInterface.getMapFragment();
        final GeoBounds bounds = mapFragment.getBoundingBoxWithBottomPadding(bottomPadding);
        setMapData(bounds, bounds.getCenter(), mapFragment.getZoom());

        final SearchBuilder searchBuilder = mDataManager.mSearchBuilder;
        if (mDataManager.mCanContinueSearch && searchBuilder != null) {
            search(searchBuilder, null);
        }
    }

    @Override
    public void searchCategory(MapData mapData, CalvevelCategoryMenu category) {
        // Delegates the category search to the core interface with this page's map data.
        mCoreInterface.searchCategory(mapData, category, null, false, true);
    }

    /**
     * Run the given search, showing a loader if the feature is enabled,
     * and notify the {@link SearchFinishListener} if one is given.
     *
     * @param searchBuilder  the {@link SearchBuilder} used to search
     * @param finishListener Possible {@link SearchFinishListener}.
     */
    public void search(@NonNull final SearchBuilder searchBuilder, @Nullable final SearchFinishListener finishListener) {
        // The loader setting is read once and captured, so the spinner is hidden in either
        // callback exactly when it was shown.
        final boolean useCategoryLoader = ToggleFeatureHelper.isSearchCategoryLoaderActivated(mCoreInterface.getContentContainer().getContext());
        if (useCategoryLoader) {
            mCoreInterface.showLoadingSpinner();
        }
        searchBuilder.search(new SearchCallback() {
            @Override
            public void onRequestSuccess(@NonNull final LocationStore locationStore) {
                // The loader goes even when the page was left meanwhile.
                if (useCategoryLoader) {
                    mCoreInterface.hideLoadingSpinner();
                }
                if (mIsDestroyed) {
                    return;
                }
                mSearchResultsDoNotMatchBoundingBox = false;
                // The store is paired with the builder from getSearchBuilder(). Results are always
                // displayed, and fromSdk is false.
                final OnRequestSuccessHolder onRequestSuccessHolder = new OnRequestSuccessHolder(getSearchBuilder(), locationStore);
                SearchableMapPageManager.this.onSearchDone(onRequestSuccessHolder, true, false);
                if (finishListener != null) {
                    // Reports the same three conditions that make onSearchDone open a card
                    // directly: center on results, exactly one location, and a located search.
                    final List<CalvevelLocation> calvevelLocations = onRequestSuccessHolder.getCalvevelLocations();
                    finishListener.onSearchDone(onRequestSuccessHolder.centerOnResults()
                        && calvevelLocations.size() == 1
                        && onRequestSuccessHolder.isFromLocatedSearch());
                }
            }

            @Override
            public void onRequestFailure(@NonNull final Throwable throwable) {
                if (useCategoryLoader) {
                    mCoreInterface.hideLoadingSpinner();
                }
                if (mIsDestroyed) {
                    return;
                }
                final Context context = mCoreInterface.getContentContainer().getContext();

                // A failure while online is logged and shown as a generic error. Offline, the
                // network message is shown instead.
                if (ConnectivityUtil.INSTANCE.isConnected(context)) {
                    Logger.e(Logger.getStackTraceString(throwable));
                    CalvevelToast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
                } else {
                    CalvevelToast.makeText(context, R.string.error_no_network_enabled, Toast.LENGTH_LONG).show();
                }

                mSearchResultsDoNotMatchBoundingBox = false;
                if (finishListener != null) {
                    finishListener.onSearchDone(false);
                }
            }
        });
    }

    /**
     * Send the display stat for a finished search.
     *
     * @param location first location of the results, if any
     * @param fromSdk  for a category search, the stat is only sent when true
     */
    public void sendTagForSearchDone(@Nullable CalvevelLocation location, boolean fromSdk) {
        final int stats;
        if (mDataManager.isFromCategorySearch()) {
            if (fromSdk) {
                stats = R.id.page_reponse_carte_item_categ_click;
            } else {
                return;
            }
        } else if (location != null && location.isPoi()) {
            stats = R.id.engine_response_poi;
        } else {
            stats = R.id.engine_response;
        }
        // The map center comes from the saved bounds and is null when no bounds have been saved
        // yet.
        new StatsBuilder().setMapCenter(mDataManager.mMapBounds != null ? mDataManager.mMapBounds.getCenter() : null)
            .setZoomLevel(mDataManager.mMapZoom)
            .setCalvevelLocation(location)
            .setQueryType(location)
            .setLocationType(location)
            .sendDisplayStat(stats);
    }

    /**
     * Called when the map is ready: restores fullscreen state, popups, tracking and locations
     */
    @Override
    public void onMapReady(MapFragment fragment) {
        mCoreInterface.displayFullScreen(mIsInFullScreen, false);

        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        final AddressLocationHolder longPressLocationHolder = mDataManager.mLongPressLocationHolder;
        if (locationsMapManager != null) {
            // display popup when map is ready but location is not updated yet
            if (longPressLocationHolder != null && longPressLocationHolder.hasLocation()) {
                locationsMapManager.displayTouchedAddressPopup(longPressLocationHolder);
            }

            // Extra markers are added only in builds that are neither release nor beta.
            if (!CalvevelAppBuildUtil.isForReleaseOrBeta()) {// insert joke markers
                locationsMapManager.addJokeMarkers(mHeader.getContext());
            }
        }

        if (!mIsRestoring) {
            // we don't want to ask for tracking if user already did it
            if (!fragment.isTrackingRequested() && !mCoreInterface.isLoadingDeepLinkOrPush() && PermissionHelper.checkForFineLocationPermission(mHeader.getContext())) {
                fragment.enableTrackingAndCheckLocation();
            }
        }
        if (mRestoreLocationsOnMapReady) {
            restoreLocations();
            mRestoreLocationsOnMapReady = false;
        }
        // Attached here because marker taps need the location manager that exists once the map is
        // ready.
        setTapListener();
    }

    /**
     * Set if map is fullscreen or not, with animation
     *
     * @param isInFullScreen boolean set for map to be fullscreen
     */
    public void displayFullScreen(boolean isInFullScreen) {
        mCoreInterface.displayFullScreen(isInFullScreen, true);
    }

    /**
     * Update the map options and logo before leaving fullscreen.
     *
     * @return true if the map options are kept hidden
     */
    @Override
    public boolean manageBeforeAnimationFullScreen(final boolean isFullscreen) {
        boolean showMapOptions = false;

        if (!isFullscreen) {
            final MapFragment mapFragment = mCoreInterface.getMapFragment();
            if (null != mapFragment) {
                final PoiHorizontalListFragment poiHorizontalListFragment = getPoiHorizontalListFragment(mCoreInterface.getSupportFragmentManager());

                if (!mIsDestroyed && (poiHorizontalListFragment == null || !poiHorizontalListFragment.isVisible())) {
                    showMapOptions = true;
                }
                mapFragment.showMapOptions(showMapOptions);
                mapFragment.displayMapLogo(showMapOptions);
                return !showMapOptions;
            }
        }

        return false;
    }

    /**
     * Store the fullscreen state and update the map display.
     *
     * @param isInFullScreen fullscreen state
     * @param useAnimation   use animation
     * @param animationMiddle animation middle state
     */
    @Override
    public void manageMapDisplay(boolean isInFullScreen, boolean useAnimation, boolean animationMiddle) {
        // The new state is stored before the shared refresh so padding and options follow it.
        this.mIsInFullScreen = isInFullScreen;
        manageMapDisplay();
    }

    /**
     * Update tap listener, padding, map options and logo, and center the map if the bounding box was updated
     */
    public void manageMapDisplay() {
        final MapFragment mapFragment = mCoreInterface.getMapFragment();
        if (mapFragment != null) {
            setTapListener();
            setMapPadding();
            mapFragment.enableMap(true);
            mapFragment.displayMapButtons(true);
            MapDisplayUtils.displayFullMap(mapFragment);
            if (mIsInFullScreen) {
                mapFragment.showMapOptions(true);
                mapFragment.displayMapLogo(true);
            } else if (mDataManager != null && mDataManager.mIsDisplayed) {
                final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
                final PoiHorizontalListFragment horizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);
                final PoiListFragment poiListFragment = getPoiListFragment(supportFragmentManager);
                // map options are only shown when no poi list is visible
                final boolean showMapOptions = !((horizontalListFragment != null && horizontalListFragment.isVisible())
                    || (poiListFragment != null && poiListFragment.isVisible()));
                mapFragment.showMapOptions(showMapOptions);
                mapFragment.displayMapLogo(showMapOptions);
            }
            // A pending bounds update is consumed here. The map is fitted to the saved bounds, and
            // centerOnNextUpdate tells onHeaderSummaryRemoved to do the same.
            if (mBoundingBoxUpdated) {
                centerOnNextUpdate = true;
                mBoundingBoxUpdated = false;
                centerMap(true);
            }
        }
    }

    @Override
    public LocationsMapManager getLocationsMapManager() {
        return mCoreInterface.getLocationsMapManager();
    }

    /**
     * @return the {@link MapFragment} containing the map.
     */
    @Override
    public MapFragment getMapFragment() {
        return mCoreInterface.getMapFragment();
    }

    @Override
    public void onSearchCleared() {
    }

    /**
     * Call when search does not have any response: removes the horizontal list
     */
    @Override
    public void noResponseToDisplay() {
        // No results means no strip. The footer tab is not restored here.
        removePoiHorizontalList(false);
    }

    @Override
    public boolean removeSearchEngineFragment() {
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();

        // Remove the SearchEngine
        final SearchEngineFragment searchEngineFragment = (SearchEngineFragment) supportFragmentManager.findFragmentByTag(SearchEngineFragment.class.getName());
        final boolean removed = searchEngineFragment != null && !searchEngineFragment.isRemoving();

        if (removed) {
            mHeader.onSearchEditEnded();
            searchEngineFragment.removeSelfWithAnimation(supportFragmentManager);
        }

        return removed;
    }

    @Override
    public boolean isStillDisplayed() {
        // The page counts as displayed only while it is the core interface's current page.
        return mCoreInterface.getCurrentPage() == this;
    }

    @Override
    public boolean onMapLongClick(final LatLng latLng) {
        // Same reverse lookup as a user-location tap, and always consumed.
        return searchLocationAt(latLng);
    }

    @Override
    public void onClickCalvevelLocation(int index) {
        // A selection from the map or the strip does not ask the list to restore its item.
        onClickCalvevelLocation(index, false);
    }

    @Override
    public void onClickCalvevelLocation(int index, boolean selectFromList) {
        // Only records the index and the list-restore flag. Markers are updated through
        // selectLocation.
        mDataManager.mSelectedLocationIndex = index;
        mDataManager.mNeedToRestoreSelectedPoiListItem = selectFromList;
    }

    @Override
    public boolean hasPopup() {
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        return null != locationsMapManager && locationsMapManager.hasPopup();
    }

    @Override
    public boolean canDisplayLocationStore() {
        // Location stores may not be drawn while the footer tabs are displayed.
        return mFooterHelper == null || !mFooterHelper.isFooterDisplayed();
    }

    /**
     * Picks a zoom from the address kind and then shows and centers on it as a touched popup.
     * Checks run in order: country 4, town 12, sub-country 8, else 15. An address with no address
     * object also gets 15.
     */
    private void centerOnSearchedLocation(CalvevelLocation mapLocation) {
        final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (null != locationsMapManager) {
            double zoom = 15;
            if (null != mapLocation.getAddress()) {
                if (mapLocation.getAddress().isCountry()) {
                    zoom = 4;
                } else if (mapLocation.getAddress().isTown()) {
                    zoom = 12;
                } else if (mapLocation.getAddress().isSubCountry()) {
                    zoom = 8;
                }
            }

            final AddressLocationHolder addressLocationHolder = new AddressLocationHolder(mapLocation.getSearchCoordinates(), zoom);
            addressLocationHolder.setLocation(mapLocation);
            // Stored as the long-press holder so the popup survives map re-creation in onMapReady.
            mDataManager.mLongPressLocationHolder = addressLocationHolder;
            locationsMapManager.displayTouchedAddressPopup(addressLocationHolder);
            locationsMapManager.centerWithZoom(addressLocationHolder.getPosition(), addressLocationHolder.getZoom());
        }
    }

    @Override
    public void onBoundingBoxChanged(GeoBounds bounds, LatLng latLng, double zoom) {
        if (boundingBoxUpdateScheduled) {
            return;
        }

        boundingBoxUpdateScheduled = true;

        if (System.currentTimeMillis() - lastBoundingBoxChangeTime
            >= BOUNDING_BOX_DELAY_MS) {
            mHandler.post(updateSearchTask);
        } else {
            mHandler.postDelayed(updateSearchTask, BOUNDING_BOX_DELAY_MS);
        }
    }

    @Override
    public boolean onSearchEasterEggDisplayed(SearchEasterEgg easterEgg) {
        // Never reports an easter egg as handled.
        return false;
    }

    /**
     * Show search engine fragment
     *
     * @param query      query used to search
     * @param hasMapFocus true to request focus from SearchEngine
     * @param origin     type of origin for analytical prospect
     */
    public void showSearchEngineFragment(String query, boolean hasMapFocus, SuggestionOrigin origin) {
        showSearchEngineFragment(query, hasMapFocus, origin, false);
    }

    /**
     * Show search engine fragment
     *
     * @param query      query used to search
     * @param hasMapFocus true to request focus from SearchEngine
     */
    public void showSearchEngineFragment(String query, boolean hasMapFocus) {
        showSearchEngineFragment(query, hasMapFocus, SuggestionOrigin.PLACE);
    }

    /**
     * Show search engine fragment
     *
     * @param query      String query used to search
     * @param hasMapFocus true to request focus on SearchEngine
     * @param isFromList boolean true if search is throw list page
     */
    public void showSearchEngineFragment(String query, boolean hasMapFocus, boolean isFromList) {
        showSearchEngineFragment(query, hasMapFocus, SuggestionOrigin.PLACE, isFromList);
    }

    /**
     * Show search engine fragment
     *
     * @param query      query used to search
     * @param hasMapFocus true to request focus on SearchEngine
     * @param origin     {@link SuggestionOrigin} type of origin for analytical prospect
     * @param isFromList boolean true if search is throw list page
     */
    public void showSearchEngineFragment(String query, boolean hasMapFocus, SuggestionOrigin origin, boolean isFromList) {

        final MapData mapData = getCurrentMapData();

        if (null != mapData) {
            mCoreInterface.onSearchEngineDisplayed();
            final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();

            SearchEngineFragment searchEngineFragment = getSearchEngineFragment(fragmentManager);

            if (searchEngineFragment != null && searchEngineFragment.isAdded()) {
                searchEngineFragment.setListener(this);
            } else {
                UiInteractionInterceptor.disableUiInteraction();
                // The engine is set up to accept several responses, clear locations on search and
                // hide the my-location entry. Subclasses decide on the itinerary button.
                searchEngineFragment = SearchEngineFragment.newInstance(new SearchEngineConfig.SearchEngineConfigBuilder()
                    .withLeftButton(true)
                    .canHaveSeveralResponses(true)
                    .hintResId(R.string.home_search_bar_hint)
                    .origin(origin)
                    .clearLocationsOnSearch(true)
                    .showItineraryButton(showSuggestionItineraryButton())
                    .displayMyLocation(false)
                    .build(), mapData, query, hasMapFocus, isFromList);
                fragmentManager.beginTransaction().add(R.id.main_content_container, searchEngineFragment, SearchEngineFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSearchInputVisibilityChanged(final boolean visible) {
        // nothing to do here
    }

    @Override
    public void onSuggestionClosed() {
        // Nothing to do here
    }

    @Override
    public void onSearchEngineFragmentDestroyed() {
        // nothing to do here
    }

    /**
     * Set map padding
     */
    public void setMapPadding() {
        // Full layout ratio.
        setMapPadding(1.0);
    }

    /**
     * Set map padding according to the header and footer containers
     *
     * @param layoutRatio : ratio of layout with virtual POI
     */
    public void setMapPadding(double layoutRatio) {
        final View headerContainer = mIsInFullScreen ? null : mCoreInterface.getHeaderContainer();
        final View footerContainer = (mIsInFullScreen || (mFooterHelper != null && mFooterHelper.isFooterDisplayed())) ? null : mCoreInterface.getFooterContainer();

        mHandler.post(() -> mCoreInterface.getMapFragment().setMapPadding(headerContainer, footerContainer, true, layoutRatio));
    }

    @Override
    public void onMapOptionsOpened() {
        //set full screen if device is in landscape mode
        if (mCoreInterface.getHeaderContainer().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCoreInterface.displayFullScreen(true, true);
        }

    }

    /**
     * Set OnTap listener on circle POI
     */
    public void setTapListener() {

        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            locationsMapManager.setTapListener(calvevelMarker -> {

                final Object tag = calvevelMarker.getTag();
                Logger.d(tag);
                if (null != tag) {
                    if (tag.getClass().equals(CalvevelLocation.class)) {
                        final CalvevelLocation selectedLocation = (CalvevelLocation) tag;

                        if (!selectCalvevelLocation(selectedLocation)) {
                            handleLocationTap(selectedLocation);
                        }

                    } else if (tag.getClass().equals(PopupLocationHolder.class)) {
                        handlePopupTap((PopupLocationHolder) tag);
                    }
                }

                return true;
            });
        }
    }

    /**
     * Only when the map manager cannot select the marker and the tapped location is the stored
     * address location. Then currentLocation is cleared and the card opens at the location's view
     * zoom.
     */
    private void handleLocationTap(CalvevelLocation selectedLocation) {
        if (!selectMarkerOnMap(selectedLocation)) {
            AddressLocationHolder addressLocation = mDataManager.mAddressLocation;
            if (null != addressLocation && selectedLocation.equals(addressLocation.getLocation())) {
                currentLocation = null;
                openCard(isFromDateFilter(), selectedLocation, selectedLocation.getViewZoom());
            }
        }
    }

    /**
     * A card opens only for popups whose location matches a holder in the data manager. A holder
     * zoom of 0 falls back to the location's view zoom.
     */
    private void handlePopupTap(PopupLocationHolder locationHolder) {
        final CalvevelLocation popupLocation = locationHolder.mLocation;
        if (popupLocation == null) {
            return;
        }
        final AddressLocationHolder locationHolderMatching = mDataManager.getAddressLocationHolderMatching(popupLocation);
        if (locationHolderMatching != null) {
            double zoom = locationHolderMatching.getZoom();
            if (zoom == 0) {
                zoom = locationHolderMatching.getLocation().getViewZoom();
            }
            openCard(isFromDateFilter(), popupLocation, zoom);
        }
    }

    @Override
    public void onStepVisibilityClicked() {
        // nothing to do

    }

    /**
     * True when any multi-date-picker filter has both a start and an end date. No filters, or a
     * picker with one date, gives false. The cast relies on the type string matching the subclass.
     */
    public boolean isFromDateFilter() {
        List<CalvevelPoiFilter> poiFilterList = mDataManager.getPoiFilters();
        if (null != poiFilterList) {
            for (CalvevelPoiFilter calvevelPoiFilter : poiFilterList) {
                if (calvevelPoiFilter.getType().equals(CalvevelPoiFilter.MULTIDATEPICKER)) {
                    CalvevelFilterMultiDatePicker calvevelFilterMultiDatePicker = (CalvevelFilterMultiDatePicker) calvevelPoiFilter;
                    if (calvevelFilterMultiDatePicker.getFromDate() != null && calvevelFilterMultiDatePicker.getToDate() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Full screen is left without animation and the flag is cleared directly, so the card opens
     * over the normal layout.
     */
    public void openCard(final CalvevelLocation mapLocation, final Suggestion selectedSuggestion) {
        if (mIsInFullScreen) {
            mIsInFullScreen = false;
            mCoreInterface.displayFullScreen(false, false);
        }
        mCoreInterface.openCard(isFromDateFilter(), mapLocation, selectedSuggestion);
    }

    /**
     * Same full-screen handling as the overload above, but opens the card at an explicit zoom.
     */
    public void openCard(final boolean fromDateFilter, final CalvevelLocation mapLocation, final double zoom) {
        if (mIsInFullScreen) {
            mIsInFullScreen = false;
            mCoreInterface.displayFullScreen(false, false);
        }
        mCoreInterface.openCard(fromDateFilter, mapLocation, zoom);
    }

    /**
     * Select the location on map from a TapListener
     *
     * @param selectedLocation location is from list
     * @return boolean true if selectLocation was possible
     */
    private boolean selectCalvevelLocation(CalvevelLocation selectedLocation) {
        // If Card required
        if (selectedLocation.equals(currentLocation)) {
            openCard(selectedLocation, null);
            return true;
        }
        currentLocation = selectedLocation;
        List<CalvevelLocation> locations = mDataManager.mCalvevelLocations;
        if (!CollectionUtil.isEmpty(locations)) {
            final int position = locations.indexOf(selectedLocation);
            if (position != -1) {
                // Manage full screen
                if (mIsInFullScreen) {
                    displayFullScreen(false);
                }

                // Select the Location
                selectLocation(position);

                // Notify HorizontalListFragment if one item is clicked
                final PoiHorizontalListFragment poiHorizontalListFragment = getPoiHorizontalListFragment(mCoreInterface.getSupportFragmentManager());
                if (poiHorizontalListFragment != null) {
                    poiHorizontalListFragment.select(position, true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * False when there is no location manager or it cannot select that marker.
     */
    private boolean selectMarkerOnMap(CalvevelLocation selectedLocation) {
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        return locationsMapManager != null && locationsMapManager.selectMarker(selectedLocation);
    }

    @Override
    public void selectLocation(final int position) {
        if (mDataManager.mSelectedLocationIndex != position || currentLocation == null) {
            mDataManager.mSelectedLocationIndex = position;
            final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
            final List<CalvevelLocation> locations = mDataManager.mCalvevelLocations;
            if (null != locations && locations.size() > position && null != locationsMapManager) {
                final CalvevelLocation location = locations.get(position);
                locationsMapManager.showSelectedLocation(location);
                currentLocation = location;
            }
        }

    }

    /**
     * Redraws the stored results, address location and selection.
     */
    public boolean restoreLocations() {
        return LocationStoreDisplayManager.restore(this, mDataManager.mCalvevelLocations, mDataManager.mAddressLocation,
            mDataManager.getSelectedLocation());
    }

    /**
     * Only saves once the map is ready, so the stored bounds come from a real viewport.
     */
    public void saveCurrentMapData() {
        final MapFragment mapFragment = mCoreInterface.getMapFragment();
        if (mapFragment != null && mapFragment.isMapReady()) {
            setMapData(mapFragment.getBoundingBox(), mapFragment.getCenter(), mapFragment.getZoom());
        }
    }

    @Override
    public void notifyIsDisplayed() {
        final boolean wasDisplayed = mDataManager.mIsDisplayed;
        mDataManager.mIsDisplayed = true;

        final MapFragment mapFragment = mCoreInterface.getMapFragment();
        if (mapFragment == null) {
            return;
        }
        mapFragment.postToMapView(() -> {
            final MapFragment currentMapFragment = mCoreInterface.getMapFragment();
            if (currentMapFragment != null) {
                new Handler().postDelayed(() -> {
                    if (mIsDestroyed) {
                        return;
                    }

                    currentMapFragment.showMapOptions(true);
                    currentMapFragment.displayMapLogo(true);
                }, 1000);

                // trigger on first display only
                if (!wasDisplayed) {
                    new StatsBuilder().setMapCenter(currentMapFragment.getCenter()).
                        setZoomLevel(currentMapFragment.getZoom()).
                        sendDisplayStat(R.id.home_page);
                }

                if (mFooterHelper != null) {
                    mFooterHelper.notifyIsDisplayed();
                }
            }
        });
    }

    @Override
    public final void onArrivalReachedOutSideGPS() {
        if (mHeader != null) {
            mHeader.reinitHeaderView();
        }
    }

    /**
     * Keeps bounds, zoom, their string form and center together. The bounds must not be null
     * because their string form is built here.
     */
    @Override
    public void setMapData(GeoBounds bounds, LatLng center, double zoom) {
        mDataManager.mMapBounds = bounds;
        mDataManager.mMapZoom = zoom;
        mDataManager.mMapBoundsString = bounds.getBoundingBoxString(zoom);
        mDataManager.mCenter = center;
    }

    @Override
    public void setAddressLocation(CalvevelLocation address) {
        // Any location set here becomes the address that handleLocationTap and restoreLocations
        // use.
        mDataManager.mAddressLocation = new AddressLocationHolder(address);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_IN_FULL_SCREEN_KEY, mIsInFullScreen);
        outState.putBoolean(POI_LIST_DISPLAYED_KEY, mIsPoisDisplayedAsList);
        outState.putParcelable(FOOTER_TAB_KEY, mTabToRestore);
        outState.putParcelable(SEARCHABLE_MAP_PAGE_KEY, mDataManager);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        mIsInFullScreen = savedInstanceState.getBoolean(IS_IN_FULL_SCREEN_KEY, false);
        mIsPoisDisplayedAsList = savedInstanceState.getBoolean(POI_LIST_DISPLAYED_KEY, false);
        mTabToRestore = savedInstanceState.getParcelable(FOOTER_TAB_KEY);
        mDataManager = savedInstanceState.getParcelable(SEARCHABLE_MAP_PAGE_KEY);
    }

    /**
     * The strip removal itself is done outside this transaction, so the transaction is committed
     * only when a tab restore added work to it.
     */
    public void removePoiHorizontalList(boolean restoreTab) {
        final FragmentTransaction transaction = mCoreInterface.getSupportFragmentManager().beginTransaction();
        removePoiHorizontalList(transaction, restoreTab);
        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Options are shown and the logo hidden before the animated removal. A map fragment must
     * exist. The saved tab goes back into the footer only when restoreTab is true.
     */
    public void removePoiHorizontalList(final @NonNull FragmentTransaction transaction, boolean restoreTab) {
        final MapFragment mapFragment = mCoreInterface.getMapFragment();
        mapFragment.showMapOptions(true);
        mapFragment.displayMapLogo(false);

        removePoiHorizontalListWithAnimation();
        if (restoreTab && mFooterHelper != null) {
            // restore tab selected (Search or Itineraire)
            mFooterHelper.replace(transaction, mTabToRestore, true);
        }
    }

    private void removePoiHorizontalListWithAnimation() {
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final PoiHorizontalListFragment poiHorizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);
        // Removed with a slide-down exit animation outside the caller's transaction.
        FragmentUtil.removeFragmentWithAnimation(supportFragmentManager, poiHorizontalListFragment, R.anim.cui_exit_slide_down);
    }

    /**
     * @return whether or not the fragment was replaced (if false, it was simply updated with new values)
     */
    private boolean showPoiHorizontalList(final @NonNull FragmentTransaction transaction) {
        // The footer is marked hidden first, so canDisplayLocationStore and setMapPadding treat
        // the strip as owning the footer.
        if (mFooterHelper != null) {
            mFooterHelper.setFooterDisplayed(false);
        }

        boolean needsCreate;
        final FragmentManager supportFragmentManager = mCoreInterface.getSupportFragmentManager();
        final PoiHorizontalListFragment poiHorizontalListFragment = getPoiHorizontalListFragment(supportFragmentManager);


        // A new strip is needed when none exists or the existing one is being removed. In that
        // case the footer tabs slide out, the footer shadow is hidden, and the strip replaces the
        // footer container with a quick enter animation. An existing strip is refreshed in place
        // with the results and selected index.
        needsCreate = poiHorizontalListFragment == null || poiHorizontalListFragment.isRemoving();
        if (needsCreate) {
            if (null != mFooterHelper) {
                mCoreInterface.displayFooterShadow(false);
                FragmentUtil.removeFragmentWithAnimation(supportFragmentManager, mFooterHelper.getFooterTabsFragment(), R.anim.cui_exit_slide_down);
            }

            final PoiHorizontalListFragment newPoiHorizontalListFragment = getPoiHorizontalListFragmentNewInstance();
            transaction.setCustomAnimations(R.anim.cui_enter_from_bottom_quick, 0).replace(R.id.core_footer_container, newPoiHorizontalListFragment, PoiHorizontalListFragment.class.getName());
        } else {
            poiHorizontalListFragment.refresh(mDataManager.mCalvevelLocations, mDataManager.mSelectedLocationIndex);
        }
        return needsCreate;
    }

    @Override
    public boolean interceptOnSearchEngineBackPressed() {
        return false;
    }

    @Override
    public void onItineraryPressed() {
        // nothing to do

    }

    @Override
    public void displayError(int msgRessourceId) {
        final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
        final Fragment filterFragment = fragmentManager.findFragmentByTag(PoiFilterListFragment.class.getName());
        final Fragment poiListFragment = getPoiListFragment(fragmentManager);
        // Only display error when neither the poi list nor the filter list is shown
        if ((null == poiListFragment || poiListFragment.isRemoving()) && (filterFragment == null || filterFragment.isRemoving())) {
            // Display error message
            CalvevelToast.makeText(mCoreInterface.getContentContainer().getContext(), msgRessourceId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @Nullable
    public List<CalvevelLocation> getCalvevelLocations() {
        // Exposes the stored results directly, which may be null.
        return mDataManager.mCalvevelLocations;
    }

    /**
     * Display the category used for search on the {@link HeaderFragment}'s search bar
     *
     * @param category    the {@link CalvevelCategoryMenu} used for search
     * @param displayList true if we are currently displaying the result list
     */
    public void displayCategoryOnSearchBar(final CalvevelCategoryMenu category, boolean displayList) {
        if (category == null) {
            return;
        }
        final CalvevelCategoryMenu.SearchType type = category.getType();
        switch (type) {
            case APP:
                mHeader.displaySearchItemBanner(category.getRoundImageUrl(), category.getLabel(), displayList);
                break;
            case RUBRIC:
                String iconId = category.getIconId();
                if (null != iconId) {
                    mHeader.displaySearchItemBannerByRubricId(iconId, null, category.getLabel(), displayList);
                } else {
                    String[] rubricIds = category.getRubricIds();
                    if (null == rubricIds || rubricIds.length < 1) {
                        mHeader.displaySearchItemBanner(null, category.getLabel(), displayList);
                    } else {
                        mHeader.displaySearchItemBannerByRubricId(rubricIds[0], category.getParentId(), category.getLabel(), displayList);
                    }
                }
                break;
            default:
                mHeader.displaySearchItemBanner(null, category.getLabel(), displayList);
                break;
        }
    }

    @Override
    public void onInputClicked(@StringRes int titleRed, @StringRes int alternativeHint, String currentValue) {
        // nothing to do here
    }

    @Override
    public void onItineraryClick(ItineraryFormDataHolder requestedFormData) {
        // The search engine is closed before the multi-path page opens.
        removeSearchEngineFragment();
        mCoreInterface.openMultiPath(requestedFormData);
    }

    /**
     * Subclasses decide whether new search engines offer the itinerary button.
     */
    public abstract boolean showSuggestionItineraryButton();

    @Override
    public void onGoPressed() {
        // nothing to do here
    }

    @Override
    public void onOptionsClicked(ItineraryFormDataHolder formData) {
        // nothing to do here
    }

    @Override
    public void onItineraryUpdated(ItineraryFormDataHolder formData) {
        // nothing to do here
    }

    @Override
    public void onItineraryValidated(ItineraryFormDataHolder formData, boolean validEnough) {
        // nothing to do here
    }

    @Override
    public void onBackClicked(View initialView) {
        // nothing to do here
    }

    @Override
    public ItineraryFormDataHolder getCompleteSearch() {
        return null;
    }

    @Override
    public void onHeaderReady() {
        // nothing to do here
    }

    @Override
    public void onHeaderBackPressed() {
        // Header back presses go straight to the core interface.
        mCoreInterface.onHeaderBackPressed();
    }

    @Override
    public void onFilterButtonPressed() {
        // nothing to do here
    }

    @Override
    public void onCloseFullScreen() {
        // Leaves full screen with animation.
        mCoreInterface.displayFullScreen(false, true);
    }

    @Override
    public void onMenuClicked() {
        // nothing to do here
    }

    @Override
    public void onHeaderSummaryAnimationBegins() {
        // nothing to do here
    }

    @Override
    public void onHeaderSummaryDisplayed() {
        // nothing to do here
    }

    // Update search
    public Runnable updateSearchTask = () -> {
        lastBoundingBoxChangeTime = System.currentTimeMillis();
        boundingBoxUpdateScheduled = false;
        updateSearch();
    };
    public static final long BOUNDING_BOX_DELAY_MS = 500L; // minimum delay between two searches triggered by bounding box changes
    /**
     * Created with the field initializers, so it is bound to the Looper of the thread that
     * constructs the page.
     */
    public final Handler mHandler = new Handler();
    public long lastBoundingBoxChangeTime = 0; // last time a search was triggered by a bounding box change
    /**
     * True while an update task is posted. Further bounds changes are dropped until it runs.
     */
    public boolean boundingBoxUpdateScheduled = false;
    public boolean centerOnNextUpdate; // the next update should center map on result

    /**
     * Chooses how startLocationByCoordinate handles its result.
     */
    public enum LocationType {
        ADDRESS, MY_POSITION
    }

    /**
     * True fits the saved bounds with animation. False centers on the saved center at the saved
     * zoom. Missing saved values, or no location manager, do nothing.
     */
    private void centerMap(boolean boundingBox) {
        LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
        if (locationsMapManager != null) {
            if (boundingBox && mDataManager.mMapBounds != null) {
                locationsMapManager.center(mDataManager.mMapBounds, true);
            } else if (!boundingBox && mDataManager.mCenter != null) {
                locationsMapManager.centerWithZoom(mDataManager.mCenter, mDataManager.mMapZoom);
            }
        }
    }

    /**
     * Returns true only when a single located result opened a card. Nothing happens while the
     * activity is finishing or the page is destroyed. The stored search is always cleared first.
     * Special first results can end early without storing the new results. Otherwise the results,
     * filters, builder and flags are stored, a stat is sent and the results are displayed if
     * asked.
     */
    public boolean onSearchDone(final OnRequestSuccessHolder onRequestSuccessHolder, boolean displayResults, boolean fromSdk) {
        if ((!mCoreInterface.isFinishing()) && (!mIsDestroyed)) {
            ArrayList<CalvevelLocation> locations = getCalvevelLocations(onRequestSuccessHolder);
            mDataManager.clearSearch();
            mCoreInterface.refreshDrawer();

            CalvevelLocation location = null;
            if (!CollectionUtil.isEmpty(locations)) {
                location = locations.get(0);

                // Several addresses, for example three matching streets, reopen the search engine
                // with the same query so the user can choose. Nothing is stored.
                if (location.isAddress() && locations.size() > 1) {
                    // Several addresses: let the user pick one in the search engine
                    removeSearchEngineFragment();
                    showSearchEngineFragment(onRequestSuccessHolder.getSearchBuilder().getQuery(), true);
                    return false;

                } else if (location.isFromLocationByCoordinates()) {
                    mDataManager.mCanContinueSearch = false;
                    centerOnSearchedLocation(location);
                    removeSearchEngineFragment();
                    return false;

                } else if (onRequestSuccessHolder.centerOnResults() && locations.size() == 1 && onRequestSuccessHolder.isFromLocatedSearch()) {
                    mDataManager.mCanContinueSearch = false;
                    openCard(location, onRequestSuccessHolder.getSearchBuilder().getSuggestion());
                    removeSearchEngineFragment();
                    return true;
                }
            }

            // Results are stored with index 0 selected. displayPois may change that index again.
            mDataManager.setCalvevelLocations(locations, 0);

            mDataManager.setPoiFilters(onRequestSuccessHolder.getCalvevelPoiFilters());
            mDataManager.mSearchBuilder = onRequestSuccessHolder.getSearchBuilder();
            mDataManager.mIsFromLocatedSearch = onRequestSuccessHolder.isFromLocatedSearch();
            // the search can only continue when there is no result or the first result is a POI
            mDataManager.mCanContinueSearch = location == null || location.getType() == CalvevelLocation.Type.POI || location.getType() == CalvevelLocation.Type.FDP_POI;

            // Sent before display, using the first result or null when there are none.
            sendTagForSearchDone(location, fromSdk);

            if (displayResults) {
                displayPois(onRequestSuccessHolder.getViewPort(), onRequestSuccessHolder.centerOnResults(), onRequestSuccessHolder.getQuery(),
                    onRequestSuccessHolder.getCalvevelCategory());
            }

            // Always closes the engine after a normal result set, including an empty one.
            removeSearchEngineFragment();
            mCoreInterface.refreshDrawer();
        }
        return false;
    }

    @Override
    public void summaryAlreadyManaged(boolean matchMapBounds) {
        // nothing to do here
    }

    @Override
    public void onRouteSummaryDisplayed(@NonNull final CalvevelLocation departure, @NonNull final CalvevelMultiPathRoute multiPathRoute) {
        // nothing to do here
    }

    @Override
    public void onHeaderDisplayed() {
        // nothing to do here
    }

    @Override
    public void onSuggestionsDisplayed() {
        // nothing to do here
    }

    @Override
    public void onHeaderSummaryRemoved() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHeader == null) {
                    mHeader = getHeaderFragment();
                }
                if (mHeader.isVisible()) {
                    manageMapDisplay();
                    if (!isPoiOnRoutePage()) {
                        final boolean centerOnBounds = mBoundingBoxUpdated || centerOnNextUpdate;
                        mHandler.post(() -> centerMap(centerOnBounds));
                    }
                    mBoundingBoxUpdated = false;
                    centerOnNextUpdate = false;
                }
            }
        }, 300);
    }

    @Override
    public void onHeaderAnimationComplete() {
        refreshSummary();
        manageMapDisplay();

        if (mIsRestoring && mDataManager.hasCalvevelLocation() && !mDataManager.isFromLocatedSearch()) {
            centerMap(true);
        }
    }

    /**
     * Safe to call before mDataManager exists, and false then.
     */
    public boolean hasSearch() {
        return mDataManager != null && mDataManager.hasSearch();
    }

    /**
     * Looks up the header lazily and returns its summary result.
     */
    public boolean refreshSummary() {
        if (mHeader == null) {
            mHeader = getHeaderFragment();
        }
        return mHeader.displaySummary(false, false);
    }

    @Override
    public void onLocationPermissionResult(int permissionCheck) {
        // nothing to do here
    }

    @Override
    public void onMapFullyRendered() {
        // nothing to do here
    }

    /**
     * Callback for search(). It receives false on failure.
     */
    public interface SearchFinishListener {
        /**
         * Called when a search is done.
         *
         * @param centerOnResults true if the search centers on results, has a single result and is a located search
         */
        void onSearchDone(boolean centerOnResults);
    }
}
