/*
 * Single-method callback that hands a MapController instance to its implementer.
 */
package com.calvevel.map;

public interface MapControllerCallback {
    void onMapControllerReady(MapController mapController);
}
