package com.calvevel.app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.search.SearchEasterEgg;
import com.calvevel.app.map.layer.PlaceMarkerHelper;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.MapController;
import com.calvevel.map.MapPosition;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.utils.Logger;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the display logic of calvevel markers.
 */
public class LocationsMarkerManager {

    /**
     * View on which this location manager is being displayed.
     */
    public final View mapView;

    /**
     * Associated map controller.
     */
    public final MapController mapController;

    /**
     * Place markers shown for the current location list. Each helper is destroyed before it leaves
     * this list.
     */
    public final List<PlaceMarkerHelper> helpers = new ArrayList<>();
    public final Context context;
    /**
     * Created on first use and then reused for every popup. hidePopup resets it but never sets it
     * back to null.
     */
    public PopupView popupLoader = null;

    public CalvevelMarker.OnTapListener tapListener;

    public LocationsMarkerManager(final View mapView, final MapController mapController) {
        context = mapView.getContext();
        this.mapView = mapView;
        this.mapController = mapController;
    }


    /**
     * Non-null only while a popup is on the map. Its tag is a PopupLocationHolder, or null when
     * the loader had no content.
     */
    public CalvevelMarker popupMarker;

    /**
     * Currently selected marker.
     */
    public PlaceMarkerHelper selectedHelper;

    /**
     * Currently persistent marker.
     */
    public PlaceMarkerHelper persistentHelper;

    /**
     * Joke markers displayed by this manager.
     */
    public List<AnimatedMarker> jokeMarkers;

    /**
     * Null when there is no popup, or when the popup was built without content, since the tag is
     * then null.
     */
    private CalvevelLocation getPopupLocation() {
        if (popupMarker != null) {
            final Object object = popupMarker.getTag();

            if (object instanceof PopupLocationHolder) {
                return ((PopupLocationHolder) object).mLocation;
            }
        }

        return null;
    }

    private void showLocation(final CalvevelLocation location) {
        showPopupWithLoader(location, null, 0.0);
    }

    /**
     * Only one easter egg is kept: any earlier joke markers are stopped and dropped before this
     * one is added.
     */
    public void addEasterEggMarker(final SearchEasterEgg searchEasterEgg) {
        if (jokeMarkers == null) {
            jokeMarkers = new ArrayList<>();
        }
        else {
            clearJokeMarkers();
        }

        final AnimatedMarker jokeMarker = new AnimatedMarker(mapController, R.drawable.mapbox_marker_icon_default);
        jokeMarker
                .addInfoMarker(searchEasterEgg.getLocation(), searchEasterEgg.getDrawable(), searchEasterEgg.getTitle(), searchEasterEgg.getDescription());
        jokeMarkers.add(jokeMarker);
        mapController.refreshMarkerSymbolLayer();
    }

    /**
     * Unlike the easter egg, earlier joke markers are kept, so several can run at once. mapView
     * must be a ViewGroup and route must hold at least one point.
     */
    public void addJokeMarker(final LatLng... route) {
        if (jokeMarkers == null) {
            jokeMarkers = new ArrayList<>();
        }

        final AnimatedMarker jokeMarker = new AnimatedMarker(mapController);

        jokeMarker.addTapAnimatedMarker((ViewGroup) mapView, route);
        jokeMarkers.add(jokeMarker);
    }

    public void center(final GeoBounds geoBounds, final boolean animate) {
        final double zoom = mapController.getZoomFromBoundingBox(geoBounds);

        center(geoBounds.getCenter(), zoom, animate);
    }

    public void clear() {
        hidePopup();

        //Clear Existing Markers.
        boolean removed = clearPersistentHelper() | clearSelection() | !helpers.isEmpty();

        for (final PlaceMarkerHelper helper : helpers) {
            helper.destroy();
        }

        helpers.clear();

        // The symbol layer is refreshed only when something was actually removed.
        if (removed) {
            mapController.refreshMarkerSymbolLayer();
        }
    }

    /**
     * stop() only sets a flag. A moving marker is removed when its current step ends, not here.
     */
    public void clearJokeMarkers() {
        if (!CollectionUtil.isEmpty(jokeMarkers)) {
            for (final AnimatedMarker jokeMarker : jokeMarkers) {
                jokeMarker.stop();
            }

            jokeMarkers.clear();
        }
    }

