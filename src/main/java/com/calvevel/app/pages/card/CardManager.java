/*
 * Runs the place card page for one location held in a CardData: it puts a header fragment and a
 * card content fragment (AddressFragment for addresses, PoiFragment otherwise) into the core
 * containers and lays out the map around them, either reduced under the card or full screen. The
 * core calls prepareInterfaceDisplay and prepareMapDisplay to show the page, and
 * prepareInterfaceClear and prepareMapClear to leave it. The fragments call back through the
 * listener methods for readiness, scrolling, favorites, search and itinerary. Full-screen requests
 * go through setFullScreen and applyFullScreen, and manageMapDisplay sets map padding and
 * recentring from the inFullScreen and fullScreenChanging flags. Favorite state comes from the
 * AuthViewModel, and page state is written to and read back from a Bundle.
 */
package com.calvevel.app.pages.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.account.model.Favorite;
import com.calvevel.account.utils.exception.UserHttpException;
import com.calvevel.app.CoreActivity;
import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageFragment;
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
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapData;
import com.calvevel.app.map.MapDisplayUtils;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.useraccount.AuthViewModel;
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper;
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener;
import com.calvevel.app.useraccount.data.State;
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment;
import com.calvevel.app.util.FavoriteUtil;
import com.calvevel.app.util.OpinionUrlUtil;
import com.calvevel.app.util.ReducedMapsHelper;
import com.calvevel.app.util.ShareHelper;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.UserAccountHelper;
import com.calvevel.app.util.WelcomeAccountHelper;
import com.calvevel.app.util.suggest.SuggestionOrigin;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.MapPosition;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.services.CalvevelDownloadManager;
import com.calvevel.services.RequestListener;
import com.calvevel.services.requests.GetPoiFromGeoEntityRequest;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.CalvevelVde;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.List;

