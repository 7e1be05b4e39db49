/*
 * Contract that pages and helpers use to drive the main screen. It covers navigation between home,
 * search, categories, cards, multipath, road book and GPS; the map, header, footer and content
 * views; the loading spinner; and shared view models. Extending LifecycleOwner lets callers
 * observe the implementer's lifecycle, and extending FooterInterface puts the footer callbacks on
 * the same object. getSupportFragmentManager and isFinishing match FragmentActivity's own
 * signatures, so an activity subclass satisfies them without extra code.
 */
package com.calvevel.app;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.calvevel.account.model.Favorite;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.gps.GPSDialogHelper;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.poionroute.PoiOnRouteDataHolder;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.data.CalvevelFavoriteType;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.LatLng;
import com.calvevel.calvevel_navigation_log.RequestDump;
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel;
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData;

public interface CoreInterface extends FooterInterface, LifecycleOwner {

  FragmentManager getSupportFragmentManager();

  boolean isFinishing();

  void closeMenu();

  void refreshDrawer();

  void showLoadingSpinner();

  void showLoadingSpinner(DialogInterface.OnCancelListener cancelListener);

  void hideLoadingSpinner();

  CalvevelBasePageManager getCurrentPage();

  /**
   * May return null, so callers must check before using the map manager.
   */
  @Nullable
  LocationsMapManager getLocationsMapManager();

  MapStyleSwitcherViewModel getMapStyleViewModel();

  void onSearchEngineDisplayed();

  void displayLocationByQueryHolder(
      MapData mapData,
      OnRequestSuccessHolder requestSuccessHolder
  );

  void updateMultipath(SearchHolder searchHolder, boolean closeMultiPathRoad);

  void updateMultiPathOptions(boolean isMotorbike, boolean isUniquePathAlreadyDisplayed);

  void openMultiPathOptions(boolean isMotorbike, boolean isUniquePathAlreadyDisplayed);

  void searchCategoryFromGPS(MapData mapData, CalvevelCategoryMenu menu, PoiOnRouteDataHolder poiOnRouteDataHolder, boolean searchAlongRoute, boolean searchAllPoi);

  void editPoiOnRouteSearch(MapData mapData, PoiOnRouteDataHolder poiOnRouteDataHolder);

  void openBubbleMenuFromGPS(MapData mapData, PoiOnRouteDataHolder poiOnRouteDataHolder);

  /**
   * routeParams is annotated non-null, so callers must always pass a holder.
   */
  void onPoiSelected(@NonNull CalvevelGPSRouteParamsHolder routeParams);

  void openMenu();

  MapFragment getMapFragment();

  View getHeaderContainer();

  View getHeaderShadow();

  View getFooterContainer();

  View getContentContainer();

  boolean isLoadingDeepLinkOrPush();

  void onNewAlertCreated();

  AuthViewModel getAuthViewModel();

  NavigationGPSViewModel getGPSViewModel();

  /**
   * Display internet connection error
   */
  void displayConnectionError();

  /**
   * Open multi path
   */
  void openMultiPath(ItineraryFormDataHolder itineraryFormDataHolder);

  /**
   * Open road book
   */
  void openRoadBook(@NonNull CalvevelMultiPathRouteHolder routeHolder, ItineraryFormDataHolder itineraryFormDataHolder);

  /**
   * Open personalized preferences
   */
  void openPersonalizedPreferences();

  /**
   * Open prepare account preferences
   */
  void openPrepareAccountPreferences();

  /**
   * Open outdoor
   */
  void openOutdoor(String name, LatLng coordinates, boolean requestLocationPermission);

  /**
   * Same as the named variant, but takes no place name.
   */
  void openOutdoor(LatLng coordinates, boolean requestLocationPermission);

  /**
   * Back to home page
   *
   * @param transverseDataHolder transversal data holder
   */
  void backToHome(@Nullable TransverseDataHolder transverseDataHolder);

  /**
   * Overload that takes a restart flag instead of a nullable transverse data holder; backToGps
   * follows the same pairing.
   */
  void backToHome(boolean restartGps);

