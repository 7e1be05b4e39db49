/*
 * Creates and updates one map marker for a location, choosing an address icon, a branded image or
 * a rubric icon. The constructor prepares a marker builder with the coordinates, the location as
 * tag, an icon name and a default-POI flag. display and its variants either set a local bitmap at
 * once or ask PoiMarkerHelper to load one; that helper gets this object as its callback, so loaded
 * bitmaps come back through the three Callback methods. Each bitmap path ends in setMarkerIcon or
 * setMarkerIcons, which update the existing marker or add a new one from the builder. destroy
 * removes the marker and drops every reference, so the helper is not meant to be used afterwards.
 */
package com.calvevel.app.map.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.util.PoiMarkerHelper;
import com.calvevel.app.util.TypeMarker;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.MapController;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.utils.MarkerBitmapUtils;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

public class PlaceMarkerHelper implements PoiMarkerHelper.Callback {

    /**
     * Icon name prefixes; the constructor appends the rubric id, so an address with rubric id "r1"
     * gets the icon name "addressr1".
     */
    public static final String SIMPLE_POI_ICON_KEY = "simplepoi";
    public static final String ADDRESS_ICON_KEY = "address";
    /**
     * The same value, -1, backs the three aliases below, so every icon set here uses one z-order.
     */
    public static final int NO_Z_ORDER = -1;
    public static final int NO_LABEL_Z_ORDER = NO_Z_ORDER;
    public static final int NO_POI_Z_ORDER = NO_Z_ORDER;
    public static final int NO_ICON_Z_ORDER = NO_Z_ORDER;

    /**
     * Null until an icon is set while a map controller is present, and null again after
     * removeMarker.
     */
    @Nullable
    public CalvevelMarker marker;
    /**
     * Without a controller, icons only collect in the builder and no marker is added to the map.
     */
    @Nullable
    public MapController mapController;
    public PoiMarkerHelper poiMarkerHelper;
    /**
     * Raised by displaySelectedMode and cleared by stopDisplayingSelectedMode;
     * isSelectedModeDisplaying also needs it.
     */
    public boolean selectedMode;
    public Context context;
    public CalvevelLocation location;
    /**
     * Holds the marker settings from the constructor; setMarkerIcon and setMarkerIcons add icons
     * to it and use it to create the marker when none exists.
     */
    public CalvevelMarker.Builder markerBuilder;

    public PlaceMarkerHelper(Context context,
                             MapController mapController,
                             CalvevelLocation location,
                             @Nullable CalvevelMarker.OnTapListener tapListener,
                             boolean avoidLoadPoiSnapIn) {
        // Uses the search coordinates for a location found by coordinates, and the location's own
        // coordinate otherwise; the tap listener is set after delegating because the builder only
        // exists once the other constructor has run.
        this(context, mapController, location,
                location.isFromLocationByCoordinates() ? location.getSearchCoordinates() : location.getCoordinate(),
                avoidLoadPoiSnapIn);
        markerBuilder.tapListener(tapListener);
    }

    public PlaceMarkerHelper(Context context,
                             @Nullable MapController mapController,
                             CalvevelLocation location,
                             LatLng coords,
                             boolean avoidLoadPoiSnapIn) {
        this.context = context;
        this.location = location;

        // Branded locations get no rubric suffix; others use the rubric id when it is non-empty
        // and the rubric parent otherwise, and a null parent leaves the suffix empty.
        String rubricId = (!location.isBranded()) ? (location.getRubricId() != null && !location.getRubricId().isEmpty()) ?
                location.getRubricId() : location.getRubricParent() : null;

        // The location is the marker tag; the default-POI flag is true only for simple POIs that
        // are not addresses.
        markerBuilder = CalvevelMarker.newBuilder(coords)
                .tag(location)
                .iconName(getIconName(avoidLoadPoiSnapIn) + (rubricId == null ? "" : rubricId))
                .isDefaultPoi(!location.isAddress() && location.isSimplePOI(avoidLoadPoiSnapIn));
        // PoiMarkerHelper gets this object as its callback, so it must be created before any
        // display call.
        poiMarkerHelper = new PoiMarkerHelper(this);
        this.mapController = mapController;
    }

