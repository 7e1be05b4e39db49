package com.calvevel.app.ui.map;

import com.calvevel.geo.GeoPoint;

/**
 * Link in MapLocationManager's chain. Functors run in order until one returns true. Later-added
 * ones run first, and the built-in default, always last, returns true.
 */
public interface MapLocalisationFunctor {

    /**
     * Called when user activate geolocalisation
     * @return true if it can stop for other functor
     */
    public boolean onLocationEnable();

    /**
     * Called by {@link MapLocationManager} when it has to apply a new location and a zoom.<br/>
     * <br/>
     * In most of cases, we "navigate" in the map according the new setting.<br/>
     * But we could also do some cache, "navigate" to another location and return true
     *
     * @param geolocalizedGeoPoint the new {@link GeoPoint} to apply
     * @param applyZoom true if a zoom must be applied with the new {@link GeoPoint}
     * @return true if it can stop for other functor
     */
    public boolean applyLocation(GeoPoint geolocalizedGeoPoint, boolean applyZoom);
}