    /**
     * Try to focus the specified {@code location}.
     *
     * @param location location to be focused
     *
     * @return true if the location has been found and focused, false otherwise
     */
    public boolean focusLocation(final CalvevelLocation location) {
        // Only locations that already have a helper are shown. Matching uses equals, not identity.
        if (location != null) {
            for (final PlaceMarkerHelper helper : helpers) {
                if (location.equals(helper.getLocation())) {
                    showLocation(location);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Display the default marker of the specified {@code location} if needed.
     *
     * @param location location whose marker is updated.
     */
    public void displayDefaultMarkerIfNeeded(final CalvevelLocation location) {
        if (location != null) {
            for (PlaceMarkerHelper helper : helpers) {
                if (location.equals(helper.getLocation())) {
                    helper.displayDefaultMarkerIfNeeded();
                }
            }
        }
    }

    /**
     * Synchronize helpers, removing unknown ones.
     *
     * @param locations List of locations to synchronize with.
     */
    private void syncHelpers(final List<CalvevelLocation> locations) {
        // Read before the loop, so the popup can be hidden if its location's helper is removed.
        final CalvevelLocation popupLocation = getPopupLocation();

        // i advances only when a helper is kept, because remove(i) shifts the next helper into
        // slot i.
        for (int i = 0; i < helpers.size(); ) {
            final PlaceMarkerHelper helper = helpers.get(i);
            final CalvevelLocation helperLocation = helper.getLocation();
            final int locationPos = locations.indexOf(helperLocation);

            //Remove this location helper, it is not referenced anymore.
            if (locationPos == -1) {
                helper.destroy();
                helpers.remove(i);

                if (helperLocation.equals(popupLocation)) {
                    hidePopup();
                }

                continue;
            }

            //Update the location data.
            final CalvevelMarker marker = helper.getCalvevelMarker();

            // The helper and its marker tag take the list's instance, so an equal location brings
            // its latest data.
            final CalvevelLocation newLocation = locations.get(locationPos);
            helper.setLocation(newLocation);

            if (marker != null) {
                marker.setTag(newLocation);
            }

            ++i;
        }
    }

    public void showAddressPopup(final AddressLocationHolder addressLocationHolder) {
        showPopupWithLoader(addressLocationHolder.getLocation(), addressLocationHolder.getPosition(), addressLocationHolder.getZoom());
    }

    /**
     * Display the specified list of Locations, removing the helpers of locations no longer listed.
     *
     * @param locations to display.
     */
    public void setLocations(final List<CalvevelLocation> locations) {
        // After syncing, helpers hold only listed locations. An empty list therefore removes every
        // helper and adds none.
        syncHelpers(locations);

        // With a single location, a helper is added only when none survived the sync. An existing
        // helper for it is reused.
        if (locations.size() == 1) {
            final CalvevelLocation location = locations.get(0);

            //If there is no helpers yet, we want to add the calvevel location.
            if (helpers.isEmpty()) {
                addLocationHelper(location, false);
            }
        }
        else {
            // Quadratic scan: each location is compared with every helper through equals.
            for (int i = 0; i < locations.size(); ++i) {
                final CalvevelLocation location = locations.get(i);
                boolean found = false;

                //Check we do not already show it
                for (final PlaceMarkerHelper helper : helpers) {
                    if (location.equals(helper.getLocation())) {
                        found = true;
                        break;
                    }
                }

                //Location is not handled, add it.
                if (!found) {
                    addLocationHelper(location, false);
                }
            }
        }

        // Refreshed unconditionally, even when nothing changed.
        mapController.refreshMarkerSymbolLayer();
    }

    public void showRubricMarkerIfNeeded(final CalvevelLocation location) {
        if (location != null) {
            for (PlaceMarkerHelper helper : helpers) {
                if (location.equals(helper.getLocation())) {
                    helper.displayRubricMarkerIfNeeded();
                }
            }
        }
    }

    public void center(final MapPosition.Builder position, final GeoBounds geoBounds, final boolean animate) {
        final double zoom = mapController.getZoomFromBoundingBox(geoBounds);
        final LatLng center = geoBounds.getCenter();

        moveCamera(position, center, zoom, animate);
    }

    /**
     * Clear the persistent marker if any.
     *
     * @return true if there were a persistent marker, false otherwise
     */
    private boolean clearPersistentHelper() {
        if (persistentHelper != null) {
            persistentHelper.destroy();
            persistentHelper = null;
            return true;
        }

        return false;
    }

    /**
     * Find the specified {@code location} in the list of helpers and select it.
     *
     * @param location to search for and select.
     *
     * @return true if the location have been found and selected.
     */
    public boolean selectLocation(final CalvevelLocation location) {
        if (location != null) {
            for (final PlaceMarkerHelper helper : helpers) {
                if (location.equals(helper.getLocation())) {
                    return selectHelper(helper);
                }
            }
        }

        return false;
    }

    /**
     * Check if this manager is ready to display locations (map + popup loaded).
     *
     * @return true if this manager is ready to display locations.
     */
    public boolean isReady() {
        // True only once a popup marker has been added.
        return mapController != null && popupMarker != null;
    }

    private void showCoordinatePopup(@NonNull final LatLng coordinate) {
        loadCoordinate(coordinate, false);
    }

    private void showCoordinateMarker(@NonNull final LatLng coordinate) {
        loadCoordinate(coordinate, true);
    }

    public void showAddressMarker(final AddressLocationHolder addressLocationHolder) {
        final CalvevelLocation location = addressLocationHolder.getLocation();

        // A coordinate-based location with a position gets a popup. Any other address gets a
        // persistent marker.
        if (location.isFromLocationByCoordinates() && addressLocationHolder.getPosition() != null) {
            showPopupWithLoader(location, addressLocationHolder.getPosition(), addressLocationHolder.getZoom());
        }
        else {
            //Create a persistent marker.
            if (persistentHelper == null || !location.equals(persistentHelper.getLocation())) {
                clearPersistentHelper();

                persistentHelper = new PlaceMarkerHelper(context, mapController, location, markerTapListener, false);
                persistentHelper.displayPersistentMarker();
            }
        }
    }

    public void showAddressLocation(@NonNull final AddressLocationHolder addressLocationHolder) {
        showPopupWithLoader(addressLocationHolder.getLocation(), addressLocationHolder.getPosition(), addressLocationHolder.getZoom());
    }

    public void showLocationOnMap(@NonNull final CalvevelLocation location) {
        showLocation(location);
    }

    /**
     * popupLoader is non-null whenever popupMarker is, because a popup marker is only built after
     * the loader exists.
     */
    public void hidePopup() {
        if (mapController != null && popupMarker != null) {
            mapController.removeMarker(popupMarker);
            popupLoader.reset();

            popupMarker = null;
            mapController.refreshMarkerSymbolLayer();
        }
    }

    /**
     * Reserved location tap listener that will forward all taps to the default listener.
     */
    public final CalvevelMarker.OnTapListener markerTapListener = new CalvevelMarker.OnTapListener() {
        @Override
        public boolean onTap(@NonNull final CalvevelMarker calvevelMarker) {
            Logger.d();

            // Returns false, leaving the tap unconsumed, when no listener is set.
            return tapListener != null && tapListener.onTap(calvevelMarker);
        }
    };

    /**
     * Select the specified {@code helper}.
     *
     * @param helper to select.
     */
    private synchronized boolean selectHelper(@NonNull final PlaceMarkerHelper helper) {
        // A helper already in selected mode keeps the selection. Otherwise the previous selection
        // is cleared first, so at most one helper is selected.
        if (!helper.isSelectedModeDisplaying()) {
            clearSelection();

            selectedHelper = helper;
        }

        return helper.displaySelectedMode();
    }

    /**
     * Replace the currently displayed popup by popup content for the specified coordinate.
     *
     * @param coordinate coordinate to be displayed as a popup [NOT NULL]
     */
    public void replaceWithCoordinate(final LatLng coordinate) {
        hidePopup();

        showCoordinateMarker(coordinate);
    }

    /**
     * Show the popup, waiting until the view has been laid out if needed.
     */
    private void showPopupWhenLaidOut(final CalvevelLocation location, @NonNull final LatLng coordinate) {
        // A width of 0 means the view is not laid out yet. The popup waits for the first global
        // layout, and the listener removes itself so it fires once.
        final int measuredWidth = mapView.getMeasuredWidth();

        if (measuredWidth == 0) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    showPopup(location, coordinate);
                }
            });
        }
        else {
            showPopup(location, coordinate);
        }
    }

