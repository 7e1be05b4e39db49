package com.calvevel.map;

import android.graphics.PointF;
import android.location.Location;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;

import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.model.ActiveBackgroundPOI;
import com.calvevel.map.model.BackgroundPOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface that defines the Map methods.
 *
 */
public interface MapController {
    /********************* Center & Zoom ***********************/
    LatLng getCenter();

    /**
     * Zoom is a double, so fractional levels are possible; center, zoom, moveTo and
     * setMaxTilt-free overloads below all take this same scale.
     */
    double getZoom();

    /**
     * Returns the zoom level to set for the given bounding box.
     *
     * @param bBox the bounding box to display
     * @return the zoom level
     */
    double getZoomFromBoundingBox(GeoBounds bBox);

    /**
     * Returns the zoom level to set for the given bounding box.
     *
     * @param bBox    the bounding box to display
     * @param padding the padding to apply
     * @return the zoom level
     */
    double getZoomFromBoundingBox(GeoBounds bBox, int padding);

    /**
     * Returns the zoom level to set for the given bounding box.
     *
     * @param bBox    the bounding box to display
     * @param padding the padding to apply to the bounding box (LTRB)
     * @return the zoom level
     */
    double getZoomFromBoundingBox(GeoBounds bBox, int[] padding);

    /**
     * The center overloads differ only in which of zoom, animate and callback are given; the
     * callback is typed CancelableCallback rather than a plain Runnable.
     */
    void center(LatLng geoCoordinates);

    void center(LatLng geoCoordinates, double zoom);

    void center(LatLng geoCoordinates, boolean animate);

    void center(LatLng geoCoordinates, boolean animate, CancelableCallback callback);

    void center(LatLng geoCoordinates, double zoom, boolean animate);

    void center(LatLng geoCoordinates, double zoom, boolean animate, CancelableCallback callback);

    void tilt(double tilt);

    double getTilt();

    /**
     * Caps the value that tilt(double) and the tilt argument of moveTo can reach, using the same
     * double scale as getTilt.
     */
    void setMaxTilt(double tilt);

    void zoom(double zoom);

    void zoom(double zoom, boolean animate);

    void zoom(double zoom, boolean animate, CancelableCallback callback);

    void zoomIn();

    void zoomIn(boolean animate);

    void zoomOut();

    void zoomOut(boolean animate);

    /**
     * Unlike enableBearing, this carries no location permission annotation.
     */
    void enableLocationMarkerBearing();

    void enableLocationMarkerBearing(boolean animate);

    /**
     * Sets the focus view pivot to a desired custom screen coordinates.
     */
    void setCameraPivot(PointF focusPoint);

    /**
     * Remove a custom camera pivot.
     * This resets the focus view pivot back to the map view center.
     */
    void resetCameraPivot();

