package com.calvevel.panoramic.interfaces;

import com.calvevel.common.model.LatLng;

/**
 * Provides the point that the panoramic view should look at.
 */
public interface OutdoorInputProvider {
    /**
     * @return Position to look at.
     */
    LatLng getPointToLookAt();
}
