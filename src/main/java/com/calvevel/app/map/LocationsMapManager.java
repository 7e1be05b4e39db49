/*
 * Gives one entry point for drawing on a MapFragment by splitting work between two helpers built
 * from the same controller and root view. LocationsMarkerManager handles search markers, selection
 * and popups, and RouteLayer handles routes and itinerary endpoints. Most methods forward a single
 * call. A few add logic: choosing which coordinate to center on, taking only the first of several
 * locations, or deferring work with a Handler post.
 */
package com.calvevel.app.map;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.common.search.SearchEasterEgg;
import com.calvevel.app.map.layer.RouteLayer;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.app.util.CalvevelJokeUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.CancelableCallback;
import com.calvevel.map.MapController;
import com.calvevel.map.MapPosition;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.map.CalvevelPolyline;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Display locations on the map
 */

public final class LocationsMapManager {
    @NonNull
    public final LocationsMarkerManager markerManager;
    @NonNull
    public final RouteLayer routeLayer;

    /**
     * Instantiate a new location manager with its dependencies
     */
    public LocationsMapManager(MapFragment fragment) {
        MapController controller = fragment.getMapController();
        View rootView = fragment.getView();
        this.markerManager = new LocationsMarkerManager(rootView, controller);
        this.routeLayer = new RouteLayer(rootView, controller);
    }

    public void setLocations(List<CalvevelLocation> locations) {
        markerManager.setLocations(locations);
    }

    public void addAlternativeRoute(CalvevelMultiPathRoute route, boolean isTransitRoute) {
        routeLayer.addAlternativeRoute(route, isTransitRoute);
    }

    public void addEasterEggJokeMarker(SearchEasterEgg result) {
        // A Handler made with no arguments posts to the calling thread's looper, so the markers
        // are added after the current message finishes, not during this call.
        new Handler().post(() -> CalvevelJokeUtil.addEasterEggMarkers(markerManager, result));

    }

    public void addItineraryDataIfNotExist(CalvevelLocation departure, @Nullable CalvevelLocation step, CalvevelLocation arrival) {
        routeLayer.addLocationsIfNotExist(departure, step, arrival);
    }

    public void addJokeMarkers(Context context) {
        CalvevelJokeUtil.addJokeMarkers(context, markerManager);
    }

    public void center(GeoBounds locationBoundingBox, boolean isMapLoaded) {
        markerManager.center(locationBoundingBox, isMapLoaded);
    }

    public void centerWithZoom(LatLng location, double zoom) {
        markerManager.center(location, zoom, true);
    }

    public void clearMarkers() {
        markerManager.clear();
    }

    public void clearPolyline() {
        routeLayer.clearPolylineAndLocationMarkers();
    }

    public void clearPublicTransportMarkers() {
        routeLayer.clearPublicTransportMarkers();
    }

    public void clearRoute() {
        routeLayer.clearRoute();
    }

    public void closePopup() {
        markerManager.hidePopup();
    }

    public void deselectLocation() {
        markerManager.clearSelection();
    }

    public void displayAddressPopupError(LatLng latLng) {
        markerManager.showCoordinate(latLng);
    }

    /**
     * For locations found by a coordinate lookup, the camera centers on the searched point instead
     * of the resolved coordinate. The camera moves before the single marker replaces the others.
     */
    public void displayAndCenterLocation(MapPosition.Builder mapPositionBuilder, CalvevelLocation location, double minZoom, boolean isPoi) {
        final LatLng centralCoordinates;
        if (location.isFromLocationByCoordinates()) {
            centralCoordinates = location.getSearchCoordinates();
        } else {
            centralCoordinates = location.getCoordinate();
        }
        markerManager.moveCamera(mapPositionBuilder, centralCoordinates, minZoom, isPoi);
        markerManager.showSingleLocation(location);
    }

    public void displayPendingAddressPopup(LatLng pair) {
        markerManager.replaceWithCoordinate(pair);
    }

    public void displayQueriedAddressPopup(@NonNull CalvevelLocation location) {
        markerManager.showLocationOnMap(location);
    }