    /**
     * Unselect the currently selected helper.
     *
     * @return the result of stopping the selected mode, false if nothing was selected
     */
    public boolean clearSelection() {
        // Returns false when nothing was selected.
        boolean displaying = false;

        if (selectedHelper != null) {
            displaying = selectedHelper.stopDisplayingSelectedMode();
            selectedHelper = null;
        }

        return displaying;
    }

    /**
     * Create a new helper for the specified location.
     *
     * @param location   to add and display
     * @param persistent should this marker be displayed as persistent
     */
    private void addLocationHelper(final CalvevelLocation location, final boolean persistent) {
        final PlaceMarkerHelper placeMarkerHelper = new PlaceMarkerHelper(context, mapController, location, markerTapListener, persistent);

        // The helper is displayed before it is tracked. The caller refreshes the symbol layer.
        placeMarkerHelper.display();

        helpers.add(placeMarkerHelper);
    }

    public void showCoordinate(final LatLng coordinate) {
        if (coordinate != null) {
            showCoordinatePopup(coordinate);
        }
    }

    /**
     * A null coordinate falls back to the location's own coordinate. The popup is drawn once the
     * view is laid out, with the loader's current state, and again when the preview loads.
     */
    private void showPopupWithLoader(@NonNull final CalvevelLocation location, @Nullable final LatLng coordinate, final double zoom) {
        PopupView.PopupCallback callback;

        //Does nothing if there is already a popup loader for this location, it will handle it itself.
        if (popupLoader == null) {
            popupLoader = new PopupView(context);
        }
        else {
            // A request with the same location, coordinate and zoom is already handled by the
            // loader, so nothing restarts.
            if (popupLoader.isSameLocation(location, coordinate, zoom)) {
                return;
            }
        }

        final LatLng initialPosition = coordinate;
        callback = new PopupView.PopupCallback() {
            @Override
            public void onPreviewLoaded(final CalvevelLocation loadedLocation) {
                // A preview for a location the loader no longer shows is ignored, so stale results
                // never replace a newer popup.
                if (popupLoader != null && popupLoader.isCurrentLocation(loadedLocation)) {
                    showPopup(loadedLocation, initialPosition == null ? loadedLocation.getCoordinate() : initialPosition);
                }
            }

            @Override
            public void onPreviewFailed() {
            }
        };

        popupLoader.showLocationWithAddress(context, location,
                coordinate == null ? location.getCoordinate() : coordinate,
                zoom, callback);

        showPopupWhenLaidOut(location, coordinate == null ? location.getCoordinate() : coordinate);
    }

