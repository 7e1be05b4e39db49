/*
 * Runs when a map camera animation ends or is cancelled, and finishes showing the chosen route and
 * its alternatives. Both paths do nothing once the manager's interface is cleared. Otherwise they
 * act only when the manager's selected route has the same transport mode as the route given here,
 * so a callback for a mode no longer selected leaves the map alone. They then clear
 * forceMapDisplay, store whether alternatives are shown, draw them when requested, and tell the
 * fragment about the selected route if it is a different object from this one.
 */
package com.calvevel.app.pages.multipath.manager;

import com.calvevel.app.map.MapFragment;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;
import com.calvevel.map.CancelableCallback;
import com.calvevel.map.MapController;

/**
 * Small class when calling the animate camera on the map,
 * to show the alternative routes
 */
public class MultiPathMapCallback implements CancelableCallback {

    public final MultiPathManager manager;
    public final CalvevelMultiPathRouteHolder holder;
    public final boolean showAlternatives;
    public final MapFragment mapFragment;


    /**
     * Single constructor
     *
     * @param manager          the manager of this activity
     * @param holder           the route to display as main route
     * @param showAlternatives true to display the alternative routes
     * @param mapFragment      the map fragment
     */
    public MultiPathMapCallback(final MultiPathManager manager,
                                final CalvevelMultiPathRouteHolder holder, final boolean showAlternatives, final MapFragment mapFragment) {
        this.manager = manager;
        this.holder = holder;
        this.showAlternatives = showAlternatives;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onFinish() {


        if (manager.interfaceCleared) {
            return;
        }

        final CalvevelMultiPathRouteHolder selected = manager.getSelectedRouteHolder();

        if ((selected != null) && (this.holder != null) && (selected.getCalvevelMultiPathRoute().getTransportMode().compareTo(this.holder.getCalvevelMultiPathRoute().getTransportMode()) == 0)) {
            manager.forceMapDisplay = false;
            manager.displayAlternatives = showAlternatives;

            if (this.showAlternatives) {
                // Both flags passed are true outside fullscreen and false in it.
                manager.displayAlternativeRoutes(!manager.isFullScreen, !manager.isFullScreen, holder);
            }

            // Reference comparison; when the selection is another route object of the same mode,
            // the fragment is handed that route's data.
            if (selected != this.holder) {
                manager.getMultiPathFragment().onPolylineSelected(selected.getCalvevelMultiPathRoute());
            }

        }
    }

    @Override
    public void onCancel() {

        if (manager.interfaceCleared) {
            return;
        }

        final CalvevelMultiPathRouteHolder selected = manager.getSelectedRouteHolder();

        if ((selected != null) && (this.holder != null) && (selected.getTransportMode().compareTo(this.holder.getTransportMode()) == 0)) {
            manager.forceMapDisplay = false;
            manager.displayAlternatives = showAlternatives;
            // The simplified polyline layers are reinitialised before redrawing when a map
            // controller exists; a null controller skips only this step.
            final MapController mapController = mapFragment.getMapController();
            if (mapController != null) {
                mapController.reInitSimplifiedPolyLineLayers();
            }

            if (this.showAlternatives) {
                // Unlike onFinish, the flags are fixed to false and true whatever the fullscreen
                // state.
                manager.displayAlternativeRoutes(false, true, holder);
            }

            if (selected != this.holder) {
                manager.getMultiPathFragment().onPolylineSelected(selected.getCalvevelMultiPathRoute());
            }

        }
    }
}
