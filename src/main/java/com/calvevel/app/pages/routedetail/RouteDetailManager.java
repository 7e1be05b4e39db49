/*
 * Controls the route detail page for one route, which is kept in the shared RoutesDataHolder. The
 * page shows either a roadbook list or a step-by-step view, and the shared map is kept in step
 * with it. Header, map, roadbook and step-by-step fragments call back into this manager. Map
 * changes go through applyMapState, which records isInFullScreen and then runs updateStepByStepMap
 * or updateRoadBookMap depending on dataManager's step-by-step flag. Fragments are not held: each
 * is found again by its class-name tag, so the helpers check for null. prepareInterfaceDisplay
 * fills the marker sizes that selectStep and updateRoadBookMap read later, and the fullscreen flag
 * and dataManager are saved to and restored from the instance Bundle.
 */
package com.calvevel.app.pages.routedetail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevel.app.CoreInterface;
import com.calvevel.app.R;
import com.calvevel.app.common.CalvevelBasePageManager;
import com.calvevel.app.common.header.HeaderFragment;
import com.calvevel.app.common.header.HeaderFragmentInterface;
import com.calvevel.app.common.miscellaneous.TransverseDataHolder;
import com.calvevel.app.gps.GPSDialogHelper;
import com.calvevel.app.map.LocationsMapManager;
import com.calvevel.app.map.MapDisplayUtils;
import com.calvevel.app.map.MapFragment;
import com.calvevel.app.pages.multipath.MapItineraryUtil;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.pages.routedetail.roadbook.RoadBookFragment;
import com.calvevel.app.pages.routedetail.roadbook.stepInfo.RoadBookFragmentListener;
import com.calvevel.app.pages.routedetail.roadbook.stepInfo.RoadBookStepInfoFragment;
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper;
import com.calvevel.app.pages.routedetail.stepbystep.StepByStepFragment;
import com.calvevel.app.pages.routedetail.stepbystep.StepByStepFragmentListener;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.routes.RoutesDataHolder;
import com.calvevel.app.tmp_gps.CalvevelGPSRouteParamsHolder;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.ReducedMapsHelper;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.common.model.LatLng;
import com.calvevel.location.CalvevelLocationManager;
import com.calvevel.map.model.BackgroundPOI;
import com.calvevel.services.CalvevelDownloadManager;
import com.calvevel.utils.Logger;
import com.calvevel.utils.PreferencesHelper;
import com.calvevel.webservices.resource.model.dao.GPSQueryParam;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI;

import java.util.List;

/**
 * The manager &amp; controller of the route details part of the appli,
 * featuring roadbook-list and general map view.
 */