    public void displayRubricMarkerIfNeeded(CalvevelLocation location) {
        markerManager.showRubricMarkerIfNeeded(location);
    }

    public void displayTouchedAddressPopup(@NonNull AddressLocationHolder location) {
        markerManager.showAddressLocation(location);
    }

    public void displayWholeRoute(boolean activeRoute, boolean dynamicRoute, boolean clearLocations, CancelableCallback callback) {
        routeLayer.displayWholeRoute(activeRoute, dynamicRoute, clearLocations, callback);
    }

    @NonNull
    public RouteLayer getRouteLayer() {
        return routeLayer;
    }

    public boolean hasDisplayedRoute() {
        return routeLayer.hasDisplayedRoute();
    }

    public boolean hasPopup(){
        return markerManager.isReady();
    }

    public void initializeItineraryData(@NonNull CalvevelLocation departure, @Nullable CalvevelLocation step, @NonNull CalvevelLocation arrival, boolean useLocations, boolean isMapLayer) {
        // The fifth argument of initializeLocations is always true from this method; the other
        // flags pass through unchanged.
        routeLayer.initializeLocations(departure, step, arrival, useLocations, true, isMapLayer);
    }

    public boolean selectMarker(CalvevelLocation locationToDisplay) {
        return markerManager.focusLocation(locationToDisplay);
    }

    public void selectPersistentAddress(AddressLocationHolder location) {
        markerManager.showAddressPopup(location);
    }

    public boolean selectRoute(CalvevelMultiPathRouteHolder route) {
        // The route is matched by its route-type string, not by the route object, so the layer's
        // own lookup decides the result.
        String routeType = route.getCalvevelMultiPathRoute().getRouteType();
        return routeLayer.selectRoute(routeType);
    }

    public boolean setRoute(CalvevelMultiPathRoute route, boolean isRouteCompacted, boolean isMapLoaded) {
        return routeLayer.setRoute(route, isRouteCompacted, isMapLoaded);
    }

    public void setRouteMarkerTapListener(RouteLayer.OnRouteMarkerTapListener routeMarkerTapListener) {
        routeLayer.setOnRouteMarkerTapListener(routeMarkerTapListener);
    }

    /**
     * Both helpers get the same listener, so taps on location markers and on route markers arrive
     * in one place.
     */
    public void setTapListener(CalvevelMarker.OnTapListener tapListener) {
        markerManager.setTapListener(tapListener);
        routeLayer.setTapListener(tapListener);
    }

    public void showSelectedLocation(CalvevelLocation location) {
        markerManager.selectLocation(location);
    }

    public void showAddressHolder(AddressLocationHolder addressLocationHolder) {
        markerManager.showAddressMarker(addressLocationHolder);
    }

    public void addItineraryDataIfNotExist(LatLng origin, @Nullable LatLng intermediate, LatLng destination) {
        routeLayer.addLocationsIfNotExist(origin, intermediate, destination);
    }

    public void center(MapPosition.Builder currentPositionBuilder, GeoBounds geoBoundingBox, boolean isMapLoaded) {
        markerManager.center(currentPositionBuilder, geoBoundingBox, isMapLoaded);
    }

    /**
     * An empty list does nothing; otherwise only the first location gets a popup, and the rest are
     * ignored.
     */
    public void displayQueriedAddressPopup(ArrayList<CalvevelLocation> locations) {
        if (!locations.isEmpty()) {
            displayQueriedAddressPopup(locations.get(0));
        }
    }

    public void setRoute(CalvevelPolyline calvevelPolyline, Object key) {
        routeLayer.setRoute(calvevelPolyline, key);
    }

    /**
     * The marker is shown at once, but centering on its bounding box is posted and runs after the
     * current message, with the builder and flag captured as they were at this call.
     */
    public void displayAndCenterLocation(MapPosition.Builder currentPositionBuilder, CalvevelLocation newLocation, boolean isMapLoaded) {
        markerManager.showSingleLocation(newLocation);
        new Handler().post(()->{
            center(currentPositionBuilder, newLocation.getBoundingBox(), isMapLoaded);
        });
    }
}