public final class CardManager extends CalvevelBasePageManager
		implements HeaderFragmentInterface,
		SearchEngineFragmentListener,
		CardListener,
		WelcomeLoginFragmentListener,
		MapFragment.MapFragmentInterface {

	public static final String TAG = "CardManager";
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; each key maps to exactly
	 * one field below.
	 */
	public static final String KEY_IS_IN_FULL_SCREEN       = "CardManager.IsInFullScreen";
	public static final String KEY_DATA                    = "CardManager.Data";
	public static final String KEY_HEADER_BACKGROUND_ALPHA = "CardManager.Header.BackgroundAlpha";
	public static final String KEY_HEADER_READY            = "CardManager.Header.Ready";
	public static final String KEY_CARD_SCROLL_Y           = "CardManager.Card.ScrollY";
	public static final String KEY_CARD_READY              = "CardManager.Card.Ready";
	public static final String KEY_ADDING_TO_FAVORITE      = "CardManager.AddingToFavorite";
	/**
	 * The location, suggestion, zoom, source page and favorite/pinned flags of the card. It is
	 * replaced wholesale on restore and mutated by showLocation and getMapData.
	 */
	public        CardData                  cardData;
	public        HeaderFragment            headerFragment;
	/**
	 * Last header background alpha reported by the card overlay scroll; refreshHeader passes it
	 * back to the header so a rebuilt header keeps the same opacity.
	 */
	public        float                     headerAlpha;
	/**
	 * Last card scroll offset, handed to newly created content fragments so a replaced card opens
	 * at the same scroll position.
	 */
	public        int                       cardScrollY;
	public        boolean                   inFullScreen;
	/**
	 * Set when the user taps favorite while logged out. onUserConnected and onSignInSuccess replay
	 * the add and then clear it, and it is saved in the Bundle so the pending add survives
	 * recreation.
	 */
	public        boolean                   addingToFavorite;
	public        AuthViewModel             authViewModel;
	/**
	 * True from the manageMapDisplay call that flips inFullScreen until notifyFullScreenComplete
	 * or the next manageMapDisplay; onPostMapClick ignores clicks while it is set so a transition
	 * is not toggled again.
	 */
	public        boolean                   fullScreenChanging = false;
	/**
	 * headerReady and cardReady are both reset by prepareInterfaceDisplay; whichever of
	 * refreshHeader or onCardReady arrives second triggers adjustContentLayout, and
	 * onMapPlaceHolderResized waits for both.
	 */
	public        boolean                   headerReady        = false;
	public        boolean                   cardReady          = false;
	/**
	 * Set while the page is being removed so late map callbacks (manageMapDisplay,
	 * onMapPlaceHolderResized) do nothing; cleared on the next prepareInterfaceDisplay.
	 */
	public        boolean                   interfaceClearing  = false;
	/**
	 * Forces one recentre on the next manageMapDisplay even when full screen is unchanged;
	 * prepareMapClear sets it again so each return to this page recentres once.
	 */
	public        boolean                   mapNeedsCentering  = true;

	/**
	 * Builds a card that keeps an explicit zoom level for the location, stored through
	 * setLocationWithZoom, and records the page it was opened from.
	 */
	public CardManager(@NonNull CoreInterface coreInterface,
	                   CalvevelLocation calvevelLocation,
	                   Suggestion suggestion,
	                   double zoomLevel,
	                   PAGE sourcePage) {
		// Delegates to the base constructor, which creates the empty CardData that the following
		// lines fill.
		this(coreInterface);
		cardData.setLocationWithZoom(calvevelLocation, suggestion, zoomLevel);
		cardData.page = sourcePage;
	}

	public CardManager(@NonNull CoreInterface coreInterface,
	                   CalvevelLocation calvevelLocation,
	                   Suggestion suggestion,
	                   PAGE sourcePage) {
		this(coreInterface);
		cardData.setLocation(calvevelLocation, suggestion);
		cardData.page = sourcePage;
	}

	/**
	 * The activity is passed to the one-argument constructor as the core interface;
	 * showRouteButton is kept in cardData.showItinerary and later given to PoiFragment instances.
	 */
	public CardManager(CoreActivity coreActivity,
	                   boolean showRouteButton,
	                   CalvevelLocation calvevelLocation,
	                   Suggestion suggestion,
	                   PAGE sourcePage) {
		this(coreActivity);
		cardData.setLocation(calvevelLocation, suggestion);
		cardData.page = sourcePage;
		cardData.showItinerary = showRouteButton;
	}

	/**
	 * Creates an empty CardData and takes the auth view model from the core; every other
	 * constructor goes through here, so cardData is never null after construction.
	 */
	public CardManager(@NonNull CoreInterface coreInterface) {
		super(coreInterface);
		cardData = new CardData();
		authViewModel = coreInterface.getAuthViewModel();
	}

	/**
	 * Static bridge used by the my-position listener inside this class to reach the private
	 * setLocationFromStore.
	 */
	public static void applyLocationStore(CardManager cardManager, LocationStore locationStore) {
		cardManager.setLocationFromStore(locationStore);
	}

	@Override
	public PAGE getPage() {
		return PAGE.CARD;
	}

	/**
	 * Registers this manager for map clicks, turns on marker tap animation and picks the
	 * background POI layer that matches an address or a POI card.
	 */
	@Override
	public void prepareMapDisplay(MapFragment mapFragment) {
		super.prepareMapDisplay(mapFragment);
		mapFragment.setMapFragmentInterface(this);
		mapFragment.enableTouchAnimOnMarker(true);
		updateBackgroundPoi();
	}

	/**
	 * Undoes prepareMapDisplay and re-arms mapNeedsCentering so the next display of this page
	 * recentres on the location.
	 */
	@Override
	public void prepareMapClear(MapFragment mapFragment) {
		mapNeedsCentering = true;
		mapFragment.setMapFragmentInterface(null);
		mapFragment.enableTouchAnimOnMarker(false);
	}

	@Override
	public ItineraryFormDataHolder getCompleteSearch() {
		return null;
	}

	/**
	 * Applies the reduced or full-screen map layout and recentres on the card location when
	 * needed. Leaving full screen only records the flag and relayouts the card, then returns
	 * without touching the map; the map is arranged by a later call once the placeholder is
	 * resized. Entering full screen, or any call while not in full screen, recentres. Staying in
	 * full screen recentres only if mapNeedsCentering is set.
	 */
	@Override
	public void manageMapDisplay(boolean inFullScreen, boolean alignMap, boolean animate) {
		if (interfaceClearing) {
			return;
		}
		MapFragment mapFragment = mCoreInterface.getMapFragment();
		if (mapFragment == null) {
			return;
		}
		// fullScreenChanging is recomputed on every call, so it is true only for the call that
		// actually switches mode.
		fullScreenChanging = false;
		if (this.inFullScreen != inFullScreen) {
			fullScreenChanging = true;
		}
		MapPosition.Builder mapBuilder;
		if ((!inFullScreen && fullScreenChanging)) {
			this.inFullScreen = inFullScreen;
			adjustContentLayout();
			return;
		}
		this.inFullScreen = inFullScreen;
		mapFragment.disableTracking();

		if (this.inFullScreen) {
			mapBuilder = mapFragment.prepareMapPadding(null, null, true);
			MapDisplayUtils.displayFullMap(mapFragment);
		} else {
			// In reduced mode the padding comes from the content container's parent and the header
			// shadow, so the location stays visible in the strip of map that is not covered.
			int mapSize = ReducedMapsHelper.getReducedMapSize(mCoreInterface.getHeaderContainer().getContext());
			mapBuilder = mapFragment.prepareMapPadding((View) mCoreInterface.getContentContainer().getParent(),
					mCoreInterface.getHeaderShadow(), mapSize, false);
			MapDisplayUtils.displayReducedMap(mapFragment, true);
		}

		mapFragment.displayMapLogo(this.inFullScreen);
		mapFragment.showMapOptions(this.inFullScreen);
		mapFragment.displayMapButtons(this.inFullScreen);

		LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
		if (locationsMapManager != null) {
			locationsMapManager.clearPolyline();
			locationsMapManager.clearPublicTransportMarkers();

			// Example: already in full screen with no mode change and mapNeedsCentering false, the
			// condition is false and the user's pan is kept; any reduced-mode call recentres.
			if (mapNeedsCentering || (!this.inFullScreen || this.fullScreenChanging)) {
				mapNeedsCentering = false;

				CalvevelLocation displayedLocation = cardData.location;
				locationsMapManager.deselectLocation();

				// Zoom choice: coordinate-based locations use cardData.zoomLevel. Otherwise the
				// location's own view zoom is used if it lies within 1 to 18. Failing that,
				// addresses use the map manager's default, and other places use 15 plus a rubric
				// marker. Example: a POI with view zoom 20 or NaN is shown at 15.
				if (displayedLocation.isFromLocationByCoordinates()) {
					locationsMapManager.displayAndCenterLocation(mapBuilder, displayedLocation, cardData.zoomLevel, !alignMap);
				} else {
					double locationZoom = displayedLocation.getViewZoom();
					if (!Double.isNaN(locationZoom) && locationZoom <= 18 && locationZoom >= 1) {
						locationsMapManager.displayAndCenterLocation(mapBuilder, displayedLocation, locationZoom, !alignMap);
					} else {
						if (displayedLocation.isAddress()) {
							locationsMapManager.displayAndCenterLocation(mapBuilder, displayedLocation, !alignMap);
						} else {
							locationsMapManager.displayAndCenterLocation(mapBuilder, displayedLocation, 15.0, !alignMap);
							locationsMapManager.displayRubricMarkerIfNeeded(displayedLocation);
						}
					}
				}
			}
		}
	}

	@Override
	public MapFragment getMapFragment() {
		return mCoreInterface.getMapFragment();
	}

	/**
	 * Only on an address card, and only for a background POI that has an id: the full POI is
	 * fetched and opened as a new card. It returns true only when that fetch starts; in every
	 * other case it returns false.
	 */
	@Override
	public boolean onMapClick(@NonNull LatLng coords, @Nullable final BackgroundPOI poi) {
		if (cardData.hasAddress() && poi != null && poi.getId() != null) {
			showLoadingSpinner();
			CalvevelDownloadManager.getPoiById(new GetPoiFromGeoEntityRequest.Params(poi.getId(), poi.getRubric()), new RequestListener<CalvevelLocation>() {
				@Override
				public void onRequestSuccess(CalvevelLocation response) {
					dismissLoadingSpinner();
					// On success, full screen is left by setting the flag directly and applying
					// the change without animation, before the new POI card is opened.
					if (isCardFullScreen(CardManager.this)) {
						applyFullScreenFlag(CardManager.this, false);
						applyFullScreenOf(CardManager.this, false, false);
					}
					new StatsBuilder().setRubricCMM(response).sendClickStat(R.id.click_cmm);
					openPoiAtAddress(response);
				}

				@Override
				public void onRequestFailure(@NonNull Throwable exception) {
					dismissLoadingSpinner();
					CalvevelToast.makeText(mCoreInterface.getContentContainer().getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}

		return false;
	}

	@Override
	public boolean onMapLongClick(LatLng coords) {
		return false;
	}

	/**
	 * A tap on the user's location only leaves full screen; when the card is already reduced it
	 * returns false and takes no action.
	 */
	@Override
	public boolean onUserLocationCLicked(LatLng coordinate) {
		if (inFullScreen) {
			setFullScreen(false);
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Any remaining map click toggles full screen, except while a previous switch is still in
	 * progress.
	 */
	@Override
	public boolean onPostMapClick(@NonNull LatLng coords, @Nullable final BackgroundPOI poi) {
		if (fullScreenChanging) {
			return true;
		}
		setFullScreen(!inFullScreen);
		return true;
	}

	@Override
	public void showLoadingSpinner() {
		mCoreInterface.showLoadingSpinner();
	}

	@Override
	public void dismissLoadingSpinner() {
		mCoreInterface.hideLoadingSpinner();
	}

	/**
	 * Rebuilds or reattaches the header and content fragments for the current cardData inside the
	 * caller's transaction and resets both readiness flags. The existing header is reused unless
	 * it is absent or being removed. The existing card is reused only when it is a CardView2 of
	 * the class that matches the location kind. Any footer is removed.
	 */
	@Override
	public void prepareInterfaceDisplay(FragmentTransaction ft, @Nullable final TransverseDataHolder transverseDataHolder) {
		interfaceClearing = false;
		headerReady = false;
		cardReady = false;
		initLocationsMap();

		headerFragment = getHeaderFragment();
		if (headerFragment == null || headerFragment.isRemoving()) {
			headerFragment = HeaderFragment.newInstance(1f);
			ft.setCustomAnimations(R.anim.cui_slide_drop_down_fast, R.anim.cui_slide_out_up_fast);
			ft.replace(R.id.core_header_container, headerFragment, HeaderFragment.class.getName());
		} else {
			headerFragment.setListener(this);
			refreshHeader();
			// When refreshSummary returns false, the header shadow is shown here instead.
			if (!refreshSummary()) {
				mCoreInterface.setHeaderShadowVisibility(true, true);
			}
			headerFragment.changeBackgroundOpacity(1f);
		}

		new StatsBuilder()
				.setIsFullScreen(false)
				.updateStateParameters();

		CardView2 contentFragment = getContentFragment();
		boolean hasAddress = cardData.hasAddress();

		// Example: the stored card was a PoiFragment and the location is now an address, so the
		// class check fails and an AddressFragment replaces it at the saved scroll position.
		if (contentFragment == null || contentFragment.isRemoved() || !contentFragment.getClass().equals(hasAddress ? AddressFragment.class : PoiFragment.class)) {
			CalvevelBasePageFragment fragmentToInsert;
			if (hasAddress) {
				fragmentToInsert = AddressFragment.newInstance(cardData.location, cardData.getHeaderVisible(), cardScrollY);
			} else {
				fragmentToInsert = PoiFragment.newInstance(cardData.location, cardData.getHeaderVisible(), cardScrollY, cardData.showItinerary);
			}
			ft.setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down)
					.replace(R.id.core_content_container, fragmentToInsert, fragmentToInsert.getClass().getName());
		} else {
			contentFragment.setListener(this);
		}
		Fragment footerFragment = mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_footer_container);
		if (footerFragment != null) {
			ft.remove(footerFragment);
		}
		FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		// The header-visible flag is read by the newInstance calls above before being reset here,
		// so a value set by searchPoiAroundClicked reaches the next card exactly once.
		cardData.setHeaderVisible(false);
		// A login dialog that survived recreation is reattached to this manager so its callbacks
		// can replay a pending favorite.
		WelcomeLoginFragment welcomeLoginFragment = (WelcomeLoginFragment) fm.findFragmentByTag(WelcomeLoginFragment.class.getName());
		if (welcomeLoginFragment != null) {
			welcomeLoginFragment.setListener(this);
		}
		refreshFavoriteStatus();
	}

	/**
	 * Starts leaving the page. interfaceClearing blocks late map callbacks, UI interaction is
	 * disabled, and the content fragment is told to prepare and then removed with the slide-down
	 * animation. With withShadow, markers and the header route summary are also cleared.
	 * headerFragment must be non-null here because it is dereferenced.
	 */
	@Override
	public void prepareInterfaceClear(FragmentTransaction ft, boolean withShadow) {
		interfaceClearing = true;
		UiInteractionInterceptor.disableUiInteraction();
		if (withShadow) {
			LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
			if (locationsMapManager != null) {
				locationsMapManager.clearMarkers();
			}
		}
		mCoreInterface.setHeaderShadowVisibility(false, false);

		if (withShadow) {
			headerFragment.clearRouteSummary();
		}
		CardView2 contentFragment = getContentFragment();
		if (contentFragment != null) {
			contentFragment.onPrepareClear();
		}
		ft.setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down)
				.remove(mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_content_container));

		headerFragment.setListener(null);
	}

	@Override
	public void onHeaderReady() {
		refreshHeader();
	}

	/**
	 * Shows the header in address or POI mode with the current alpha, then marks the header ready
	 * and, if the card is already ready, lays out the content.
	 */
	@Override
	public void refreshHeader() {
		if (headerFragment == null) {
			headerFragment = getHeaderFragment();
		}
		if (cardData.hasAddress()) {
			headerFragment.displayAddressMode(cardData.location, cardData.zoomLevel, headerAlpha);
		} else {
			headerFragment.displayPOIMode(cardData.location, headerAlpha);
		}
		headerReady = true;
		if (cardReady) {
			adjustContentLayout();
		}
	}

	@Override
	public void onCardReady() {
		cardReady = true;
		if (headerReady) {
			adjustContentLayout();
		}
	}

	/**
	 * Back press order: first close an open search engine, then leave full screen. It returns
	 * false only when neither applies, so the caller handles the press.
	 */
	@Override
	public boolean handleBackPressed() {
		boolean result = false;
		if (removeSearchEngineFragment()) {
			result = true;
		} else if (inFullScreen) {
			setFullScreen(false);
			result = true;
		}
		return result;
	}

	@Override
	public void getDescriptionForCrash(StringBuilder crashLogs) {
		crashLogs.append("dataManager : ").append(cardData);
	}

	/**
	 * Route data is kept only when this card was opened from a POI on a route; a null cardData
	 * still allows clearing.
	 */
	@Override
	public boolean mayClearRoutesData() {
		return cardData == null || cardData.page != PAGE.POI_ON_ROUTE;
	}

	@Override
	public void summaryAlreadyManaged(boolean isDisplayed) {
		if (isDisplayed) {
			onHeaderSummaryDisplayed();
			UiInteractionInterceptor.enableUiInteraction();
			adjustContentLayout();
		}
	}

	/**
	 * Suggestion clicks and search request successes both go through handleSearchResult.
	 */
	@Override
	public void onSuggestionClicked(final OnRequestSuccessHolder holder) {
		handleSearchResult(holder);
	}

	@Override
	public void searchCategoryAround(@NonNull CategoriesMenuItem categoriesMenuItem) {
		new StatsBuilder().setCategoriesMenuItem(categoriesMenuItem, false, 0L).sendClickStat(R.id.click_categories_menu_item);
		mCoreInterface.searchCategory(getMapData(), new CalvevelCategoryMenu(categoriesMenuItem, getMapData()), null, false, true);
	}

	@Override
	public void onVdeClick(CalvevelVde vde) {
		mCoreInterface.onVdeClick(getMapData(), vde);
	}

	/**
	 * Opens the POI as a new card at the current map zoom and keeps this card's itinerary-button
	 * setting.
	 */
	@Override
	public void openPoiAtAddress(final CalvevelLocation calvevelLocation) {
		calvevelLocation.setViewZoom(mCoreInterface.getMapFragment().getZoom());
		mCoreInterface.openCard(cardData.showItinerary, calvevelLocation, null);
	}

	@Override
	public void openOutdoor(@NonNull LatLng latLng) {
		mCoreInterface.openOutdoor(latLng, true);
	}

	@Override
	public void shareAppWithFacebook(@NonNull Context context) {
		Fragment fragmentForResult = mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_content_container);
		shareAppWithFacebook(context, fragmentForResult);
	}

	@Override
	public void onShareClicked(Context context) {
		ShareHelper shareHelper = new ShareHelper(context, cardData.location);
		shareHelper.shareLocation();
	}

	@Override
	public void onHeaderBackPressed() {
		new StatsBuilder().sendClickStat(R.id.search_header_poi_header_back);
		mCoreInterface.onHeaderBackPressed();
	}

	/**
	 * Adds or removes the current location as a favorite. When logged out, it records the pending
	 * add, opens the account dialog and returns false. When logged in, it builds the favorite from
	 * the stored list and the location, then observes the create or delete result with the core as
	 * lifecycle owner. It returns true once the request is issued. It returns false with no action
	 * when the header has no context.
	 */
	@Override
	public boolean onFavoriteClicked(final boolean addFavorite) {
		Context context = headerFragment.getContext();
		if (context == null) return false;
		boolean isUserLoggedIn = authViewModel.isLoggedIn();
		if (!isUserLoggedIn) {
			addingToFavorite = true;
			openCreateAccountDialog();
			return false;
		}

		List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
		Favorite favorite = FavoriteUtil.INSTANCE.createOtherFavorite(favorites, cardData.location, false);
		if (addFavorite) {
			authViewModel.createFavorite(favorite).observe(mCoreInterface, state -> {
				if (state instanceof State.Success) {
					showFavoriteToast(context, addFavorite, favorite);
				} else if (state instanceof State.Error) {
					showFavoriteError(context, addFavorite, ((State.Error) state).getException());
				}
			});
		} else {
			authViewModel.deleteFavorite(favorite).observe(mCoreInterface, state -> {
				if (state instanceof State.Success) {
					showFavoriteToast(context, addFavorite, favorite);
				} else if (state instanceof State.Error) {
					showFavoriteError(context, addFavorite, ((State.Error) state).getException());
				}
			});
		}
		return true;
	}

	@Override
	public void onFullScreenRequested() {
		setFullScreen(true);
	}

	@Override
	public void onCloseFullScreen() {
		setFullScreen(false);
	}

	/**
	 * In full screen only the map is rearranged; otherwise the card fragment handles the new
	 * orientation itself.
	 */
	@Override
	public void onOrientationChanged() {
		if (inFullScreen) {
			manageMapDisplay(true, false, true);
		} else {
			CardView2 contentFragment = getContentFragment();
			if (contentFragment != null) {
				contentFragment.onOrientationChanged();
			}
		}
	}

	@Override
	public void onHeaderDisplayed() {
		mCoreInterface.setHeaderShadowVisibility(true, true);
	}

	/**
	 * Shows the route summary for the card location and marks the card pinned. A pinned card lets
	 * applyFullScreen ask the core to enter full screen, and refreshSummary stops offering the
	 * summary again.
	 */
	@Override
	public void onHeaderSummaryDisplayed() {
		if (headerFragment == null) {
			headerFragment = getHeaderFragment();
		}
		headerFragment.displayRouteSummary(cardData.location, cardData.route);
		cardData.pinned = true;
	}

	@Override
	public void onHeaderSummaryRemoved() {
		if (headerFragment == null) {
			headerFragment = getHeaderFragment();
		}
		headerFragment.clearRouteSummary();
	}

	@Override
	public void onHeaderSummaryAnimationBegins() {
		// A Handler created with no argument posts on the calling thread's looper. Interaction is
		// re-enabled and the layout adjusted 100 ms after the summary animation starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UiInteractionInterceptor.enableUiInteraction();
				adjustContentLayout();
			}
		}, 100);
	}

	/**
	 * The permission result goes to the search engine when one is open; otherwise it reaches the
	 * map only in full screen, and in reduced mode it is dropped.
	 */
	@Override
	public void onLocationPermissionResult(int resultCode) {
		SearchEngineFragment searchEngineFragment = getSearchEngineFragment(
				mCoreInterface.getSupportFragmentManager());
		if (searchEngineFragment != null) {
			if (resultCode == Activity.RESULT_OK) {
				searchEngineFragment.onLocationAvailable();
			} else {
				searchEngineFragment.onLocationUnavailable();
			}
		} else if (inFullScreen) {
			if (resultCode == Activity.RESULT_OK) {
				mCoreInterface.getMapFragment().onLocationPermissionGranted(true);
			} else {
				mCoreInterface.getMapFragment().onLocationPermissionNotGranted();
			}
		}
	}

	@Override
	public boolean shouldCenterOnLocationPermissionGranted() {
		return inFullScreen;
	}

	private void openCreateAccountDialog() {
		WelcomeAccountHelper.openCreateAccountDialog(mCoreInterface.getSupportFragmentManager(), headerFragment.getContext(), null, this);
	}

	@Override
	public void onItineraryClick(ItineraryFormDataHolder itineraryFormDataHolder) {
		removeSearchEngineFragment();
		mCoreInterface.openMultiPath(itineraryFormDataHolder);
	}

	@Override
	public void onPhoneClicked(String phoneNumber) {
		mCoreInterface.onHeaderPhonePressed(phoneNumber);
	}

	@Override
	public void onGoPressed() {
		onItineraryPressed();
	}

	/**
	 * Builds an itinerary form with this card's suggestion and location as the arrival, after
	 * disabling UI interaction. A card opened from a POI on a route returns to the existing
	 * multi-path page; any other card opens a new one.
	 */
	@Override
	public void onItineraryPressed() {
		UiInteractionInterceptor.disableUiInteraction();
		SearchHolder searchHolder = new SearchHolder(cardData.suggestion, cardData.location);

		ItineraryFormDataHolder formHolder = new ItineraryFormDataHolder();
		formHolder.setArrivalHolder(searchHolder);

		if (cardData.page == PAGE.POI_ON_ROUTE) {
			mCoreInterface.backToMultiPath(formHolder);
		} else {
			mCoreInterface.openMultiPath(formHolder);
		}
	}

	/**
	 * Resolves the device position and shows it in this card. Zoom is set to 15 before the store
	 * is applied so the address header uses it. The spinner is hidden on each of the three
	 * outcomes.
	 */
	@Override
	public void onMyPositionSubmit() {
		mCoreInterface.showLoadingSpinner();
		SearchMyPositionHelper.searchWithMyPosition(mCoreInterface.getHeaderContainer().getContext(),
				new SearchMyPositionHelper.OnSearchMyPositionListener() {
					@Override
					public void onMyPositionSuccess(LocationStore locationStore) {
						getCardData(CardManager.this).zoomLevel = 15.0;
						applyLocationStore(CardManager.this, locationStore);
						mCoreInterface.hideLoadingSpinner();
					}

					@Override
					public void displayOnLocationCannotBeDetermined() {
						mCoreInterface.hideLoadingSpinner();
					}

					@Override
					public void onRequestFailure() {
						mCoreInterface.hideLoadingSpinner();
					}
				}
		);
	}

	@Override
	public void onItineraryValidated(ItineraryFormDataHolder formHolder, boolean initView) {
	}

	@Override
	public void onOptionsClicked(ItineraryFormDataHolder formHolder) {
	}

	/**
	 * Stores the alpha for later header rebuilds and applies it to the summary background at once.
	 */
	@Override
	public void onMapOverlayScrolled(float alpha) {
		headerAlpha = alpha;
		headerFragment.setSummaryBackground(alpha, false);
	}

	@Override
	public void onContainerReady() {
	}

	@Override
	public void onCardScroll(int yOffset) {
		cardScrollY = yOffset;
	}

	@Override
	public void onSearchEngineFragmentDestroyed() {
	}

	@Override
	public void onSearchEngineReady(SearchEngineFragment searchEngineFragment) {
	}

	@Override
	public void onSuggestionsDisplayed() {
	}

	@Override
	public void onSuggestionClosed() {
	}

	@Override
	public void onItineraryUpdated(ItineraryFormDataHolder itineraryFormDataHolder) {
	}

	@Override
	public void onFilterButtonPressed() {
	}

	@Override
	public void onMenuClicked() {
	}

	@Override
	public void onBackClicked(View view) {
	}

	@Override
	public boolean onSearchEasterEggDisplayed(SearchEasterEgg easterEgg) {
		return false;
	}

	@Override
	public void onMapButtonPressed() {
	}

	@Override
	public void onListButtonPressed() {
	}

	@Override
	public void onInputClicked(@StringRes int hintResId, @StringRes int originResId, String query) {
	}

	@Override
	public void onSearchCleared() {
	}

	@Override
	public void onSearchInputVisibilityChanged(boolean visible) {
	}

	@Override
	public void onStepVisibilityClicked() {
	}

	/**
	 * Opening the map options in landscape forces full screen; in portrait it has no effect.
	 */
	@Override
	public void onMapOptionsOpened() {
		if (mCoreInterface.getHeaderContainer().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
	}

	@Override
	public boolean shouldDisablePolylineAdditionalLayers() {
		return false;
	}

	@Override
	public void onRequestSuccess(final OnRequestSuccessHolder onRequestSuccessHolder) {
		handleSearchResult(onRequestSuccessHolder);
	}

	/**
	 * Delegates category search to the core with the same fixed flags used by
	 * searchCategoryAround.
	 */
	@Override
	public void searchCategory(MapData mapData, CalvevelCategoryMenu category) {
		mCoreInterface.searchCategory(mapData, category, null, false, true);
	}

	/**
	 * Marks the next card to show its header, then opens the bubble menu around the current map
	 * data.
	 */
	@Override
	public void searchPoiAroundClicked(boolean isMyPositionClicked) {
		cardData.setHeaderVisible(true);
		mCoreInterface.openBubbleMenu(getMapData(), isMyPositionClicked, false, null);
	}

	@Override
	public void performSearch(String query, boolean displayResultList) {
	}

	@Override
	public void onDebugDataXYClicked() {
		mCoreInterface.onDebugDataXYClicked();
	}

	@Override
	public void onDataXYLogsAccessRequired() {
		mCoreInterface.displayDataXYLogs();
	}

	/**
	 * Address cards use the general opinion URL; POI cards add the rubric id, or pass null when
	 * there is no location.
	 */
	@Override
	public String getOpinionUrl() {
		if (cardData.hasAddress()) {
			return OpinionUrlUtil.getOpinionUrl(headerFragment.getContext());
		} else {
			CalvevelLocation responseCalvevelLocation = cardData.location;
			String rubricId = responseCalvevelLocation != null ? responseCalvevelLocation.getRubricId() : null;
			return OpinionUrlUtil.getPoiUserOpinionUrl(headerFragment.getContext(), rubricId);
		}
	}

	@Override
	public boolean isFavorite() {
		return cardData.isFavorite();
	}

	/**
	 * After login, the dialog is dismissed, which also refreshes favorite state, and a favorite
	 * add interrupted by the login is replayed once before the flag is cleared.
	 */
	@Override
	public void onUserConnected(final boolean   isUserCreation) {
		dismissWelcomeLogin();
		if (addingToFavorite) {
			onFavoriteClicked(true);
			addingToFavorite = false;
		}
	}

	@Override
	public boolean interceptOnSearchEngineBackPressed() {
		return false;
	}

	@Override
	public boolean hasPopup() {
		return false;
	}

	/**
	 * The route is kept only when it belongs to the location this card shows, so a summary for
	 * another location cannot be pinned here.
	 */
	@Override
	public void onRouteSummaryDisplayed(@NonNull CalvevelLocation calvevelLocation, @NonNull CalvevelMultiPathRoute route) {
		if(calvevelLocation.equals(cardData.location)){
			cardData.route = route;
		}
	}

	@Override
	public void onSignInSuccess(String authenticationMethod) {
		dismissWelcomeLogin();
		if (addingToFavorite) {
			onFavoriteClicked(true);
			addingToFavorite = false;
		}
	}

	@Override
	public void onArrivalReachedOutSideGPS() {
		if (headerFragment != null) {
			headerFragment.reinitHeaderView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_IS_IN_FULL_SCREEN, inFullScreen);
		outState.putParcelable(KEY_DATA, cardData);
		outState.putFloat(KEY_HEADER_BACKGROUND_ALPHA, headerAlpha);
		outState.putBoolean(KEY_HEADER_READY, headerReady);
		outState.putBoolean(KEY_CARD_READY, cardReady);
		outState.putInt(KEY_CARD_SCROLL_Y, cardScrollY);
		outState.putBoolean(KEY_ADDING_TO_FAVORITE, addingToFavorite);
	}

	/**
	 * Each saved field is restored. If the Bundle lacks KEY_DATA, cardData becomes null, and the
	 * boolean, float and int values fall back to false or zero.
	 */
	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		inFullScreen = savedInstanceState.getBoolean(KEY_IS_IN_FULL_SCREEN, false);
		cardData = savedInstanceState.getParcelable(KEY_DATA);
		headerAlpha = savedInstanceState.getFloat(KEY_HEADER_BACKGROUND_ALPHA);
		headerReady = savedInstanceState.getBoolean(KEY_HEADER_READY);
		cardReady = savedInstanceState.getBoolean(KEY_CARD_READY);
		cardScrollY = savedInstanceState.getInt(KEY_CARD_SCROLL_Y);
		addingToFavorite = savedInstanceState.getBoolean(KEY_ADDING_TO_FAVORITE);
	}

	/**
	 * Back may finish freely only from the reduced card; in full screen handleBackPressed first
	 * leaves full screen.
	 */
	@Override
	public boolean allowFinishOnBackFree() {
		return !inFullScreen;
	}

	@Override
	public boolean isInFullScreen() {
		return inFullScreen;
	}

	/**
	 * When leaving full screen, the map options and logo are hidden before the animation. It
	 * returns true only in that case and only when a map fragment exists.
	 */
	@Override
	public boolean manageBeforeAnimationFullScreen(boolean fullScreen) {
		boolean result = false;
		if (!fullScreen) {
			MapFragment mapFragment = mCoreInterface.getMapFragment();
			if (mapFragment != null) {
				mapFragment.showMapOptions(false);
				mapFragment.displayMapLogo(false);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Once the map exists, the tap listener is installed and the current full-screen state is
	 * applied without animating the map buttons, which restores the mode after recreation.
	 */
	@Override
	public void onMapReady(MapFragment mapFragment) {
		initLocationsMap();
		applyFullScreen(inFullScreen, false);
	}

	/**
	 * The map is rearranged only after both header and card are ready, and never while the page is
	 * clearing.
	 */
	@Override
	public void onMapPlaceHolderResized() {
		if (interfaceClearing) {
			return;
		}
		if (headerReady && cardReady) {
			manageMapDisplay(inFullScreen, false, true);
		}
	}

	@Override
	public void notifyFullScreenComplete() {
		fullScreenChanging = false;
	}

	@Override
	public void onHeaderAnimationComplete() {
		refreshSummary();
	}

	/**
	 * Opens the search engine over the main content only if none is tagged yet, so repeated taps
	 * add one instance. The class-name tag is what getSearchEngineFragment and
	 * removeSearchEngineFragment look up.
	 */
	@Override
	public void onSearchEditClicked(Context context, String query) {
		FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		if (getSearchEngineFragment(fm) == null) {
			SearchEngineFragment searchEngineFragment = SearchEngineFragment.newInstance(
					new SearchEngineConfig.SearchEngineConfigBuilder()
							.withLeftButton(true)
							.canHaveSeveralResponses(true)
							.hintResId(R.string.home_search_bar_hint)
							.origin(SuggestionOrigin.PLACE)
							.clearLocationsOnSearch(true)
							.showItineraryButton(true)
							.displayMyLocation(false)
							.build(),
					getMapData(),
					query
			);
			fm.beginTransaction().add(R.id.main_content_container, searchEngineFragment, SearchEngineFragment.class.getName()).commitAllowingStateLoss();
		}
		UiInteractionInterceptor.enableUiInteraction();
	}

	/**
	 * Builds map data for searches. As a side effect, the card location's view zoom is overwritten
	 * with the current map zoom when the map is ready. The location is passed as the GPS position
	 * only for LOCATION and MY_POSITION types. Without a ready map, zoom and bounds are left out.
	 * cardData.location must be non-null.
	 */
	private MapData getMapData() {
		boolean enableGpsLocation = (cardData.location.getType() == CalvevelLocation.Type.LOCATION || cardData.location.getType() == CalvevelLocation.Type.MY_POSITION);
		final MapFragment mapFragment = mCoreInterface.getMapFragment();
		if (mapFragment != null && mapFragment.isMapReady()) {
			double zoom = mapFragment.getZoom();
			cardData.location.setViewZoom(zoom);
			return new MapData(zoom, mapFragment.getBoundingBox(), enableGpsLocation ? cardData.location : null);
		}

		return new MapData(enableGpsLocation ? cardData.location : null);
	}

	private SearchEngineFragment getSearchEngineFragment(FragmentManager fm) {
		return (SearchEngineFragment) fm.findFragmentByTag(SearchEngineFragment.class.getName());
	}

	/**
	 * Asks the header to show its summary; the second argument stays true until the card is
	 * pinned. The boolean result tells prepareInterfaceDisplay whether to show the shadow itself.
	 */
	private boolean refreshSummary() {
		if (headerFragment == null) {
			headerFragment = getHeaderFragment();
		}
		return headerFragment.displaySummary(true, cardData != null && !cardData.pinned);
	}

	/**
	 * Exactly one result that comes from a located search, or that is coordinate-based, is shown
	 * in this card. Zero or several results, or one plain result, go to the core's result display.
	 * Example: two results go to the core list.
	 */
	private void handleSearchResult(OnRequestSuccessHolder newSearchResult) {
		removeSearchEngineFragment();
		List<CalvevelLocation> responses = newSearchResult.getCalvevelLocations();
		if (responses.size() == 1 && (newSearchResult.isFromLocatedSearch() || responses.get(0).isFromLocationByCoordinates())) {
			showLocation(responses.get(0));
		} else {
			mCoreInterface.displayLocationByQueryHolder(getMapData(), newSearchResult);
		}
	}

	/**
	 * Returns whether a search engine was open; in that case the header leaves search-edit mode
	 * before the fragment removes itself.
	 */
	@Override
	public boolean removeSearchEngineFragment() {
		FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		SearchEngineFragment searchEngineFragment = (SearchEngineFragment) fm.findFragmentByTag(SearchEngineFragment.class.getName());
		if (searchEngineFragment != null) {
			if (headerFragment == null) {
				headerFragment = getHeaderFragment();
			}
			headerFragment.onSearchEditEnded();
			searchEngineFragment.removeSelfWithAnimation(fm);
			return true;
		}
		return false;
	}

	/**
	 * Replaces the shown location. When the kind is unchanged (POI to POI, address to address),
	 * the existing card is refreshed in place. When it changes, the card is replaced by the other
	 * fragment class with a fade. The header is then reset with alpha 0, and favorites and
	 * background POIs are updated for the new location.
	 */
	private void showLocation(@NonNull CalvevelLocation newSearchResult) {
		boolean wasAddress = cardData.hasAddress();
		cardData.location = newSearchResult;

		// This cast is dereferenced only in the same-kind branches, which expect the content
		// container to hold a CardView2.
		CardView2 contentFragment = (CardView2) mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_content_container);

		if (!newSearchResult.isAddress()) {
			if (!wasAddress) {
				contentFragment.refresh(newSearchResult);
			} else {
				PoiFragment poiFragment = PoiFragment.newInstance(newSearchResult, cardData.getHeaderVisible(), cardScrollY, cardData.showItinerary);
				mCoreInterface.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
						.replace(R.id.core_content_container, poiFragment, poiFragment.getClass().getName())
						.commitAllowingStateLoss();
			}
			headerFragment.displayPOIMode(newSearchResult, 0);
			headerFragment.displaySummary(true);
		} else {
			if (wasAddress) {
				contentFragment.refresh(newSearchResult);
			} else {
				AddressFragment addressFragment = AddressFragment.newInstance(newSearchResult, cardData.getHeaderVisible(), cardScrollY);
				mCoreInterface.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
						.replace(R.id.core_content_container, addressFragment, addressFragment.getClass().getName())
						.commitAllowingStateLoss();
			}
			headerFragment.displayAddressMode(newSearchResult, cardData.zoomLevel, 0);
			headerFragment.displaySummary(true);
		}
		refreshFavoriteStatus();
		updateBackgroundPoi();
	}

	/**
	 * Works out whether the current location is a favorite and pushes the result to cardData and
	 * the card. Logged-out users always get false. A successful fetch checks the fetched list; a
	 * failed fetch is logged and falls back on the repository's list.
	 */
	private void refreshFavoriteStatus() {
		if (authViewModel.isLoggedIn()) {
			authViewModel.fetchFavorites().observe(mCoreInterface, state -> {
				if (state instanceof State.Success) {
					List<Favorite> favorites = (List<Favorite>) ((State.Success) state).getValue();
					boolean contains = favorites != null && FavoriteUtil.containsOther(favorites,
							FavoriteUtil.INSTANCE.createOtherFavorite(favorites, cardData.location, false));
					notifyFavoriteState(contains);
				} else if (state instanceof State.Error) {
					Logger.e("Error while updating favorite : " + ((State.Error) state).getException());
					List<Favorite> favorites = AuthenticationServicesUglyWrapper.INSTANCE.getFavoriteRepository().getFavorites();
					// Falls back on the repository's favorites; without any, the location is shown as not favorite.
					if (favorites != null) {
						Favorite otherFav = FavoriteUtil.INSTANCE.createOtherFavorite(favorites, cardData.location, false);
						boolean contains = FavoriteUtil.containsOther(favorites, otherFav);
						notifyFavoriteState(contains);
					} else {
						notifyFavoriteState(false);
					}
				}
			});
		} else {
			notifyFavoriteState(false);
		}
	}

	private HeaderFragment getHeaderFragment() {
		return (HeaderFragment) mCoreInterface.getSupportFragmentManager().findFragmentByTag(HeaderFragment.class.getName());
	}

	/**
	 * Returns null when the content container is empty or holds a fragment that is not a
	 * CardView2.
	 */
	@Nullable
	private CardView2 getContentFragment() {
		FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		Fragment contentFragment = fm.findFragmentById(R.id.core_content_container);
		if (contentFragment instanceof CardView2) {
			return (CardView2) contentFragment;
		} else {
			return null;
		}
	}

	/**
	 * Closes any map popup and makes marker taps leave full screen; the listener returns true in
	 * both modes, so it consumes every marker tap.
	 */
	private void initLocationsMap() {
		LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();

		if (locationsMapManager != null) {
			locationsMapManager.closePopup();
			locationsMapManager.setTapListener(calvevelMarker -> {
				if (inFullScreen) {
					setFullScreen(false);
				}
				return true;
			});
		}
	}

	private void setFullScreen(boolean fullScreen) {
		applyFullScreen(fullScreen, true);
	}

	/**
	 * The card fragment is always updated. The core is asked to change mode when leaving full
	 * screen, or when entering only if the card is pinned; an unpinned card entering full screen
	 * changes only its content fragment.
	 */
	private void applyFullScreen(boolean applyFullScreen, boolean animateMapButtons) {
		CardView2 contentFragment = getContentFragment();
		if (contentFragment != null) {
			contentFragment.updateFullScreen(applyFullScreen);
		}

		if (!applyFullScreen || cardData.pinned) {
			mCoreInterface.displayFullScreen(applyFullScreen, animateMapButtons);
		}
	}

	private void updateBackgroundPoi() {
		if (cardData.hasAddress()) {
			displayBackgroundPOI();
		} else {
			displayDefaultBackgroundPOI();
		}
	}

	private void notifyFavoriteState(boolean isFav) {
		// cardData.favorite holds the favorite state, and isFavorite reads it back.
		cardData.favorite = isFav;
		CardView2 contentFragment = getContentFragment();
		if (contentFragment != null) {
			contentFragment.onFavoriteResponse(isFav);
		}
	}

	/**
	 * A non-empty favorite label is named in the confirmation; otherwise the default text is used.
	 * The new state is then pushed to the card as the requested add or remove.
	 */
	private void showFavoriteToast(Context context, final boolean addFavorite, final Favorite otherFav) {
		String message = "";
		if (addFavorite) {
			if (otherFav != null && otherFav.getLabel() != null && !otherFav.getLabel().isEmpty()) {
				message = context.getString(R.string.my_account_other_favorite_added, otherFav.getLabel());
			} else {
				message = context.getString(R.string.my_account_other_favorite_added_default);
			}
		} else {
			if (otherFav != null && otherFav.getLabel() != null && !otherFav.getLabel().isEmpty()) {
				message = context.getString(R.string.remove_favorite_success_message, otherFav.getLabel());
			} else {
				message = context.getString(R.string.remove_favorite_success_message_default);
			}
		}
		CalvevelToast.makeText(context, message, Toast.LENGTH_SHORT).show();
		notifyFavoriteState(addFavorite);
	}

	/**
	 * A 401 or 404 from the account service is treated as invalid credentials: the dialog's OK
	 * disconnects the user, informs the core and reopens the account dialog. Any other error shows
	 * a toast and re-reads the favorite state so the card matches the server.
	 */
	private void showFavoriteError(final Context context, final boolean addFavorite, final Throwable error) {
		Logger.e("Error while updating favorite status of " + cardData.location + " to " + addFavorite + " : " + error.getMessage());
		boolean shouldDisconnect = error instanceof UserHttpException.Error401 || error instanceof UserHttpException.Error404;
		if (shouldDisconnect) {
			CalvevelDialog.CalvevelDialogBuilder builder = new CalvevelDialog.CalvevelDialogBuilder(context)
					.title(R.string.account_error_title)
					.message(R.string.account_error_invalid_credentials_message)
					.positiveButtonWithOk()
					.onClickListener(new CalvevelDialog.DialogYesNoListener() {
						@Override
						public void onPositiveButtonClick() {
							UserAccountHelper.disconnect(context);
							mCoreInterface.onDisconnectUserAccount();
							triggerAccountDialog(CardManager.this);
						}

						@Override
						public void onNegativeButtonClick() {
							// nothing to do here
						}
					});
			builder.build().show();
		} else {
			CalvevelToast.makeText(context, R.string.account_error_message, Toast.LENGTH_SHORT).show();
			refreshFavoriteStatus();
		}
	}

	/**
	 * Static accessors used by this class's anonymous listeners to read or change the manager's
	 * state.
	 */
	public static CardData getCardData(CardManager cardManager) {
		return cardManager.cardData;
	}

	public static boolean isCardFullScreen(CardManager cardManager) {
		return cardManager.inFullScreen;
	}

	/**
	 * Sets the full-screen flag directly, without any layout or map change, and returns the value
	 * it was given.
	 */
	public static boolean applyFullScreenFlag(CardManager manager, boolean fullScreen) {
		manager.inFullScreen = fullScreen;
		return fullScreen;
	}

	public static void applyFullScreenOf(CardManager manager, boolean applyFullScreen, boolean animate) {
		manager.applyFullScreen(applyFullScreen, animate);
	}

	public static void triggerAccountDialog(CardManager manager) {
		manager.openCreateAccountDialog();
	}

	private void adjustContentLayout() {
		CardView2 contentFragment = getContentFragment();
		if (contentFragment != null) {
			contentFragment.adjustMapAndFooter();
		}
	}

	/**
	 * Takes the first location of the store, so the store must hold at least one. It closes any
	 * search engine and then shows that location in the card.
	 */
	private void setLocationFromStore(LocationStore locationStore) {
		CalvevelLocation responseCalvevelLocation = locationStore.getCalvevelLocations().get(0);
		removeSearchEngineFragment();
		showLocation(responseCalvevelLocation);
	}

	/**
	 * Favorites are refreshed only when a login dialog was actually open and has been dismissed.
	 */
	private void dismissWelcomeLogin() {
		FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		WelcomeLoginFragment welcomeLoginFragment = (WelcomeLoginFragment) fm.findFragmentByTag(WelcomeLoginFragment.class.getName());
		if (welcomeLoginFragment != null) {
			welcomeLoginFragment.dismissAllowingStateLoss();
			refreshFavoriteStatus();
		}
	}
}