public final class RouteDetailManager extends CalvevelBasePageManager implements RoadBookFragmentListener, StepByStepFragmentListener, MapFragment.MapFragmentInterface, HeaderFragmentInterface,
		GPSDialogHelper.StartGPSCallback {
	/** Tag class name. */
	public static final String TAG = "RouteDetailManager";

	/** See {@link #isInFullScreen}. */
	public static final String IS_IN_FULL_SCREEN_KEY = "RouteDetailManager.IsInFullScreen";

	/** Is the map currently in fullscreen mode. */
	public boolean isInFullScreen;

	/** Whether a switch to fullscreen mode is in progress. */
	public boolean fullScreenPending = false;

	/** See {@link #dataManager}. */
	public static final String ROUTE_DATA_KEY = "RouteDetailManager.Route.Data";

	/** The roadbook data holder. */
	public RouteDetailDataManager dataManager;

	/** The route map view insets. */
	public final int[] mapPaddingInsets = new int[4];

	/** The places to place the step markers. */
	public int[] stepMarkerInsets;

	/** The offset of the arrival marker height. */
	public int arrivalMarkerHeight;

	/** The offset of the departure marker height. */
	public int departureMarkerOffset;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this manager. It is
	 * used to run map and step updates after the current message has finished, sometimes with a
	 * fixed delay.
	 */
	public Handler handler = new Handler();

	/**
	 * This constructor leaves dataManager null, so getCompleteSearch, applyMapState and the other
	 * methods that read dataManager throw until onRestoreInstanceState assigns it.
	 */
	public RouteDetailManager(@NonNull final CoreInterface coreInterface) {
		super(coreInterface);
	}

	/** GPS query parameter keys. */
	public static final String QID_KEY = "qid";
	/**
	 * startGps compares these keys against the field names of the GPS query parameters, ignoring
	 * case.
	 */
	public static final String ROUTE_TYPE_KEY = "route_type";
	/** Action waiting for the GPS to be started. */
	public RoadBookActionWrapper pendingGpsAction = null;
	/**
	 * Set only in prepareInterfaceDisplay; every other method looks the header up again through
	 * getHeaderFragment.
	 */
	public HeaderFragment headerFragment;

	/**
	 * The route goes into the process-wide RoutesDataHolder, not into a field, so
	 * getSelectedRouteHolder and onRouteDetailResumed read it from there.
	 */
	public RouteDetailManager(CoreInterface coreInterface, @NonNull CalvevelMultiPathRouteHolder routeToDisplay, ItineraryFormDataHolder itineraryFormDataHolder) {
		super(coreInterface);

		RoutesDataHolder.INSTANCE.setDetailedRoute(routeToDisplay);

		dataManager = new RouteDetailDataManager(false, itineraryFormDataHolder);
	}

	/** {@inheritDoc} */
	@Override
	public ItineraryFormDataHolder getCompleteSearch() {
		return dataManager.getItineraryDataHolder();
	}

	/**
	 * Only the step-by-step fragment adds text to the crash description; in roadbook mode the
	 * builder is left unchanged.
	 */
	@Override
	public void getDescriptionForCrash(final StringBuilder stringBuilder) {
		final StepByStepFragment sbsFragment = getStepByStepFragment();
		if (sbsFragment != null) {
			sbsFragment.completeDescription(stringBuilder);
		}
	}

	/** {@inheritDoc} */
	@Override
	public MapFragment getMapFragment() {
		return mCoreInterface.getMapFragment();
	}

	@Override
	public PAGE getPage() {
		return PAGE.ROUTE_DETAILS;
	}

	/** {@inheritDoc} */
	@Override
	public CalvevelMultiPathRouteHolder getSelectedRouteHolder() {
		return RoutesDataHolder.INSTANCE.getDetailedRoute();
	}

	/** {@inheritDoc} */
	@Override
	public boolean handleBackPressed() {
		// Back presses are handled in priority order: first close an open step info panel, then
		// leave fullscreen. Otherwise the route is wiped from the map and false is returned, so
		// the caller performs the navigation. For example, pressing back in fullscreen with no
		// step info shown only exits fullscreen.
		boolean result = false;

		// check if step info fragment was removed
		if (removeStepInfoFragment()) {
			result = true;
		} else if (isInFullScreen) {// then out of fullscreen
			setFullScreen(false);
			result = true;
		} else {
			clearMapOverlays();
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasPopup() {
		return false;
	}

	// HeaderFragment callbacks
	/** {@inheritDoc} */
	@Override
	public boolean isInFullScreen() {
		return isInFullScreen;
	}

	/**
	 * This second spelling belongs to another implemented interface and reads the same field as
	 * isInFullScreen().
	 */
	@Override
	public boolean isInFullscreen() {
		return isInFullScreen;
	}

	/**
	 * Only fullScreen is used from the arguments. initialUpdate becomes true only when the
	 * requested state differs from the current one, and keepPosition is always false.
	 */
	@Override
	public void manageMapDisplay(final boolean fullScreen, final boolean keepPosition, final boolean animate) {
		// Notify if we change the fullscreen state
		applyMapState(fullScreen, isInFullScreen != fullScreen, false);
	}

	@Override
	public void notifyFullScreenComplete() {
		// Clearing this flag lets onPostMapClick react again to roadbook taps made in fullscreen.
		fullScreenPending = false;
		final StepByStepFragment stepByStep = getStepByStepFragment();
		// selectStep is posted with forced set to true, so the selected step is framed again once
		// the fullscreen layout has settled.
		if (stepByStep != null) {
			// force re select step so the view is updated
			// hack
			handler.post(() -> selectStep(stepByStep.getSelectedPosition(), true));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onActionSelected(final int actionPosition) {
		// The mode flag is set before the commit, so onStepByStepReady and onHeaderReady, which
		// run after it, take their step-by-step branch.
		dataManager.setStepByStep(true);
		commitStepByStep(actionPosition);
	}

	@Override
	public void onArrivalReachedOutSideGPS() {
		// Resets the header's view when it is attached; if the header is absent, nothing happens.
		final HeaderFragment header = getHeaderFragment();
		if (header != null) {
			header.reinitHeaderView();
		}
	}

	@Override
	public void onBackClicked(final View view) {
	}

	/** {@inheritDoc} */
	@Override
	public void onCloseFullScreen() {
		setFullScreen(false);
	}

	@Override
	public void onDebugDataXYClicked() {
		mCoreInterface.onDebugDataXYClicked();
	}

	@Override
	public void onFilterButtonPressed() {
	}

	/** {@inheritDoc} */
	@Override
	public void onFullScreenRequested() {
		setFullScreen(true);
	}

	/** {@inheritDoc} */
	@Override
	public void onGPSStarted(final CalvevelGPSRouteParamsHolder gpsParams) {
		// reset the data
		pendingGpsAction = null;
	}

	/** {@inheritDoc} */
	// end GPS callbacks
	@Override
	public void onHeaderBackPressed() {
		performBackPressed();
	}

	@Override
	public void onHeaderAnimationComplete() {
	}

	/** {@inheritDoc} */
	// HeaderFragment callbacks
	@Override
	public void onHeaderDisplayed() {
		// Enable header shadow
		mCoreInterface.setHeaderShadowVisibility(true, true);
	}

	/** {@inheritDoc} */
	@Override
	public void onHeaderReady() {
		// Does nothing until the header fragment can be found by its tag.
		final HeaderFragment header = getHeaderFragment();
		if (header != null) {
			header.displayRouteDetailMode(dataManager.getItineraryDataHolder());

			if (dataManager.getStepByStep()) {
				final StepByStepFragment stepByStepFragment = getStepByStepFragment();
				if (stepByStepFragment != null) {
					// The arrival info follows the step currently shown in the step-by-step
					// fragment, not step 0.
					displayArrivalInfo(stepByStepFragment.getSelectedPosition());
				} else { // due to refresh of step by step, the fragment may be null here
					displayFirstStepArrival();
				}
			} else {
				// In roadbook mode the arrival info is hidden, and 300 ms later the map layout is
				// applied again. The fullscreen state passed is unchanged, so initialUpdate inside
				// manageMapDisplay comes out false.
				hideArrivalInfo();

				// in roadbook mode
				handler.postDelayed(() -> manageMapDisplay(isInFullScreen, true, false), 300);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onHeaderSummaryDisplayed() {
		// After 50 ms the map padding is set from the header and the step-by-step view. This is
		// skipped in fullscreen, where selectStep and updateStepByStepMap use no padding views.
		handler.postDelayed(() -> {
			final MapFragment mapFragment = mCoreInterface.getMapFragment();
			if (mapFragment != null && !isInFullScreen()) {
				final Fragment stepByStepFragment = getStepByStepFragment();
				mapFragment.setMapPadding(mCoreInterface.getHeaderContainer(), stepByStepFragment != null ? stepByStepFragment.getView() : null, true);
			}
		}, 50);
	}

	@Override
	public void onHeaderSummaryAnimationBegins() {
	}

	@Override
	public void onHeaderSummaryRemoved() {
	}

	/** {@inheritDoc} */
	@Override
	public void onInputClicked(@StringRes final int totalContentDescription, @StringRes final int fromContentDescription, final String fromTitle) {
	}

	/** {@inheritDoc} */
	@Override
	public void onItineraryPressed() {
	}

	/** {@inheritDoc} */
	@Override
	public void onItineraryUpdated(final ItineraryFormDataHolder itineraryFormHolder) {
	}

	/** {@inheritDoc} */
	@Override
	public void onItineraryValidated(final ItineraryFormDataHolder itineraryFormHolder, final boolean calculate) {
	}

	// end HeaderFragment callbacks
	@Override
	public void onListButtonPressed() {
	}

	@Override
	public void onLocationPermissionResult(final int code) {
		// On approval with a GPS action waiting, the GPS opens right away only if location is
		// already available; otherwise a separate callback is left to start it. On refusal the
		// waiting action is dropped and the map is told.
		if (code == Activity.RESULT_OK) {
			if (pendingGpsAction != null) {
				// if we have activated the GPS, let's open it, else the callback will be called to do so, so do not perform unwanted displays
				if (CalvevelLocationManager.getInstance().isLocationAvailable(mCoreInterface.getContentContainer().getContext())) {
					startGps(pendingGpsAction);
				}
			} else {
				final MapFragment mapFragment = mCoreInterface.getMapFragment();
				mapFragment.onLocationPermissionGranted(true);
			}
		} else {
			pendingGpsAction = null;

			final MapFragment mapFragment = mCoreInterface.getMapFragment();
			mapFragment.onLocationPermissionNotGranted();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMapButtonPressed() {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onMapClick(@NonNull final LatLng coordinate, @Nullable final BackgroundPOI backgroundPOI) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onMapLongClick(final LatLng coordinate) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onMapOptionsOpened() {
		// In landscape, opening the map options switches the core interface to animated
		// fullscreen; in portrait nothing changes.
		if (mCoreInterface.getHeaderContainer().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mCoreInterface.displayFullScreen(true, true);
		}
	}

	@Override
	public void onMapPlaceHolderResized() {
		// This applies only to the reduced roadbook map. The padding uses the height the roadbook
		// measured, and a height of 0 or less is ignored, so no padding is applied before layout.
		if (!dataManager.getStepByStep() && !isInFullScreen) {
			RoadBookFragment roadBookFragment = getRoadBookFragment();
			if (roadBookFragment != null) {
				int reducedMapHeight = roadBookFragment.getMapHeight();
				if (reducedMapHeight > 0) {
					mCoreInterface.getMapFragment()
							.setMapPadding(((View) mCoreInterface.getContentContainer().getParent()), mCoreInterface.getHeaderShadow(), reducedMapHeight, mapPaddingInsets);
				}
			}
		}
	}

	@Override
	public void onMapReady(final MapFragment mapFragment) {
		// The fullscreen layout is applied first without animation. The map state is then applied
		// with keepPosition true and initialUpdate false, because the state is not changing here.
		applyFullScreen(isInFullScreen, false);
		applyMapState(isInFullScreen, false, true);
	}

	@Override
	public void onMenuClicked() {
	}

	@Override
	public void onOptionsClicked(final ItineraryFormDataHolder itineraryFormHolder) {
	}

	/** {@inheritDoc} */
	@Override
	public void onOrientationChanged() {
		// map dimensions are laready updated
		manageMapDisplay(isInFullScreen, true, true);

		// The step-by-step fragment is told about the rotation only in step-by-step mode, after
		// the map layout has been applied again.
		if (dataManager.getStepByStep()) {
			final StepByStepFragment stepByStepFragment = getStepByStepFragment();
			if (stepByStepFragment != null) {
				stepByStepFragment.onOrientationChanged();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPermissionAsked() {
	}

	@Override
	public boolean onPostMapClick(@NonNull final LatLng coordinate, @Nullable final BackgroundPOI backgroundPOI) {
		// In step-by-step mode every tap toggles fullscreen. In roadbook mode a tap only leaves
		// fullscreen, and never while a switch to fullscreen is still pending. Returning true
		// consumes the tap in both modes.
		if (dataManager.getStepByStep()) {
			setFullScreen(!isInFullScreen);
		} else {
			if (isInFullScreen && !fullScreenPending) {
				setFullScreen(!isInFullScreen);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
		// The flag defaults to false when absent, and dataManager is replaced by the parcelled
		// instance saved in onSaveInstanceState.
		isInFullScreen = savedInstanceState.getBoolean(IS_IN_FULL_SCREEN_KEY, false);
		dataManager = savedInstanceState.getParcelable(ROUTE_DATA_KEY);
	}

	@Override
	public void onResultsScroll(final int firstVisibleItem, final int visibleItemCount) {
	}

	/** {@inheritDoc} */
	@Override
	public void onRoadBookReady() {
		manageMapDisplay(isInFullScreen, false, false);
	}

	/** {@inheritDoc} */
	@Override
	public void onRouteDetailResumed() {
		// A missing route after resume sends the user home in release or beta builds and throws in
		// other builds.
		if (RoutesDataHolder.INSTANCE.getDetailedRoute() == null) {
			if (CalvevelAppBuildUtil.isForReleaseOrBeta(true)) {
				// in beta or production, just return to home
				Logger.e("Route detail resumed, but Route data was empty");
				mCoreInterface.backToHome(true);
			} else {
				throw new IllegalStateException("Route detail resumed, but Route data was empty");
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onRouteSummaryDisplayed(@NonNull final CalvevelLocation arrivalLocation, @NonNull final CalvevelMultiPathRoute route) {
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Both values are read back under the same keys in onRestoreInstanceState.
		outState.putBoolean(IS_IN_FULL_SCREEN_KEY, isInFullScreen);
		outState.putParcelable(ROUTE_DATA_KEY, dataManager);
	}

	@Override
	public void onSearchEditClicked(final Context context, final String currentTitle) {
	}

	/** {@inheritDoc} */
	@Override
	public void onStepByStepReady() {
		// The map is updated only in step-by-step mode and only once a map fragment exists.
		if (dataManager.getStepByStep() && mCoreInterface.getMapFragment() != null) {
			manageMapDisplay(isInFullScreen, false, true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStepDescriptionClicked(final int actionPosition) {
		// The flag is switched to roadbook before the transaction, so the later map updates take
		// the roadbook branch.
		dataManager.setStepByStep(false);
		switchToRoadBookStep(actionPosition);
	}

	/** {@inheritDoc} */
	@Override
	public void onStepInfoClicked(@NonNull final List<RoadBookActionPOI> actionPOIs, final int badgeNumber) {
		final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();

		// Only one step info panel exists at a time: if one is already attached, the new POIs and
		// badge are ignored. Its enter animation matches the exit used in removeStepInfoFragment,
		// and commitAllowingStateLoss lets the commit go through even after the state has been
		// saved.
		RoadBookStepInfoFragment fragment = (RoadBookStepInfoFragment) fragmentManager.findFragmentByTag(RoadBookStepInfoFragment.class.getName());
		if (fragment == null) {
			fragment = RoadBookStepInfoFragment.newInstance(actionPOIs, badgeNumber);

			fragmentManager.beginTransaction().setCustomAnimations(R.anim.cui_slide_in_right, android.R.anim.slide_out_right)
					.add(R.id.core_content_container, fragment, RoadBookStepInfoFragment.class.getName()).commitAllowingStateLoss();
		}
	}

	@Override
	public void onStepVisibilityClicked() {
	}

	/** {@inheritDoc} */
	@Override
	public void onSuggestionClosed() {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onUserLocationCLicked(final LatLng location) {
		return false;
	}

	@Override
	public void onUsedCancelled() {
		// clear the recalculation data
		pendingGpsAction = null;
	}

	/** {@inheritDoc} */
	// end MapFragmentInterface callbacks
	@Override
	public void openOutdoor(final LatLng coord) {
		mCoreInterface.openOutdoor(coord, false);
	}

	@Override
	public boolean openUrl(@NonNull final String url) {
		return mCoreInterface.openUrl(url);
	}

	@Override
	public void performBackPressed() {
		mCoreInterface.performBack();
	}

	@Override
	public void performSearch(final String newText, final boolean goPressed) {
	}

	/** {@inheritDoc} */
	@Override
	public void prepareInterfaceClear(final FragmentTransaction ft, final boolean forwardAnimation) {
		// Hide header shadow
		mCoreInterface.setHeaderShadowVisibility(false, false);
		// The marker tap listener is removed because it captures the step-by-step fragment that is
		// about to be removed.
		LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
		if (locationsMapManager != null) {
			locationsMapManager.setRouteMarkerTapListener(null);
		}
		// Pending location-by-coordinates download requests are cancelled when the page is
		// cleared.
		CalvevelDownloadManager.cancelGetLocationByCoordinatesRequests();
		// Removes whatever fragment currently sits in the content container, roadbook or
		// step-by-step alike, with a slide-down exit.
		ft.setCustomAnimations(0, R.anim.cui_exit_slide_down).remove(mCoreInterface.getSupportFragmentManager().findFragmentById(R.id.core_content_container));
	}

	/** {@inheritDoc} */
	@Override
	public void prepareInterfaceDisplay(final FragmentTransaction ft, @Nullable final TransverseDataHolder bundle) {
		// An existing header is reused and switched to route detail mode at full opacity; only a
		// newly created header gets the drop-down animation.
		headerFragment = getHeaderFragment();
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstance(1f, dataManager.getItineraryDataHolder());
			ft.setCustomAnimations(R.anim.cui_slide_drop_down, R.anim.cui_slide_out_up).replace(R.id.core_header_container, headerFragment, HeaderFragment.class.getName());
		} else {
			headerFragment.setListener(this);
			headerFragment.displayRouteDetailMode(dataManager.getItineraryDataHolder());
			headerFragment.changeBackgroundOpacity(1.0f);
		}

		final Context context = mCoreInterface.getContentContainer().getContext();
		final Bitmap stepMarker = MapItineraryUtil.getBitmapStepMarker(context);

		// Four insets for displayStep are taken from the step marker bitmap. For a 40x60 bitmap
		// this gives {20, 60, 60, 0}.
		stepMarkerInsets = new int[] { stepMarker.getWidth() / 2, stepMarker.getHeight(), stepMarker.getHeight(), 0 };
		final Bitmap arrivalMarker = MapItineraryUtil.getBitmapArrivalMarker(context);
		final Bitmap departMarker = MapItineraryUtil.getBitmapDepartureMarker(context);
		// The arrival marker counts with its full height and the departure marker with half of it.
		// For example, an 80-pixel departure bitmap gives an offset of 40.
		arrivalMarkerHeight = arrivalMarker.getHeight();
		departureMarkerOffset = departMarker.getHeight() / 2;
		// Fills mapPaddingInsets from the arrival bitmap; updateRoadBookMap later recomputes them
		// with the other overload.
		MapItineraryUtil.initRouteMapViewInsets(mapPaddingInsets, arrivalMarker);
		// clear map
		clearMapOverlays();

		// The mode kept in dataManager decides what is shown. Step-by-step always starts at step 0
		// here, and roadbook starts with no position.
		if (dataManager.getStepByStep()) {
			// in step by step
			displayFirstStepArrival();
			showStepByStep(ft, 0);
		} else {
			// in roadbook mode
			hideArrivalInfo();
			showRoadBook(ft, null);
		}

		// UI interaction is turned back on once the transaction has been set up.
		UiInteractionInterceptor.enableUiInteraction();
	}

	/** {@inheritDoc} */
	@Override
	public void prepareMapClear(final MapFragment mapFragment) {
		// Detaching the map callbacks stops map events from reaching this manager after it leaves
		// the screen.
		mapFragment.setMapFragmentInterface(null);
	}

	/** {@inheritDoc} */
	@Override
	public void prepareMapDisplay(final MapFragment mapFragment) {
		// Register in RouteMapFragment callbacks
		mapFragment.setMapFragmentInterface(this);

		// The map callbacks are registered before the default background POIs are displayed.
		displayDefaultBackgroundPOI();
	}

	@Override
	public void selectStep(final int actionPosition, final boolean forced) {
		// Tracking is stopped before the camera is moved to the step. The map fragment is used
		// without a null check.
		final MapFragment mapFragment = mCoreInterface.getMapFragment();
		mapFragment.disableTracking();

		// Fullscreen uses no padding and leaves the header untouched. Otherwise the map is padded
		// by the header and the step-by-step view, and the header shows the arrival info for this
		// step.
		if (isInFullScreen) {
			// display in full screen mode
			mapFragment.setMapPadding(null, null, true);
		} else {
			final Fragment stepByStepFragment = getStepByStepFragment();
			mapFragment.setMapPadding(mCoreInterface.getHeaderContainer(), stepByStepFragment != null ? stepByStepFragment.getView() : null, true);
			displayArrivalInfo(actionPosition);
		}

		final LocationsMapManager locationMgr = mCoreInterface.getLocationsMapManager();

		if (locationMgr != null) {
			// The step is framed on the route layer using the step marker insets from
			// prepareInterfaceDisplay. Those insets are null if that method has not run yet.
			locationMgr.getRouteLayer().displayStep(actionPosition, forced, stepMarkerInsets);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void shareAppWithFacebook(@NonNull Context context) {
		shareAppWithFacebook(context, getRoadBookFragment());
	}

	@Override
	public boolean shouldDisablePolylineAdditionalLayers() {
		// Returns the user's setting for automatic traffic polyline switching as the answer to
		// whether extra polyline layers are turned off.
		return PreferencesHelper.getInstance(mCoreInterface.getContentContainer().getContext()).automaticSwitchTrafficPolyline();
	}

	@Override
	public void startGps(final RoadBookActionWrapper action) {
		// The action is remembered so that onLocationPermissionResult can start the GPS again once
		// permission is granted. It is cleared by onGPSStarted, onUsedCancelled or a refused
		// permission.
		pendingGpsAction = action;
		RoadBookAction roadBookAction = action.getAction().getRoadBookAction();
		String routeType = null;
		String qId = null;

		if (roadBookAction.getGpsRouteData() != null) {
			// Every parameter is scanned and later matches overwrite earlier ones. For example,
			// fields "ROUTE_TYPE" and "qid" fill routeType and qId with their values.
			for (final GPSQueryParam param : roadBookAction.getGpsRouteData().getQueryParams()) {
				if (ROUTE_TYPE_KEY.equalsIgnoreCase(param.getField())) {
					routeType = param.getValue();
				}
				if (QID_KEY.equalsIgnoreCase(param.getField())) {
					qId = param.getValue();
				}
			}
		}
		// The clone's departure and arrival are then overwritten from the action's GPS location,
		// or set to null when the action has none.
		final CalvevelGPSRouteParamsHolder params = action.getItineraryDataHolder().getGPSRouteParams().clone();

		if (roadBookAction.getGpsLocation() != null) {
			params.setDeparture(roadBookAction.getGpsLocation().getOrigin());
			params.setArrival(roadBookAction.getGpsLocation().getDestination());
		} else {
			params.setDeparture(null);
			params.setArrival(null);
		}

		// A qid found in the query parameters replaces the cloned value; if none is found, the
		// cloned qid is kept.
		if (qId != null) {
			params.setQId(qId);
		}
		// The route type from the query parameters wins; without one, the selected route's own
		// type is used.
		mCoreInterface.openGps(routeType == null ? action.getSelectedRoute().getRouteType() : routeType, params, roadBookAction.getGpsRouteData(), null, null,
				action.getItineraryDataHolder().isDepartureMyPosition(), this);
	}

	/** {@inheritDoc} See {@link #openOutdoor(LatLng)}. */
	@Override
	public void openOutdoor(final String name, final LatLng coord) {
		mCoreInterface.openOutdoor(name, coord, false);
    }

	@Override
	public void onGoPressed() {
	}

	@Override
	public void summaryAlreadyManaged(final boolean alreadyManaged) {
	}

	/**
	 * A tap on a route marker moves the step-by-step view to that action's detailed step number.
	 * Markers are then cleared and the selected route is drawn again.
	 */
	private void bindRouteMarkerTap(StepByStepFragment stepByStepFragment) {
		LocationsMapManager locationMgr = mCoreInterface.getLocationsMapManager();
		if (locationMgr != null) {
			locationMgr.setRouteMarkerTapListener(action -> stepByStepFragment.updateCurrentItem(action.getDetailedStepNumber()));
			locationMgr.clearMarkers();

			final CalvevelMultiPathRouteHolder routeDataHolder = getSelectedRouteHolder();
			if (routeDataHolder != null) {
				final CalvevelMultiPathRoute route = routeDataHolder.getCalvevelMultiPathRoute();
				locationMgr.setRoute(route, true, true);
			}
		}
	}

	/**
	 * Clears all the overlays on the Map.
	 */
	private void clearMapOverlays() {
		// Does nothing when no locations map manager exists.
		final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
		if (locationsMapManager != null) {
			locationsMapManager.clearMarkers();
			locationsMapManager.clearRoute();
		}
	}

	/**
	 * Step-by-step gets its own transaction, committed with state loss allowed.
	 */
	private void commitStepByStep(final int actionPosition) {
		final FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		showStepByStep(ft, actionPosition);
		ft.commitAllowingStateLoss();
	}

	/**
	 * The detailed actions are scanned for the first one whose step number equals actionPosition.
	 * If none matches, the header receives a null action. For example, position 3 picks the action
	 * numbered 3.
	 */
	private void displayArrivalInfo(int actionPosition) {
		final HeaderFragment headerFragment = getHeaderFragment();
		if (headerFragment != null) {
			headerFragment.hideFriezeRouteDetailMode();
			final CalvevelMultiPathRouteHolder routeHolder = getSelectedRouteHolder();
			if (routeHolder != null) {
				final CalvevelMultiPathRoute route = routeHolder.getCalvevelMultiPathRoute();
				final List<RoadBookAction> itineraryArray = route.getDetailedRoadBookActions();

				boolean actionFound = false;

				for (final RoadBookAction action : itineraryArray) {
					if (action.getDetailedStepNumber() == actionPosition) {
						headerFragment.displayRouteDetailsArrivalInfo(route, action);
						actionFound = true;
						break;
					}
				}

				if (!actionFound) {
					headerFragment.displayRouteDetailsArrivalInfo(route, null);
				}
			}
		}
	}

	/**
	 * Step 0 is used as the first step whenever no step-by-step fragment can supply a selected
	 * position.
	 */
	private void displayFirstStepArrival() {
		displayArrivalInfo(0);
	}

	/**
	 * @return the roadbook fragment, if any.
	 */
	@Nullable
	private RoadBookFragment getRoadBookFragment() {
		// The tag is the class name, the same tag used when the fragment is added in showRoadBook.
		final FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
		return (RoadBookFragment) fragmentManager.findFragmentByTag(RoadBookFragment.class.getName());
	}

	@Nullable
	private HeaderFragment getHeaderFragment() {
		final FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		return (HeaderFragment) fm.findFragmentByTag(HeaderFragment.class.getName());
	}

	@Nullable
	private StepByStepFragment getStepByStepFragment() {
		final FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		return (StepByStepFragment) fm.findFragmentByTag(StepByStepFragment.class.getName());
	}

	private void hideArrivalInfo() {
		final HeaderFragment headerFragment = getHeaderFragment();
		if (headerFragment != null) {
			headerFragment.hideRouteDetailsArrivalInfo();
		}
	}

	/**
	 * Returns true only when a step info panel was found and its removal was committed.
	 */
	private boolean removeStepInfoFragment() {
		boolean result = false;

		FragmentManager fragmentManager = mCoreInterface.getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(RoadBookStepInfoFragment.class.getName());

		// if step info fragment is exist then remove this with animation symmetric to showing animation
		if (fragment != null) {
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.cui_slide_in_right, android.R.anim.slide_out_right).remove(fragment).commitAllowingStateLoss();

			result = true;
		}

		return result;
	}

	/**
	 * In roadbook mode marker taps are disabled. Markers for the departure, optional step and
	 * arrival are added when missing, with null passed for any absent holder, and then the
	 * selected route is drawn.
	 */
	private void refreshRouteOnMap() {
		final LocationsMapManager locationsMapManager = mCoreInterface.getLocationsMapManager();
		if (locationsMapManager != null) {
			locationsMapManager.setRouteMarkerTapListener(null);
			locationsMapManager.clearMarkers();

			final ItineraryFormDataHolder dataHolder = dataManager.getItineraryDataHolder();

			CalvevelLocation depart = dataHolder.getDepartureHolder() != null ? dataHolder.getDepartureHolder().getCalvevelLocation() : null;
			CalvevelLocation arrival = dataHolder.getArrivalHolder() != null ? dataHolder.getArrivalHolder().getCalvevelLocation() : null;

			locationsMapManager.addItineraryDataIfNotExist(depart, dataHolder.getStepHolder() != null ? dataHolder.getStepHolder().getCalvevelLocation() : null, arrival);

			final CalvevelMultiPathRouteHolder routeDataHolder = getSelectedRouteHolder();

			if (routeDataHolder != null) {
				final CalvevelMultiPathRoute route = routeDataHolder.getCalvevelMultiPathRoute();
				locationsMapManager.setRoute(route, false, true);
			}

			displayWholeRoute(locationsMapManager);
		}
	}

	private void displayWholeRoute(LocationsMapManager locationsMapManager) {
		// isInFullScreen is read when the posted runnable runs, not when it is posted, so both
		// padding flags follow the latest state.
		handler.post(() -> locationsMapManager.displayWholeRoute(true, !isInFullScreen, !isInFullScreen, null));
	}

	/**
	 * User-triggered fullscreen changes are always animated.
	 */
	private void setFullScreen(final boolean fullScreen) {
		applyFullScreen(fullScreen, true);
	}

	/**
	 * The roadbook is told first, then the core interface. isInFullScreen itself only changes in
	 * applyMapState and onRestoreInstanceState.
	 */
	private void applyFullScreen(final boolean fullScreen, final boolean animate) {
		RoadBookFragment roadBookFragment = getRoadBookFragment();
		if (roadBookFragment != null) {
			roadBookFragment.updateFullScreen(fullScreen);
		}
		mCoreInterface.displayFullScreen(fullScreen, animate);
	}

	private void showStepByStep(FragmentTransaction ft, int actionPosition) {
		final Fragment existingFragment = getStepByStepFragment();
		// A new fragment is created only when none exists or the existing one is hidden. A visible
		// fragment keeps its current step, so actionPosition is ignored in that case.
		if (existingFragment == null || !existingFragment.isVisible()) {
			StepByStepFragment stepByStepFragment = StepByStepFragment.newInstance(dataManager.getMyPositionType(), actionPosition,
					dataManager.getItineraryDataHolder());
			ft.setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down).replace(R.id.core_content_container, stepByStepFragment,
					StepByStepFragment.class.getName());
		}
	}

	/**
	 * Arrival info and map overlays are cleared before the roadbook replaces the step-by-step
	 * view.
	 */
	private void switchToRoadBookStep(final int selectedAction) {
		hideArrivalInfo();

		clearMapOverlays();

		final FragmentManager fm = mCoreInterface.getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		showRoadBook(ft, selectedAction);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Uses a boxed Integer, so null opens the roadbook with no preselected action, as
	 * prepareInterfaceDisplay does.
	 */
	private void showRoadBook(FragmentTransaction ft, @Nullable final Integer actionPosition) {
		mCoreInterface.setHeaderShadowVisibility(true, true);

		final Fragment existingFragment = getRoadBookFragment();
		if (existingFragment == null || !existingFragment.isVisible()) {
			final RoadBookFragment roadBookFragment;
			if (actionPosition != null) {
				roadBookFragment = RoadBookFragment.newInstance(dataManager.getItineraryDataHolder(), actionPosition);
			} else {
				roadBookFragment = RoadBookFragment.newInstance(dataManager.getItineraryDataHolder());
			}
			ft.setCustomAnimations(R.anim.cui_enter_from_bottom, R.anim.cui_exit_slide_down).replace(R.id.core_content_container, roadBookFragment,
					RoadBookFragment.class.getName());
		}
	}

	/**
	 * There are three padding cases: fullscreen without keepPosition gets no padding, a missing
	 * fragment pads only by the header shadow, and otherwise the step-by-step view is added.
	 * Marker taps are rebound only when this is not the first update and the fragment is visible.
	 */
	private void updateStepByStepMap(boolean initialUpdate, boolean keepPosition) {
		MapFragment mapFragment = mCoreInterface.getMapFragment();
		if (mapFragment != null) {
			StepByStepFragment stepByStepFragment = getStepByStepFragment();
			if (isInFullScreen && !keepPosition) {
				mapFragment.setMapPadding(null, null, true);
			}else if (stepByStepFragment == null) {
				mapFragment.setMapPadding(isInFullScreen ? null : mCoreInterface.getHeaderShadow(), null, true);
			} else {
				mapFragment.setMapPadding(isInFullScreen ? null : mCoreInterface.getHeaderShadow(), isInFullScreen ? null : stepByStepFragment.getView(), true);
				if (!initialUpdate && stepByStepFragment.isVisible()) {
					bindRouteMarkerTap(stepByStepFragment);
					stepByStepFragment.performMapSetting();
				}
			}
			// Map buttons always show in step-by-step mode, while the logo and options show only
			// in fullscreen.
			mapFragment.displayMapButtons(true);
			mapFragment.displayMapLogo(isInFullScreen);
			mapFragment.showMapOptions(isInFullScreen);

			MapDisplayUtils.displayFullMap(mapFragment);
		}
	}

	private void updateRoadBookMap(boolean keepPosition) {
		MapFragment mapFragment = mCoreInterface.getMapFragment();
		// Before any branch runs, the insets are recomputed on each call from the marker sizes
		// stored in prepareInterfaceDisplay and the current itinerary.
		RoadBookFragment roadBookFragment = getRoadBookFragment();

		// force computing route map view insets
		MapItineraryUtil.initRouteMapViewInsets(mapPaddingInsets, arrivalMarkerHeight, departureMarkerOffset, dataManager.getItineraryDataHolder());
		if (mapFragment != null) {
			// Fullscreen without keepPosition uses fullscreen padding plus the marker insets and
			// the full map style.
			if (isInFullScreen && !keepPosition) {
				mapFragment.setMapFullScreenPaddingWithAddInsets(true, mapPaddingInsets);
				MapDisplayUtils.displayFullMap(mapFragment);
			} else {

				// A visible roadbook gets an interactive reduced map sized by ReducedMapsHelper.
				// Without one, the map is padded only by the header shadow and disabled.
				if (roadBookFragment != null && roadBookFragment.isVisible()) {
					final View contentContainer = mCoreInterface.getContentContainer();
					final int reducedSize = ReducedMapsHelper.getReducedMapSize(contentContainer.getContext());
					mapFragment.setMapPadding(((View) contentContainer.getParent()), mCoreInterface.getHeaderShadow(), reducedSize, mapPaddingInsets);
					roadBookFragment.adjustMapAndFooter();
					mapFragment.enableMap(true);
				} else {
					mapFragment.setMapPadding(mCoreInterface.getHeaderShadow(), null, true);
					mapFragment.enableMap(false);
				}

				MapDisplayUtils.displayReducedMap(mapFragment, false);
			}

			// The route is redrawn in every branch. Unlike step-by-step, map buttons here show
			// only in fullscreen.
			refreshRouteOnMap();
			mapFragment.displayMapButtons(isInFullScreen);
			mapFragment.displayMapLogo(isInFullScreen);
			mapFragment.showMapOptions(isInFullScreen);
		}
	}

	/**
	 * Updates the map style depending whether we are on full screen or not.
	 */
	private void applyMapState(final boolean fullScreen, final boolean initialUpdate, final boolean keepPosition) {
		// The pending flag is set only on a change from normal to fullscreen and is cleared in
		// notifyFullScreenComplete. The field is updated before dispatch so that both update
		// methods read the new state. For example, a call with true while not in fullscreen sets
		// pending, stores true, then runs one of the two updates.
		if (fullScreen && !isInFullScreen) {
			fullScreenPending = true;
		}

		this.isInFullScreen = fullScreen;

		if (dataManager.getStepByStep()) {
			updateStepByStepMap(initialUpdate, keepPosition);
		} else { // For ROAD_BOOK map settings
			updateRoadBookMap(keepPosition);
		}
	}
}