    /**
     * Allows enable to direct Compass or the GPS sensor to turn the camera bearing. Needs
     * {@link #centerMyLocation()} to be called before.
     */
    @RequiresPermission(anyOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    void enableBearing();

    /**
     * Allows enable to direct Compass or the GPS sensor to turn the camera bearing. Needs
     * {@link #centerMyLocation()} to be called before.
     *
     * @param animate to display the UI
     */
    @RequiresPermission(anyOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    void enableBearing(boolean animate);

    /**
     * Same permission rule as enableBearing: coarse or fine location must be granted, and per
     * enableBearing's doc, centerMyLocation should have run first.
     */
    @RequiresPermission(anyOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    boolean toggleBearing(boolean animate);

    /**
     * No permission annotation here, unlike toggleBearing.
     */
    boolean toggleLocationMarkerBearing(boolean animate);

    void updateLocationEngine();

    double getBearing();

    /**
     * Inform of the enabled or disabled state of bearing with Compass or GPS features.
     */
    boolean isBearing();

    /**
     * Inform of the enabled or disabled state of bearing with Compass.
     */
    boolean isBearingWithCompassMode();

    /**
     * Inform of the enabled or disabled state of bearing with GPS.
     */
    boolean isBearingWithGPSMode();

    void disableLocationMarkerBearing();

    /**
     * Carries no permission annotation, so lint does not require location permission to switch
     * bearing off.
     */
    void disableBearing();

    /**
     * May be null, so callers must check before reading the bounds.
     */
    @Nullable
    GeoBounds getBoundingBox();

    /**
     * The four ints follow the left, top, right, bottom order used by setPadding and the int[]
     * padding arrays; the result may still be null.
     */
    @Nullable
    GeoBounds getBoundingBox(int left, int top, int right, int bottom);

    /**
     * Nullable like getBoundingBox, so a null check is required here too.
     */
    @Nullable
    GeoBounds getVisibleBoundingBox();

    /**
     * Unlike the GeoBounds overloads, this takes the box as a LatLng array.
     */
    void setBoundingBox(LatLng[] bbox, int duration, boolean animate);

    void setBoundingBox(GeoBounds bbox);

    void setBoundingBox(GeoBounds bbox, boolean animate);

    void setBoundingBox(GeoBounds geoBounds, int duration, boolean animate);

    void setBoundingBox(GeoBounds geoBounds, int duration, boolean animate, CancelableCallback callback);

    /**
     * moveTo, animateTo and easeTo all accept a MapPosition.Builder, and each has a variant taking
     * a nullable callback.
     */
    void moveTo(MapPosition.Builder builder);

    void moveTo(MapPosition.Builder builder, @Nullable CancelableCallback callback);

    /**
     * Bearing, tilt and zoom are all doubles in that order, so a swapped argument still compiles;
     * check the order at each call site.
     */
    void moveTo(LatLng latLng, double bearing, double tilt, double zoom, boolean animate, int duration, @Nullable CancelableCallback callback);

    void moveTo(LatLng latLng, double bearing, double tilt, double zoom, boolean animate, @Nullable CancelableCallback callback);

    void animateTo(MapPosition.Builder builder);

    void animateTo(MapPosition.Builder builder, @Nullable CancelableCallback callback);

    void easeTo(MapPosition.Builder builder);

    void easeTo(MapPosition.Builder builder, @Nullable CancelableCallback callback);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     */
    void setPadding(int left, int top, int right, int bottom);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     */
    @Deprecated
    void setPadding(int left, int top, int right, int bottom, boolean animate);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     */
    @Deprecated
    void setPadding(int left, int top, int right, int bottom, int duration, boolean animate);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     */
    void setPadding(int left, int top, int right, int bottom, int duration);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     *
     * @param padding Must have 4 values: left, top, right and bottom
     */
    void setPadding(int left, int top, int right, int bottom, int[] padding);

    /**
     * Set the padding offset this is the distance between the map framework and the screen border.
     *
     * @param padding Must have 4 values: left, top, right and bottom
     */
    @Deprecated
    void setPadding(int left, int top, int right, int bottom, int[] padding, boolean animate);

    /**
     * The result is typed Object and may be null, so callers must null-check before casting.
     */
    @Nullable
    Object fetchPolylineBelowThePoint(LatLng latLng, boolean nearbyEnable);

    /********************* Animations ***********************/
    boolean isAnimating();

    void reloadStyle();

    /***
     * Change the map style and refresh the marker symbol layer once the style is loaded.
     * @param style the map style id
     */
    void setStyle(@MapStyle.Style int style);

    /**
     * The callback may be null when the caller does not need to know when loading ends.
     */
    void setStyle(@MapStyle.Style int style, @Nullable StyleLoadingCallback callback);

    /**
     * Deprecated Runnable form; the StyleLoadingCallback overload above takes over this role.
     */
    @Deprecated
    void setStyle(@MapStyle.Style int style, @Nullable final Runnable callback);

    /**
     * Returns a value from the same MapStyle.Style set that setStyle accepts, so it can be passed
     * straight back.
     */
    @MapStyle.Style
    int getMapStyle();

    /***
     * Change the map style Family.
     * @param family the map style Family
     */
    void setFamily(@NonNull MapStyle.Family family, @Nullable StyleLoadingCallback callback);

    /***
     * Change the map style Family and refresh the marker symbol layer once the style is loaded.
     * @param style  the map style id
     * @param family the map style Family
     */
    void setStyle(@MapStyle.Style int style, @NonNull MapStyle.Family family);

    /**
     * Combines a style id with a non-null family; the callback stays optional.
     */
    void setStyle(@MapStyle.Style int style, @NonNull MapStyle.Family family, @Nullable StyleLoadingCallback callback);

    /***
     * Get the active map family.
     * @return Family family of the map
     */
    MapStyle.Family getMapFamily();

    /******************* MyLocation  ***********************/

    @Nullable
    @UiThread
    LatLng getMyLatLng();

    /**
     * Nullable and tied to the UI thread, like getMyLatLng.
     */
    @Nullable
    @UiThread
    Location getMyLocation();

    /**
     * Must be called on the UI thread.
     */
    @UiThread
    void setMyLocationEnabled(boolean myLocationEnabled);

    boolean isMyLocationEnabled();

    /**
     * enableBearing's doc requires one of these to have been called before bearing is turned on.
     */
    boolean centerMyLocation();

    boolean centerMyLocation(double zoom, CancelableCallback callback);

    boolean centerMyLocation(double zoom, boolean animate, CancelableCallback callback);

    boolean isTracking();

    /**
     * Needs coarse or fine location permission, matching the bearing methods.
     */
    @RequiresPermission(anyOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    void enableTracking();

    /**
     * Has no permission annotation, unlike enableTracking and toggleTracking.
     */
    void disableTracking();

    /**
     * Same permission requirement as enableTracking.
     */
    @RequiresPermission(anyOf = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION})
    boolean toggleTracking();

    /******************* Markers ***********************/

    @Nullable
    CalvevelMarker findMarkerByTag(Object tag);

    /**
     * Returns null when nothing matches, as findMarkerByTag does.
     */
    @Nullable
    CalvevelMarker findMarkerById(long id);

    /**
     * Add marker to the map at position
     */
    @NonNull
    CalvevelMarker addMarker(LatLng position);

    /**
     * Add marker to the map at position
     */
    @NonNull
    CalvevelMarker addMarker(LatLng position, @Nullable Object tag);

    /**
     * Add marker to the map at position
     */
    @NonNull
    CalvevelMarker addMarker(CalvevelMarker.Builder builder);

    /**
     * Add view marker to the map at position
     * Same as {@link #addMarker(LatLng)}
     */
    @Deprecated
    @NonNull
    CalvevelMarker addViewMarker(LatLng position);

    /**
     * Add view marker to the map at position
     * Same as {@link #addMarker(LatLng, Object)}
     */
    @Deprecated
    @NonNull
    CalvevelMarker addViewMarker(LatLng position, @Nullable Object tag);

    /**
     * removes marker from map
     */
    boolean removeMarker(CalvevelMarker marker);

    /**
     * Simulates the selection of a map marker. Does not touch the view of the marker.
     *
     * @param marker cannot be null
     */
    void selectMarker(CalvevelMarker marker);

    /**
     * The marker must not be null, the same rule selectMarker states in its doc.
     */
    void deselectMarker(@NonNull CalvevelMarker marker);

    void updateMarkerIcon(CalvevelMarker calvevelMarker);

    void clearMarkers();

    /**
     * Never null, so callers can iterate the list without a check.
     */
    @NonNull
    List<CalvevelMarker> getAllMarkers();

    /**
     * Deprecated; refreshMarkerSymbolLayer is the non-deprecated refresh, and setStyle already
     * refreshes the marker symbol layer once the style loads.
     */
    @Deprecated
    void forceUpdateMarkers();

    void refreshMarkerSymbolLayer();

    /******************* Polygons ***********************/

    void clearPolygons();

    void addPolygon(CalvevelPolygon polygon);

    boolean removePolygon(CalvevelPolygon polygon);

    void displayWholePolygons();

    void displayWholePolygons(int padding);

    /******************* GeoJson ***********************/
    void addGeoJson(GeoJsonHolder.Builder holder, GeoJsonAddedListener geoJsonAddedListener);

    /**
     * Reports the outcome of addGeoJson: success gets the holder that was added, failure gets the
     * cause.
     */
    interface GeoJsonAddedListener {
        void geoJsonAddedSuccess(GeoJsonHolder holder);

        void geoJsonAddedError(Throwable cause);
    }

    void removeGeoJson(GeoJsonHolder holder);

    void clearGeoJson();

    /**
     * Never null, and it is declared as a concrete ArrayList rather than a List.
     */
    @NonNull
    ArrayList<GeoJsonHolder> getAllGeoJsonHolders();

    void displayWholeGeoJsons();

    void displayWholeGeoJsons(int padding, boolean animate, CancelableCallback callback);

    /******************* Polylines ***********************/

    void addPolyline(CalvevelPolyline polyline);

    void addStylePolyline(CalvevelPolyline mapPolyline, boolean doTheyAnimate);

    /**
     * addedPolyLine must be non-null, while delayedPolyline is an untyped Object.
     */
    void addStylePolyline(@NonNull CalvevelPolyline addedPolyLine, Object delayedPolyline, boolean doTheyAnimate, boolean withBackgroundPOI);

    boolean removePolyline(CalvevelPolyline polyline);

    boolean removeStylePolyline(CalvevelPolyline polyline);

    /* Display polylines */
    void displayWholePolyLines();

    void displayWholePolyLines(int padding);

    void displayWholePolyLines(int padding, boolean animate);

    void displayWholePolyLines(boolean withAnimate, CancelableCallback cancelableCallback);

    void displayWholePolyLines(int padding, boolean display, CancelableCallback cancelableCallback);

    void displayStylePolyLines(boolean animation);

    void displayStylePolyLines(boolean animation, boolean withPreviousAnimation);

    /**
     * The callback may be null; the overload below adds a delayedAnimate flag.
     */
    void displayWholeStylePolyLines(boolean doTheyAnimate, boolean withBackgroundPOI, @Nullable CancelableCallback cancelableCallback);

    void displayWholeStylePolyLines(boolean doTheyAnimate, boolean withBackgroundPOI, boolean delayedAnimate, @Nullable CancelableCallback cancelableCallback);

    void clearStylePolyline();

    /* Display selected polyline */
    boolean selectPolyline(String id);
    /* Display the whole polyline */
    void centerOnPolyline(boolean animated, int zoomMargin, @Nullable CancelableCallback callback);

    void clearPolylines();

    void reInitSimplifiedPolyLineLayers();

    /**
     * The listener's return value decides whether the tap stops there, per
     * OnPolylineTouchedListener's doc.
     */
    void setOnPolylineTouchedListener(OnPolylineTouchedListener onPolylineTouchedListener);

    interface OnPolylineTouchedListener {
        /**
         * Call when the user tap on the polyline.
         * You might want to use it to display additional information about the polyline.
         *
         * @return boolean : true to consume the click event and do nothing else.
         */
        boolean onPolylineTouched(Object polyline);
    }

    /******************* POI Line Utils ***********************/
    /**
     * This method allows a POI to be activated on the map based on a path public transports and/or a type, and calculate
     * the distance between the POI and the specified positions.
     * the "nearbyPOIEnable" must be activated otherwise only the selected POI will be displayed on the map.
     * <p>
     * The effects will be applied after calling the method "#refreshBackgroundPOI()"
     *
     * @param backgroundPOIList is list of POIs to be displayed or hidden from the map.
     * @see #refreshBackgroundPOI()
     */
    void toggleBackgroundPOI(List<ActiveBackgroundPOI> backgroundPOIList);

    /**
     * Applies the changes made by toggleBackgroundPOI, which have no effect until this runs.
     */
    void refreshBackgroundPOI();

    void clearAllPOIBackground();

    /********************* Style layers ***********************/

    boolean isUsingPhotoStyle();

    boolean isTrafficStyleEnabled();

    /**
     * Each toggle returns a boolean, and an overload also accepts an optional
     * StyleLoadingCallback.
     */
    boolean toggleTrafficStyle();

    boolean toggleTrafficStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    boolean isPublicTransportStyleEnabled();

    boolean toggleTransportStyle();

    boolean toggleTransportStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    boolean isUsingStandardStyle();

    void enableTrafficStyle();

    void enableTrafficStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void disableTrafficStyle();

    void disableTrafficStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void enableTransportStyle();

    void enableTransportStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void disableTransportStyle();

    void disableTransportStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void useStandardStyle();

    void useStandardStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void usePhotoStyle();

    void usePhotoStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    void enableBikePathStyle();

    /**
     * Unlike the other style overloads, this callback is not marked nullable.
     */
    void enableBikePathStyle(StyleLoadingCallback styleLoadingCallback);

    void disableBikePathStyle();

    void disableBikePathStyle(@Nullable StyleLoadingCallback styleLoadingCallback);

    boolean isBikePathStyleEnabled();

    /******************* Clicks Listeners slots ***********************/

    void addOnUserLocationViewClickListener(@NonNull OnUserLocationViewClickListener onUserLocationViewClickListener);

    void clearOnUserLocationViewClickListeners();

    void removeOnUserLocationViewClickListener(@NonNull OnUserLocationViewClickListener onUserLocationViewClickListener);

    void setOnTapListener(@Nullable CalvevelMarker.OnTapListener onTapListener);

    void setInfoWindowClickListener(@Nullable CalvevelMarker.InfoWindowEventListener infoWindowClickListener);

    /**
     * Register a callback to be invoked when user click on the map.
     *
     * @param onMapClickListener The callback that will run
     */
    @UiThread
    void setOnMapClickListener(@Nullable OnMapClickListener onMapClickListener);

    /**
     * Register a callback to be invoked when user longclick on the map.
     *
     * @param onMapLongClickListener The callback that will run
     */
    @UiThread
    void setOnMapLongClickListener(@Nullable OnMapLongClickListener onMapLongClickListener);

    /**
     * Set a listener that will be invoked when the map camera is idling.
     *
     * @param onMapCameraIdleListener The callback that will run
     */
    void setOnMapCameraIdleListener(@Nullable OnMapCameraIdleListener onMapCameraIdleListener);

    /**
     * Set a listener that will be invoked when the map camera is changed and idle.
     *
     * @param onMapCenterChangedListener The callback that will run
     */
    void setOnMapCenterChangedListener(@Nullable OnMapCenterChangedListener onMapCenterChangedListener);

    /**
     * Set a listener that will be invoked when the map camera is idling and fully rendered.
     *
     * @param onMapFullyRenderedListener The callback that will run
     * @see #isMapFullyRendered()
     */
    void setOnMapFullyRenderedListener(@Nullable OnMapFullyRenderedListener onMapFullyRenderedListener);

    /**
     * Set a listener that will be invoked when the MyLocation tracking mode are changing
     *
     * @param onMyLocationTrackingModeChangeListener The callback that will run
     */
    @UiThread
    void setOnMyLocationTrackingModeChangeListener(@Nullable OnMyLocationTrackingModeChangeListener onMyLocationTrackingModeChangeListener);

    /**
     * onMapClick and onPostMapClick receive the same position and POI; only latLng is marked
     * non-null.
     */
    interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng latLng, BackgroundPOI poi);

        /**
         * Method to override if you want to process the click event even if it does not select any Annotation.
         *
         * @param latLng The click position on the map
         * @param poi    Clicked PointOfInterest
         * @return boolean : true to consume the click event and do nothing else.
         */
        boolean onPostMapClick(@NonNull LatLng latLng, BackgroundPOI poi);

        /**
         * Deprecated, with no replacement named in this interface.
         */
        @Deprecated
        void isNotSimpleTouch(boolean doubleTapIsInProgress);
    }

    interface OnMapLongClickListener {
        boolean onMapLongClick(@NonNull LatLng latLng);
    }

    /**
     * The values passed as the reason argument of onMapChanged, numbered 1 to 4.
     */
    interface OnMapCenterChangedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;
        int REASON_API_CANCEL = 4;

        void onMapChanged(LatLng latLng, double zoom, int reason);
    }