    /**
     * Checks in a fixed order, so an address that is also a simple POI still gets the address key.
     */
    private String getIconName(boolean avoidLoadPoiSnapIn) {
        if (location.isAddress()) {
            return ADDRESS_ICON_KEY;
        } else if (location.isSimplePOI(avoidLoadPoiSnapIn)) {
            return SIMPLE_POI_ICON_KEY;
        } else if (location.isBranded()) {
            return location.getMarkerUrl();
        } else {
            return TextUtils.isEmpty(location.getRubricId()) ?
                    location.getRubricParent() : location.getRubricId();
        }
    }

    /**
     * Updates a live marker in place; with no marker yet, the icon, anchor and z-order go into the
     * builder instead.
     */
    private void setMarkerIcon(Bitmap bitmap, int zOrder, @CalvevelMarker.ICON_ANCHOR String anchor) {
        if (hasMapController() && marker != null) {
            marker.updateIcon(mapController, bitmap);
            marker.updateAnchor(anchor);
            marker.setZOrder(zOrder);
        } else {
            markerBuilder.icon(new Bitmap[]{bitmap})
                    .anchors(anchor)
                    .zOrder(zOrder);
            // With no controller the builder keeps the icon, so a later call with a controller set
            // can create the marker.
            if(mapController != null) {
                marker = mapController.addMarker(markerBuilder);
            }
        }
    }

    /**
     * Two-bitmap version used for rubric and branded markers, with one anchor per bitmap.
     */
    private void setMarkerIcons(Bitmap[] bitmaps, int zOrder,
                                @CalvevelMarker.ICON_ANCHOR String anchor,
                                @CalvevelMarker.ICON_ANCHOR String secondAnchor) {
        if (hasMapController() && marker != null) {
            marker.updateAnchor(anchor, secondAnchor);
            marker.updateIcon(mapController, bitmaps);
            marker.setZOrder(zOrder);
        } else {
            markerBuilder.icon(bitmaps)
                    .anchors(anchor, secondAnchor)
                    .zOrder(zOrder);
            if(mapController != null) {
                marker = mapController.addMarker(markerBuilder);
                // The symbol layer is refreshed only when a new marker is added, not when an
                // existing one is updated.
                mapController.refreshMarkerSymbolLayer();
            }
        }
    }

    public void destroy() {
        // Runs before mapController is cleared, because removeMarker needs the controller to take
        // the marker off the map.
        removeMarker();
        context = null;
        mapController = null;
        poiMarkerHelper = null;
        location = null;
        markerBuilder = null;
    }

    /**
     * Address and rubric icons are chosen without a URL; a branded location with a non-empty
     * marker URL loads it asynchronously and otherwise falls back to its rubric icon.
     */
    public void display() {
        if (location.isAddress()) {
            showAddressMarker();
        } else if (location.isBranded()) {
            String iconURL = location.getMarkerUrl();
            if (iconURL != null && !iconURL.isEmpty()) {
                poiMarkerHelper.loadBrandedMarker(context, iconURL, location.getRoundMarkerUrl());
            } else {
                showRubricMarker();
            }
        } else {
            showRubricMarker();
        }
    }

    /**
     * Shows the address icon for any location type.
     */
    public void displayPersistentMarker() {
        showAddressMarker();
    }

    /**
     * display the default marker if needed
     */
    public void displayDefaultMarkerIfNeeded() {
        if (location.isPoi() && !location.isPremium() && !location.isBranded()) {
            showDefaultMarker();
        }
    }

