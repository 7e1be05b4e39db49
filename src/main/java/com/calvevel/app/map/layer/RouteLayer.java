/*
 * Draws a route on the map: departure, step and arrival markers found by tags 0, 1 and 2, the
 * route polyline, markers for road book actions and markers for public transport sections.
 * setRoute stores the route, redraws the polyline when it changes and, in optimized mode, rebuilds
 * one helper per road book action with coordinates and the bounds of each step. displayStep needs
 * that state, because it maps a road book index to a helper, focuses that helper's marker and
 * centres the camera on the step's bounds. markerHelpers, stepBounds and currentStepHelper are
 * shared across these calls, and clearRoute, clearPolylineAndLocationMarkers and onDestroy reset
 * them. Most methods use mMapController directly, and onDestroy sets it to null.
 */
package com.calvevel.app.map.layer;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.CancelableCallback;
import com.calvevel.map.MapController;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.map.CalvevelPolyline;
import com.calvevel.map.CalvevelSection;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;

import java.util.ArrayList;
import java.util.List;

public final class RouteLayer {

    /**
     * One helper per road book action that has coordinates, in road book order; helperIndexOf
     * converts road book indexes into positions in this list.
     */
    public final List<RouteMarkerHelper> markerHelpers = new ArrayList<>();
    /**
     * Markers for public transport sections, rebuilt by setRoute for transit and mixed routes.
     */
    public final List<RouteMarkerHelper> publicTransportHelpers = new ArrayList<>();
    public final View view;
    public CalvevelMarker.OnTapListener tapListener;
    public MapController mMapController;
    public List<RoadBookAction> roadBookActions;
    public OnRouteMarkerTapListener routeMarkerTapListener;
    public CalvevelPolyline polyline;
    public final int padding;
    public CalvevelMultiPathRoute route;
    /**
     * Keyed by road book index, not by helper position; onDestroy sets it to null.
     */
    public SparseArray<GeoBounds> stepBounds = new SparseArray<>();
    /**
     * The marker currently shown with the focused icon; displayStep gives it back its normal icon
     * before focusing another.
     */
    public RouteMarkerHelper currentStepHelper;
    /**
     * Attached only to road book action markers, whose tag is their RoadBookAction; the tap is
     * consumed even when no route listener is set.
     */
    public final CalvevelMarker.OnTapListener markerTapListener = new CalvevelMarker.OnTapListener() {
        @Override
        public boolean onTap(@NonNull CalvevelMarker marker) {
            RoadBookAction onDisplayedRoadBookAction = (RoadBookAction) marker.getTag();
            if (onDisplayedRoadBookAction != null) {
                if (routeMarkerTapListener != null) {
                    routeMarkerTapListener.onRouteMarkerTap(onDisplayedRoadBookAction);
                }
            }
            return true;
        }
    };

    public RouteLayer(View view, MapController mapController) {
        this.view = view;
        this.mMapController = mapController;
        // Base inset in pixels for step centring, read once here.
        padding = view.getResources().getDimensionPixelOffset(R.dimen.min_padding_with_map);
    }

    /**
     * Removes the departure, step and arrival markers; the road book helper list is emptied, but
     * its markers are not removed one by one.
     */
    public void clearPolylineAndLocationMarkers() {
        CalvevelMarker marker = mMapController.findMarkerByTag(0);
        if (marker != null) {
            mMapController.removeMarker(marker);
        }
        marker = mMapController.findMarkerByTag(1);
        if (marker != null) {
            mMapController.removeMarker(marker);
        }
        marker = mMapController.findMarkerByTag(2);
        if (marker != null) {
            mMapController.removeMarker(marker);
        }
        roadBookActions = null;
        route = null;
        polyline = null;
        markerHelpers.clear();
        mMapController.clearStylePolyline();
    }