  /**
   * Back to gps
   *
   * @param transverseDataHolder transversal data holder
   */
  void backToGps(@Nullable TransverseDataHolder transverseDataHolder);

  void backToGps(boolean restartGps);

  /**
   * Remove current page from stack
   */
  void removePreviousPage();

  /**
   * Open category
   */
  void openCategory(MapData mapData, CalvevelCategoryMenu menu);

  /**
   * Search category from search engine
   */
  void searchCategory(MapData mapData, CalvevelCategoryMenu menu, PoiOnRouteDataHolder poiOnRouteDataHolder, boolean closeMultiPathRoad, boolean searchAllPoi);

  /**
   * Show search engine and start a search for a text
   *
   * @param text of search
   */
  void searchText(MapData mapData, String text, SuggestionOrigin origin, PoiOnRouteDataHolder poiOnRouteDataHolder, boolean isGpsSearch);

  /**
   * Open card
   */
  void openCard(boolean updateUrlType, CalvevelLocation location, Suggestion suggestion);

  /**
   * Overload that takes an approximate distance in place of the Suggestion.
   */
  void openCard(boolean updateUrlType, CalvevelLocation location, double distanceApprox);

  /**
   * Display/Hide full screen
   */
  void displayFullScreen(boolean isFullScreen, boolean animate);

  void displayFullScreen(boolean isFullScreen, boolean animate, boolean keepFooter);

  void performBack();

  /**
   * Open Edit Favorite
   */
  void openEditFavorite(String originUrl, CalvevelFavoriteType calvevelFavoriteType, Favorite favorite);

  /**
   * Disconnect
   */
  void onDisconnectUserAccount();

  /**
   * Open url
   */
  boolean openUrl(String urlToOpen);

  /**
   * Open favorite
   */
  void openFavorite(CalvevelLocation favorite, CalvevelFavoriteType calvevelFavoriteType);

  /**
   * Open Header bubble menu
   */
  void openBubbleMenu(MapData mapData, boolean currentSelected, boolean fromNavigation, CalvevelVde vde);

  /**
   * This variant replaces currentSelected and fromNavigation with directionsFromHere, a
   * PoiOnRouteDataHolder and fromGpsPage; both variants take the VDE last.
   */
  void openBubbleMenu(MapData mapData,
      boolean directionsFromHere,
      PoiOnRouteDataHolder poiOnRouteDataHolder,
      boolean fromGpsPage, CalvevelVde vde);

  /**
   * mapData is marked nullable here, unlike the other MapData parameters in this interface, which
   * carry no annotation.
   */
  void onVdeClick(@Nullable MapData mapData, CalvevelVde vde);

  /**
   * Open multi path drawer from GPS
   */
  void backToMultiPath(ItineraryFormDataHolder itineraryFormDataHolder);

  /**
   * No-argument overload for callers that have no ItineraryFormDataHolder.
   */
  void backToMultiPath();

  void backFromGps();

  /**
   * Open gps
   */
  void openGps(String itiId, CalvevelGPSRouteParamsHolder calvevelGPSRouteParamsHolder, GPSRouteData previousGpsRouteData, RequestDump multiRoutingRequestDump, RequestDump gpsRequestDump, boolean isFromMultiPath, GPSDialogHelper.StartGPSCallback dialogCallback);

  /**
   * Restart gps navigation using the provided route parameters.
   */
  void restartGps(CalvevelGPSRouteParamsHolder routeParams);

  void openGpsPlayer();

  /**
   * Show/Hide header and footer shadow
   */
  void setHeaderShadowVisibility(boolean showShadow, boolean animate);

  void onHeaderBackPressed();

  void onHeaderPhonePressed(String phone);

  void onHeaderDismissed(boolean setCurrentPage);

  void onHeaderDisplayed(boolean setCurrentPage);

  /**
   * Display DataXY logs
   */
  void displayDataXYLogs();

  void displayFooterShadow(boolean displayFooterShadow);

  boolean shouldDisablePolylineAdditionalLayers();

  boolean isTracking();
}
