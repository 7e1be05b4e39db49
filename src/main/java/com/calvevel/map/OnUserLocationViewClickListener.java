package com.calvevel.map;

import com.calvevel.common.model.LatLng;

/**
 * Lets the user consume click event on userLocation.
 */
public interface OnUserLocationViewClickListener {

    /**
     * Method will be invoked when the user clicks on the UserLocation point.
     *
     * @param onMapPoint the location clicked
     * @return true if you consume it, false if you want to push it to MapView. default is false.
     */
    boolean onUserLocationCLicked(LatLng onMapPoint);

}
