package com.calvevel.map;

import android.graphics.PointF;

import com.calvevel.geo.GeoPoint;

/**
 * Converts between geo points and the pixels of a {@link MapView}, as the map currently shows them.
 */
public interface Projection {

    GeoPoint fromPixels(float x, float y);

    /**
     * @param out filled and returned, or null to get a new point.
     */
    PointF toPixels(GeoPoint in, PointF out);
}