    interface OnMapCameraIdleListener {
        void onCameraIdle();
    }

    /**
     * Receives the controller itself, so a single listener can serve several maps.
     */
    interface OnMapFullyRenderedListener {
        void onMapFullyRendered(MapController controller);
    }

    interface StyleLoadingCallback {
        void onStyleLoaded();

        void onStyleLoadingError();
    }

    interface OnMyLocationTrackingModeChangeListener {
        void onMyLocationTrackingModeChange(boolean locationTrackingActive);
    }

    /**
     * Return if the map is fully rendered.
     *
     * @return true if the map is fully rendered, false otherwise
     */
    boolean isMapFullyRendered();

    /**
     * Return if the map is fully rendered.
     *
     * @return true if the map is fully rendered, false otherwise
     * @deprecated use {@link #isMapFullyRendered()}
     */
    @Deprecated
    boolean isMappFullyRendered();

    /**
     * Never null, so the returned point can be used without a check.
     */
    @NonNull
    PointF latLngToPixels(LatLng latLng);

    /**
     * Perform a precise click.
     * This method take as input the trail of the touch event.
     *
     * @param x    map coordinate
     * @param y    map coordinate
     * @param rawX screen coordinate
     * @param rawY screen coordinate
     * @return <code>true</code> if the click is consumed, <code>false</code> otherwise.
     */
    boolean dispatchClickEvent(float x, float y, float rawX, float rawY);