    private void showPopup(final CalvevelLocation location, @NonNull final LatLng coordinate) {
        // The marker icon is a bitmap snapshot of the loader view, so each content change needs a
        // fresh capture.
        updatePopupMarker(location, coordinate, popupLoader.captureBitmap(mapView), popupLoader.getTitle(), popupLoader.getSubtitle());
    }

    private void updatePopupMarker(final CalvevelLocation location, @NonNull final LatLng coordinate, final Bitmap icon, final String title, final String subtitle) {
        //In case it's a new Location, we want to update with a new point.

        final PopupLocationHolder tag;

        if (popupLoader.hasContent()) {
            tag = new PopupLocationHolder(location, title, subtitle);
        }
        else {
            tag = null;
        }

        if (popupMarker == null) {
            final CalvevelMarker.Builder builder = CalvevelMarker.newBuilder();
            builder.tapListener(markerTapListener);

            // Anchored at its centre, with z-order 99.
            builder.icon(new Bitmap[]{icon}).anchors("center").tag(tag).zOrder(99).position(coordinate);

            if (location != null) {
                // Requires the location to have an address.
                builder.title(location.getLabel() + ", " + location.getAddress().getLabel());
            }

            popupMarker = mapController.addMarker(builder);
        }
        else {
            // An existing popup marker is updated in place, not re-added.
            popupMarker.updateIcon(mapController, icon);
            popupMarker.updateAnchor("center");
            popupMarker.updatePosition(coordinate);
            popupMarker.setTag(tag);
        }

        mapController.refreshMarkerSymbolLayer();
    }

    /**
     * Coordinate popups have no location, so their tag holds a null location.
     */
    private void loadCoordinate(@NonNull final LatLng coordinate, final boolean animate) {
        if (popupLoader == null) {
            popupLoader = new PopupView(context);
        }

        popupLoader.showLoadingState(coordinate, animate);

        showPopupWhenLaidOut(null, coordinate);
    }

    public void setTapListener(final CalvevelMarker.OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void center(final LatLng latLng, final double zoom, final boolean animate) {
        mapController.center(latLng, zoom, animate);
    }

    public void moveCamera(final MapPosition.Builder position, final LatLng latLng, final double zoom, final boolean animate) {
        position.center(latLng).zoom(zoom);

        if (animate) {
            mapController.easeTo(position);
        }
        else {
            mapController.moveTo(position);
        }
    }

    public void showSingleLocation(final CalvevelLocation location) {
        // Matching here uses identity (== and !=), unlike the equals checks elsewhere. An equal
        // but distinct instance makes the helpers rebuild.
        if (helpers.size() == 1 && helpers.get(0).getLocation() == location) {
            selectLocation(location);
        }
        else {
            //There may be other locations already displayed, destroy them.
            for (int i = 0; i < helpers.size(); ) {
                final PlaceMarkerHelper helper = helpers.get(i);

                if (helper.getLocation() != location) {
                    helper.destroy();
                    helpers.remove(i);
                }
                else {
                    ++i;
                }
            }

            clearPersistentHelper();

            if (helpers.isEmpty()) {
                // Added as persistent only when no helper for this same instance survived.
                addLocationHelper(location, true);
            }

            mapController.refreshMarkerSymbolLayer();

            selectLocation(location);
        }
    }
}