    public void initializeLocations(@NonNull CalvevelLocation departure,
                                    @Nullable CalvevelLocation step,
                                    @NonNull CalvevelLocation arrival,
                                    boolean keepZoom,
                                    boolean alwaysIncludeAllPoints,
                                    boolean drawPolyline) {
        boolean hasStep = step != null;
        addLocationsIfNotExist(departure, step, arrival);
        // Two or three points: departure, then the step if present, then arrival, for example
        // {departure, step, arrival} when a step is given.
        LatLng[] destinationPath = new LatLng[hasStep ? 3 : 2];
        destinationPath[0] = departure.getCoordinate();
        int i = 1;
        if (hasStep) {
            destinationPath[i++] = step.getCoordinate();
        }
        destinationPath[i] = arrival.getCoordinate();
        // Draws a gray polyline through the points in place of any styled polyline, before a real
        // route exists.
        if (drawPolyline) {
            CalvevelPolyline polyline = new CalvevelPolyline.Builder()
                    .addSection(new CalvevelSection.Builder(destinationPath)
                            .color(Color.GRAY)
                            .build())
                    .build();
            mMapController.clearStylePolyline();
            mMapController.addStylePolyline(polyline, false);
            if (alwaysIncludeAllPoints) {
                // Fits the camera without animation, and only when all points must be visible.
                mMapController.displayWholeStylePolyLines(false, keepZoom, false, null);
            }
        }
    }

    public void addLocationsIfNotExist(@NonNull CalvevelLocation departure, @Nullable CalvevelLocation step, @NonNull CalvevelLocation arrival) {
        addLocationsIfNotExist(
                departure.getCoordinate(),
                step != null ? step.getCoordinate() : null,
                arrival.getCoordinate());
    }

    /**
     * Each endpoint marker is recreated only when it is missing or its position has changed, so an
     * unchanged marker stays where it is.
     */
    public void addLocationsIfNotExist(@NonNull LatLng departure, @Nullable LatLng step, @NonNull LatLng arrival) {
        boolean hasStep = step != null;
        Context context = getContext();
        // departure
        CalvevelMarker origin = mMapController.findMarkerByTag(0);
        if (origin == null || !origin.getPosition().equals(departure)) {
            if (origin != null) {
                mMapController.removeMarker(origin);
            }
            RouteMarkerHelper.createDeparture(context, departure, tapListener)
                    .addToMap(mMapController);
        }
        // step
        if (hasStep) {
            origin = mMapController.findMarkerByTag(1);
            if (origin == null || !origin.getPosition().equals(step)) {
                if (origin != null) {
                    mMapController.removeMarker(origin);
                }
                RouteMarkerHelper.createStep(context, step, tapListener)
                        .addToMap(mMapController);
            }
        } else {
            // With no step, any step marker left from an earlier call is removed.
            CalvevelMarker marker = mMapController.findMarkerByTag(1);
            if (marker != null) {
                mMapController.removeMarker(marker);
            }
        }
        // arrival
        origin = mMapController.findMarkerByTag(2);
        if (origin == null || !origin.getPosition().equals(arrival)) {
            if (origin != null) {
                mMapController.removeMarker(origin);
            }
            RouteMarkerHelper.createArrival(context, arrival, tapListener)
                    .addToMap(mMapController);
        }
        // One refresh after all three checks, not one per marker.
        mMapController.refreshMarkerSymbolLayer();
    }

