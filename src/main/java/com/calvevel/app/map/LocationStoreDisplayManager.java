/*
 * Puts a list of search results on the map through a LocationsMapManager that it gets from the
 * host DisplayInterface. The static display and restore entry points do nothing when the host has
 * no map manager. Otherwise each call builds a fresh manager instance. display can first move the
 * camera to the result bounds and apply the POI selection only in the after-move callback, while
 * restore applies markers at once. Address results go through setSingleAddress, which accepts
 * exactly one location. POI results go through updateSelection, which shows the address holder,
 * the markers and one selected location.
 */
package com.calvevel.app.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.util.CollectionUtil;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.Logger;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the locations contained in the LocationStore
 */
public class LocationStoreDisplayManager {

    @NonNull
    public final DisplayInterface displayInterface;
    @NonNull
    public final LocationsMapManager mapManager;
    /**
     * Read by the after-move callback: if it is true when the camera move ends, the selection
     * update is skipped. Each display or restore run sets it back to false first.
     */
    public boolean cancelled;


    /**
     * Instantiate a new location manager with its dependencies
     *
     * @param displayInterface where methods of this manager are called
     */
    public LocationStoreDisplayManager(@NonNull DisplayInterface displayInterface, @NonNull LocationsMapManager mapManager) {
        this.displayInterface = displayInterface;
        this.mapManager = mapManager;
    }

    /**
     * Each call uses a new manager, so the cancelled flag of one call is never seen by another.
     */
    public static void display(@NonNull DisplayInterface displayInterface, List<CalvevelLocation> locations, GeoBounds geoBounds, boolean updateZoom, AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        LocationsMapManager mapManager = displayInterface.getLocationsMapManager();
        if (mapManager != null) {
            LocationStoreDisplayManager displayManager = new LocationStoreDisplayManager(displayInterface, mapManager);
            displayManager.displayLocationsOnMap(locations, geoBounds, updateZoom, addressLocationHolder, selectedLocation);
        }
    }

