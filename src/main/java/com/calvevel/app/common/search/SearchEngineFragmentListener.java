package com.calvevel.app.common.search;

import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.map.MapData;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;

/**
 * Callbacks from SearchEngineFragment to its host. Hosts that do not need a callback implement it
 * as a no-op. Returning false from the boolean callbacks leaves back presses alone, keeps the
 * fragment and hides easter eggs.
 */
public interface SearchEngineFragmentListener extends CalvevelBasePageFragmentListener {
    /**
     * Show loading spinner
     */
    void showLoadingSpinner();

    /**
     * Dismiss loading spinner
     */
    void dismissLoadingSpinner();

    /**
     * @param searchEngineFragment the search engine fragment that is ready
     */
    void onSearchEngineReady(SearchEngineFragment searchEngineFragment);

    /**
     * @return <code>true</code> if the search engine fragment should be removed,
     * <code>false</code> otherwise.
     */
    boolean removeSearchEngineFragment();

    /**
     * Called when a search easter egg matches the search query.
     *
     * @param searchEasterEgg the matching search easter egg
     * @return <code>true</code> if the search easter egg has to be displayed, <code>false</code> otherwise
     */
    boolean onSearchEasterEggDisplayed(SearchEasterEgg searchEasterEgg);

    /**
     * Called when the search input visibility changes.
     *
     * @param isVisible <code>true</code> if the search input is being visible,
     *                  <code>false</code> otherwise
     */
    void onSearchInputVisibilityChanged(boolean isVisible);

    /**
     * Called when suggestions are displayed.
     */
    void onSuggestionsDisplayed();

    /**
     * Indicates that the user clicked on the geolocation "suggestion"
     */
    void onMyPositionSubmit();

    /**
     * Indicates that a research has been made and that a result is prepared
     *
     * @param onRequestSuccessHolder holder of the request result
     */
    void onRequestSuccess(OnRequestSuccessHolder onRequestSuccessHolder);

    /**
     * Indicates that the user clicked on the "clear query" button
     */
    void onSearchCleared();

    /**
     * Indicates that the user chose an item in the suggestions list
     *
     * @param onRequestSuccessHolder holder of the chosen result
     */
    void onSuggestionClicked(OnRequestSuccessHolder onRequestSuccessHolder);

    /**
     * Launch category search.
     *
     * @param origin The map to add the category
     * @param searchMenu The category to display
     */
    void searchCategory(MapData origin, CalvevelCategoryMenu searchMenu);

    /**
     * Requests access to DataXY logs.
     */
    void onDataXYLogsAccessRequired();

    /**
     * Signal a click on the Itinerary button
     * @param formDataHolder form data results from search
     */
    void onItineraryClick(ItineraryFormDataHolder formDataHolder);

    /**
     * Called when the back button was pressed
     * @return true if the back button was intercepted, false otherwise
     */
    boolean interceptOnSearchEngineBackPressed();

    /**
     * Called when fragment is destroyed.
     */
    void onSearchEngineFragmentDestroyed();

    /**
     * Called once a favorite has been saved. It has the same signature as
     * SearchEngineFavoritesFragmentListener.onFavoriteSaved, so a class implementing both
     * interfaces provides one method that serves both.
     */
    void onFavoriteSaved();
}