    public void setTapListener(CalvevelMarker.OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Sets the route and draws its polyline; in optimized mode, also adds a marker for each road book action
     *
     * @param route        the route to display
     * @param optimized    if true, the map markers are replaced by the road book action markers
     * @param includeStyle passed on when drawing the polyline
     * @return true if route have changed
     */
    public boolean setRoute(CalvevelMultiPathRoute route, boolean optimized, boolean includeStyle) {
        // True for the first route or one not equal to the stored route, and only then is the
        // polyline redrawn.
        boolean hasNewRoute = this.route == null || !this.route.equals(route);
        if (this.route == null || hasNewRoute) {
            this.route = route;
            drawRoutePolyline(route, includeStyle);
        }
        if (optimized) {
            // Optimized mode clears every map marker, including the endpoints, before adding one
            // marker for each road book action.
            clearMapMarkers();
            markerHelpers.clear();
            roadBookActions = route.getDetailedRoadBookActions();
            if (roadBookActions != null) {
                addRouteMarkers(); // we create markers before evaluating bounds
                computeStepBounds();
            }
        }
        // Old transit markers are taken off the map on every call; the list itself is emptied
        // below only for transit or mixed routes.
        if (!publicTransportHelpers.isEmpty()) {
            for (RouteMarkerHelper helper : publicTransportHelpers) {
                helper.removeFromMap(mMapController);
            }
            mMapController.refreshMarkerSymbolLayer();
        }
        if (route.isPublicTransport() || route.isCarPublicTransportMix()) {
            publicTransportHelpers.clear();
            Context ctx = getContext();
            if (ctx != null) {
                // Helpers arrive one by one through the lambda; each is added and recorded, and
                // the symbol layer is refreshed per marker only when includeStyle is set.
                RouteMarkerHelper.createTransportMarkers(ctx, route.getSections(),
                        helper -> {
                            helper.addToMap(mMapController);
                            publicTransportHelpers.add(helper);
                            if (includeStyle) {
                                mMapController.refreshMarkerSymbolLayer();
                            }
                        });
            }
        }
        // Reports only whether the route changed, not whether markers were rebuilt.
        return hasNewRoute;
    }

    public void displayWholeRoute(boolean hasListTitles, boolean keepZoom) {
        // Defaults to an animated fit with no callback.
        displayWholeRoute(hasListTitles, keepZoom, true, null);

    }

    public void displayWholeRoute(boolean hasListTitle, boolean keepZoom, boolean animate, CancelableCallback callback) {
        mMapController.displayWholeStylePolyLines(hasListTitle, keepZoom, animate, new CancelableCallback() {

            @Override
            public void onCancel() {
                // Checked on both outcomes because onDestroy may clear the controller before the
                // camera move ends; the caller's callback still runs.
                if (mMapController != null) {
                    mMapController.refreshMarkerSymbolLayer();
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFinish() {
                if (mMapController != null) {
                    mMapController.refreshMarkerSymbolLayer();
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });

    }

    /**
     * Adds a polyline without clearing the ones already drawn.
     */
    public void addAlternativeRoute(CalvevelMultiPathRoute route, boolean includeStyle) {
        CalvevelPolyline polyline = new CalvevelPolyline.Builder()
                .addSection(new CalvevelSection.Builder(route).build())
                .build();
        mMapController.addStylePolyline(polyline, route.getRouteType(), true, includeStyle);
    }

    public boolean hasDisplayedRoute() {
        return route != null;
    }

    public void clearPublicTransportMarkers() {
        for (RouteMarkerHelper helper : publicTransportHelpers) {
            helper.removeFromMap(mMapController);
        }
        publicTransportHelpers.clear();
    }

    /**
     * Clears map markers and polylines
     */
    public void clearRoute() {
        roadBookActions = null;
        route = null;
        polyline = null;
        clearRouteOverlays();
        mMapController.clearStylePolyline();
        mMapController.clearMarkers();
    }

    /**
     * Clears the map overlays and releases the map controller
     */
    public void onDestroy() {
        // Clears the overlays while the controller is still set, since clearRouteOverlays uses it.
        clearRouteOverlays();
        roadBookActions = null;
        if (stepBounds != null) {
            stepBounds = null;
        }
        currentStepHelper = null;
        mMapController = null;
    }

    public void setOnRouteMarkerTapListener(OnRouteMarkerTapListener routeMarkerTapListener) {
        this.routeMarkerTapListener = routeMarkerTapListener;
    }

    public void setRoute(CalvevelPolyline polyline, Object routeType) {
        // Redraws only when the polyline differs from the stored polyline field.
        if (!polyline.equals(this.polyline)) {
            mMapController.clearStylePolyline();
            mMapController.addStylePolyline(polyline, routeType, false, true);
        }
    }

    /**
     * Removes all markers from the map
     */
    private void clearMapMarkers() {
        mMapController.clearMarkers();
    }

    private Context getContext() {
        return view.getContext();
    }

    private void computeStepBounds() {
        // An empty road book leaves the bounds as they are.
        if (roadBookActions.isEmpty()) {
            return;
        }
        int size = roadBookActions.size();

        // The first and last steps get bounds around their own point; with a single action, both
        // puts use key 0.
        stepBounds.put(0, new GeoBounds(roadBookActions.get(0).getCoordinates()));
        stepBounds.put(size - 1, new GeoBounds(roadBookActions.get(size - 1).getCoordinates()));

        // Each middle step i covers actions i-1, i and i+1, skipping missing coordinates, so with
        // four actions step 1 covers actions 0 to 2 and step 2 covers actions 1 to 3.
        for (int i = 1; i < size - 1; i++) {
            GeoBounds geoBounds = new GeoBounds();
            LatLng latLng = roadBookActions.get(i - 1).getCoordinates();
            if (latLng != null) {
                geoBounds.addPoint(latLng);
            }
            latLng = roadBookActions.get(i).getCoordinates();
            if (latLng != null) {
                geoBounds.addPoint(latLng);
            }
            latLng = roadBookActions.get(i + 1).getCoordinates();
            if (latLng != null) {
                geoBounds.addPoint(latLng);
            }
            stepBounds.put(i, geoBounds);

        }
    }

    private void addRouteMarkers() {
        // Actions without coordinates get no helper, which is why helper positions can differ from
        // road book indexes.
        for (RoadBookAction roadBookAction : roadBookActions) {
            LatLng position = roadBookAction.getCoordinates();
            if (position != null) {
                RouteMarkerHelper routeMarkerHelper = RouteMarkerHelper.fromRoadBookAction(getContext(), roadBookAction, position, markerTapListener);
                routeMarkerHelper.addToMap(mMapController);
                markerHelpers.add(routeMarkerHelper);
            }
        }
        mMapController.refreshMarkerSymbolLayer();
    }

    public boolean selectRoute(String polylineID) {
        return mMapController.selectPolyline(polylineID);
    }

    /**
     * The intents array holds four extra insets added to the base padding; a null array means
     * padding only.
     */
    public void displayStep(int index, boolean animate, int[] intents) {
        Context context = getContext();
        if (currentStepHelper != null) {
            // Gives the previous step's marker its normal icon before another one is focused.
            currentStepHelper.refreshIcon(context);
        }
        int helperIndex = helperIndexOf(index);
        // Out-of-range indexes and actions without markers skip focusing and centring, but the
        // symbol layer is still refreshed.
        if (helperIndex >= 0 && markerHelpers.size() > helperIndex) {
            (currentStepHelper = markerHelpers.get(helperIndex)).refreshFocusedIcon(context);
            // display the marker on the screen
            centerOnStep(index, animate, intents);
        }
        mMapController.refreshMarkerSymbolLayer();
    }

    /**
     * The index is the road book's (the step pages'); the helper list skips actions without
     * coordinates. Returns -1 when the action at the index has no marker.
     */
    private int helperIndexOf(int roadBookIndex) {
        if (roadBookActions == null || roadBookIndex < 0 || roadBookIndex >= roadBookActions.size()
                || roadBookActions.get(roadBookIndex).getCoordinates() == null) {
            return -1;
        }
        // Counts the earlier actions that have coordinates; for actions [A, B without coordinates,
        // C], index 2 gives 1, which is C's helper.
        int count = 0;
        for (int i = 0; i < roadBookIndex; i++) {
            if (roadBookActions.get(i).getCoordinates() != null) {
                count++;
            }
        }
        return count;
    }

    private void drawRoutePolyline(CalvevelMultiPathRoute route, boolean includeStyle) {
        CalvevelPolyline polyline = new CalvevelPolyline.Builder()
                .addSection(new CalvevelSection.Builder(route).build())
                .build();
        // Replaces every styled polyline with the route's polyline.
        mMapController.clearStylePolyline();
        mMapController.addStylePolyline(polyline, route.getRouteType(), false, includeStyle);
    }

    private void clearRouteOverlays() {
        mMapController.clear();
        // Empties the helper list together with the map overlays.
        markerHelpers.clear();
    }

    private void centerOnStep(int index, boolean animate, int[] intents) {
        if (getContext() == null) {
            return;
        }
        // Looks up the bounds by road book index, as computeStepBounds stored them.
        GeoBounds stepBounding = stepBounds.get(index);
        // update bounding box depending on our content
        LatLng position = stepBounding.getCenter();
        int[] insets = null;
        if (intents != null) {
            // Each inset adds the base padding, so padding 16 with intents {0, 100, 0, 50} gives
            // {16, 116, 16, 66}.
            insets = new int[]{padding + intents[0], padding + intents[1], padding + intents[2], padding + intents[3]};
        } else {
            insets = new int[]{padding, padding, padding, padding};
        }

        // now center on the selected place
        double zoom = mMapController.getZoomFromBoundingBox(stepBounding, insets);
        mMapController.center(position, zoom, animate);

    }

    /**
     * Receives the RoadBookAction of a tapped road book marker.
     */
    public interface OnRouteMarkerTapListener {
        void onRouteMarkerTap(RoadBookAction action);
    }
}