    /**
     * Restore state of displayed locations as well as selected location
     * @param locations List of location to display
     * @param addressLocationHolder address holder to display along with the POIs, may be null
     * @param selectedLocation selectedLocation to be displayed
     * @return false if no LocationsMapManager is available, true otherwise.
     */
    public static boolean restore(@NonNull DisplayInterface displayInterface, List<CalvevelLocation> locations, AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        LocationsMapManager mapManager = displayInterface.getLocationsMapManager();
        if (mapManager != null) {
            LocationStoreDisplayManager displayManager = new LocationStoreDisplayManager(displayInterface, mapManager);
            displayManager.restoreLocations(locations, addressLocationHolder, selectedLocation);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Copies the list so the caller's list is never changed. If an element equal to
     * selectedLocation is present, it is replaced in place by selectedLocation itself, keeping the
     * order. Example: [A, B2, C] with B2.equals(B) and selection B gives [A, B, C].
     */
    private List<CalvevelLocation> copyAndSelect(List<CalvevelLocation> locations, @Nullable AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        List<CalvevelLocation> list = new ArrayList<>(locations);
        // When the selection is the address holder's own location, the list is copied as is.
        if (selectedLocation != null && (addressLocationHolder == null || !selectedLocation.equals(addressLocationHolder.getLocation()))) {
            int index = list.indexOf(selectedLocation);
            if (index > -1) {
                list.remove(index);
                list.add(index, selectedLocation);
            }
        }
        return list;
    }

    private void updateSelection(List<CalvevelLocation> locations, AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        // A null selection, or one that is not among the results, clears the map's current
        // selection before the new markers go in.
        boolean isSelectedInLocations = selectedLocation != null && locations.contains(selectedLocation);
        if(!isSelectedInLocations) {
            mapManager.deselectLocation();
        }
        List<CalvevelLocation> locationsAsOrganic = copyAndSelect(locations, addressLocationHolder, selectedLocation);
        if (addressLocationHolder != null) {
            mapManager.showAddressHolder(addressLocationHolder);
        }

        mapManager.setLocations(locationsAsOrganic);



        CalvevelLocation selection;
        // An explicitly chosen POI that is in the list wins. Otherwise the first result is
        // selected, for example [P1, P2] selects P1. With an empty list, the given selection,
        // possibly null, is passed on unchanged.
        if (selectedLocation != null && selectedLocation.getType() == CalvevelLocation.Type.POI &&
                locationsAsOrganic.indexOf(selectedLocation) != -1) {
            // We selected a POI explicitly. Respect the selection
            selection = selectedLocation;
        } else if (!CollectionUtil.isEmpty(locationsAsOrganic)) {
            selection = locationsAsOrganic.get(0);
        } else {
            selection = selectedLocation;
        }

        mapManager.showSelectedLocation(selection);
    }

    /**
     * A null list does nothing at all, unlike an empty list, which shows the no-results error.
     */
    private void displayLocationsOnMap(List<CalvevelLocation> locations, GeoBounds displayGeoBounds, boolean updateZoom, AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        if (locations == null) {
            return;
        }

        cancelled = false;

        // A previous selection that is not in the new results is cleared before anything else is
        // drawn.
        if (selectedLocation != null && !locations.contains(selectedLocation)) {
            mapManager.deselectLocation();
        }

        if (locations.isEmpty()) {
            showNoResults(addressLocationHolder);
        } else {
            final CalvevelLocation firstLocation = locations.get(0);
            // With updateZoom, an address result is shown at once and a POI result only after the
            // camera has moved. Without it, the markers are restored in place with no camera move.
            if (updateZoom) {
                final MapFragment mapFragment = displayInterface.getMapFragment();
                // The zoom is only used by centerMapOnBounds when a fragment is present.
                double zoom = mapFragment != null ? mapFragment.getZoomFromBounds(displayGeoBounds) : 0;
                if (firstLocation.isAddress()) {
                    setSingleAddress(locations, firstLocation);
                }

                centerMapOnBounds(displayGeoBounds, zoom, new Runnable() {
                    @Override
                    public void run() {
                        // When the first result is an address, this callback does nothing, because
                        // setSingleAddress already ran before the move. It also skips the update
                        // if the host screen is gone.
                        if (cancelled) {
                            return;
                        }
                        if (firstLocation.isPoi()) {
                            if (displayInterface.isStillDisplayed()) {
                                updateSelection(locations, addressLocationHolder, selectedLocation);
                            }

                        }

                    }
                });
            } else {
                restoreLocations(locations, addressLocationHolder, selectedLocation);
            }
        }
    }

    /**
     * Unlike displayLocationsOnMap, an empty or null list returns silently here. A first result
     * that is neither an address nor a POI throws.
     */
    private void restoreLocations(List<CalvevelLocation> locations, AddressLocationHolder addressLocationHolder, CalvevelLocation selectedLocation) {
        cancelled = false;
        if (CollectionUtil.isEmpty(locations)) {
            return;
        }
        final CalvevelLocation firstLocation = locations.get(0);
        if (firstLocation.isAddress()) {
            setSingleAddress(locations, firstLocation);
        } else if (firstLocation.isPoi()) {
            updateSelection(locations, addressLocationHolder, selectedLocation);
        } else {
            throw new IllegalArgumentException("firstLocation must be an Address or a POI. What else ?");
        }
    }

    /**
     * If there is no fragment, or the visible box already matches the bounds by
     * isApproximatelyEqual with argument 7, afterMove runs right away on this call. Otherwise it
     * is handed to setCenterAndZoom to run after the animation, and the new bounds, center and
     * zoom are reported to the host.
     */
    private void centerMapOnBounds(GeoBounds displayGeoBounds, double zoom, Runnable afterMove) {
        final MapFragment mapFragment = displayInterface.getMapFragment();
        if (mapFragment == null || displayGeoBounds.isApproximatelyEqual(mapFragment.getBoundingBox(), 7)) {
            if (afterMove != null) {
                afterMove.run();
            }
        } else {
            mapFragment.setCenterAndZoom(displayGeoBounds.getCenter(), zoom, true, afterMove, true);
            displayInterface.setMapData(displayGeoBounds, displayGeoBounds.getCenter(), zoom);
        }
    }


    /**
     * Clears the markers by setting an empty list but still draws the address holder, so a
     * searched address stays visible with no results around it.
     */
    private void showNoResults(AddressLocationHolder addressLocationHolder) {
        mapManager.deselectLocation();
        displayInterface.displayError(R.string.no_results_close_enough);
        displayInterface.noResponseToDisplay();
        mapManager.setLocations(new ArrayList<CalvevelLocation>());
        if (addressLocationHolder != null) {
            mapManager.showAddressHolder(addressLocationHolder);
        }
    }

    /**
     * Accepts only a one-element list. With more elements, a debug build just logs and draws
     * nothing, and any other build throws IllegalArgumentException.
     */
    private void setSingleAddress(List<CalvevelLocation> locations, CalvevelLocation firstLocation) {
        if (locations.size() == 1) {
            displayInterface.setAddressLocation(firstLocation);
            mapManager.setLocations(locations);
            mapManager.showSelectedLocation(firstLocation);
        } else {
            if (BuildUtil.isDebugging()) {
                Logger.d("locations cannot have more than 1 Address Location");
            } else {
                throw new IllegalArgumentException("locations cannot have more than 1 Address Location");
            }
        }
    }




    /**
     * Callbacks into the screen that hosts the map. getMapFragment may return null, and the code
     * above then skips camera moves.
     */
    public interface DisplayInterface {
        LocationsMapManager getLocationsMapManager();

        void displayError(int stringResource);

        void noResponseToDisplay();

        void setAddressLocation(CalvevelLocation location);

        boolean canDisplayLocationStore();

        void setMapData(GeoBounds bounds, LatLng center, double zoom);

        MapFragment getMapFragment();

        boolean isStillDisplayed();
    }
}