    /********************* Utils ***********************/
    boolean isReady();

/***********  Item call from the view ***************/

    void clear();

/******************* LAYOUT *******************/

    void locateCalvevelLogo(@MapMetaDataOverlay.LogoLocation int logoLocation);

    /**
     * toggle, display and hide all act on the logo placed by locateCalvevelLogo.
     */
    void toggleCalvevelLogo();

    void displayCalvevelLogo();

    void hideCalvevelLogo();

    void showScale();

    /* Shows the scale and hides it after the given delay */
    void showScaleAndAutoHideAfter(@IntRange(from = 0) int delay);

    void hideScale();

/******************* PADDINGS *******************/

    int getPaddingLeft();

    /**
     * Paired with getPaddingLeft, these read back the four values given to setPadding.
     */
    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();

    void setCopyrightsLeft(int leftPadding);

    void setCopyrightsRight(int rightPadding);

    void setCopyrightsTop(int topPadding);

    void setCopyrightsBottom(int bottomPadding);

    void setLogoLeft(int left);

    void setLogoRight(int right);

    void setLogoTop(int top);

    void setLogoBottom(int bottom);

    void setMapMetaDataOverlayLeft(int left);

    void setMapMetaDataOverlayRight(int right);

    void setMapMetaDataOverlayTop(int top);

    void setMapMetaDataOverlayBottom(int bottom);

    /**
     * Takes the same argument shape as setPadding with int[], which holds left, top, right and
     * bottom.
     */
    void setPaddingWithNoAnimation(int left, int top, int right, int bottom, int[] padding);
}