    /**
     * display the rubric marker if needed. Only POIs that are neither premium nor branded are displayed by rubric
     */
    public void displayRubricMarkerIfNeeded() {
        if (location.isPoi() && !location.isBranded() && !location.isPremium()) {
            showRubricMarker();
        }
    }

    public CalvevelLocation getLocation() {
        return location;
    }

    @Nullable
    public CalvevelMarker getCalvevelMarker() {
        return marker;
    }

    public void setLocation(CalvevelLocation location) {
        this.location = location;
    }

    /**
     * The flag is raised even when no marker exists yet, and the method then returns false.
     */
    public boolean displaySelectedMode() {
        selectedMode = true;
        return selectMarker();
    }

    private boolean selectMarker() {
        if (marker != null && selectedMode) {
            marker.setSelected(true);
            displayRubricMarkerIfNeeded();
            mapController.selectMarker(marker);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when selected mode was on; the flag is cleared even if there is no marker.
     */
    public boolean stopDisplayingSelectedMode() {
        if (selectedMode) {
            if (marker != null) {
                marker.setSelected(false);
                displayRubricMarkerIfNeeded();
            }
            selectedMode = false;
            return true;
        }
        return false;
    }

    /**
     * The marker is detached from the map, the pending loader is closed and the marker is
     * destroyed before the field is cleared.
     */
    private void removeMarker() {
        if (marker != null) {
            if (mapController != null) {
                mapController.removeMarker(marker);
            }
            poiMarkerHelper.closeMarker();
            marker.destroy();
            marker = null;
        }
    }

    /**
     * True only with a marker, its selected state showing and the selected-mode flag set.
     */
    public boolean isSelectedModeDisplaying() {
        return marker != null && marker.isSelectedShowing() && selectedMode;
    }

    /**
     * Asynchronous; the result arrives through onRubricMarkerLoaded or onMarkerLoadingFailed.
     */
    private void showRubricMarker() {
        poiMarkerHelper.loadRubricMarker(
                context,
                location.getRubricId(),
                location.getRubricParent(),
                TypeMarker.Companion.from(location));
    }

    private void showDefaultMarker() {
        // The padding dimension is truncated to whole pixels.
        int padding = (int) context.getResources().getDimension(R.dimen.map_marker_round_padding);
        Bitmap icon = MarkerBitmapUtils.getBitmap(context, R.drawable.map_marker_default, padding);
        setMarkerIcon(icon, NO_POI_Z_ORDER, "center");
    }

    private void showAddressMarker() {
        Bitmap addressIcon = MarkerBitmapUtils.getBitmap(context, R.drawable.map_marker_address);
        setMarkerIcon(addressIcon, NO_LABEL_Z_ORDER, "bottom");
    }

    private boolean hasMapController() {
        return mapController != null;
    }

    @Override
    public void onMarkerLoadingFailed() {
        // Results that arrive after destroy, or with no controller, are dropped; a failed load
        // falls back to the rubric icon.
        if (!hasMapController()) {
            return;
        }
        showRubricMarker();
    }

    @Override
    public void onRubricMarkerLoaded(@NonNull Bitmap[] bitmaps) {
        if (!hasMapController()) {
            return;
        }
        // The first rubric bitmap gets the centre anchor and the second gets the bottom anchor.
        setMarkerIcons(bitmaps, NO_ICON_Z_ORDER, "center", "bottom");
    }

    @Override
    public void onBrandedMarkerLoaded(@NonNull Bitmap markerImage, @Nullable Bitmap markerBackgroundImage) {
        if (!hasMapController()) {
            return;
        }
        // Without a background image, the rubric icon is loaded instead.
        if (markerBackgroundImage == null) {
            showRubricMarker();
        } else if (hasMapController()) {
            // The background goes first in the array and the marker image second, with the anchors
            // passed in the same order.
            setMarkerIcons(new Bitmap[]{markerBackgroundImage, markerImage}, NO_ICON_Z_ORDER, "center", "bottom");
        } else {
            return;
        }
    }
}
