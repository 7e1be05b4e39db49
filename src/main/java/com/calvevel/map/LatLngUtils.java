/*
 * Converts between the project's LatLng and GeoBounds models and the Mapbox SDK's LatLng,
 * LatLngBounds and GeoJSON Point types, with no shared state.
 */
package com.calvevel.map;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;

import java.util.Arrays;
import java.util.List;

public final class LatLngUtils {
    /**
     * Builds Mapbox bounds by including the north-east and south-west corners of the GeoBounds.
     */
    public static LatLngBounds toLatLngBounds(GeoBounds geoBounds) {
        return new LatLngBounds.Builder()
                .include(toNativeLatLng(geoBounds.getNorthEast()))
                .include(toNativeLatLng(geoBounds.getSouthWest()))
                .build();
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng toNativeLatLng(LatLng latLng) {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    /**
     * Passes north, south, east and west to the GeoBounds constructor, in that order.
     */
    public static GeoBounds toGeoBounds(LatLngBounds latLngBounds) {
        return new GeoBounds(latLngBounds.getLatNorth(), latLngBounds.getLatSouth(), latLngBounds.getLonEast(), latLngBounds.getLonWest());
    }

    public static GeoBounds toGeoBounds(com.mapbox.mapboxsdk.geometry.LatLng... nativeLatLngs) {
        return toGeoBounds(Arrays.asList(nativeLatLngs));
    }

    /**
     * A null input yields null instead of throwing.
     */
    public static LatLng toLatLng(com.mapbox.mapboxsdk.geometry.LatLng nativeLatLng) {
        if (nativeLatLng == null) {
            return null;
        }
        return new LatLng(nativeLatLng.getLatitude(), nativeLatLng.getLongitude());
    }

    public static LatLng toLatLng(Point point) {
        return new LatLng(point.latitude(), point.longitude());
    }

    /**
     * Starts from inverted extremes and narrows them per point with min and max. For points (10,
     * 20) and (30, -5), this gives latitudes 10 to 30 and longitudes -5 to 20, passed as (minLat,
     * maxLat, minLong, maxLong). An empty list keeps the start values, giving GeoBounds(90, -90,
     * 180, -180).
     */
    public static GeoBounds toGeoBounds(List<com.mapbox.mapboxsdk.geometry.LatLng> nativeLatLngList) {
        double minLat = 90d, minLong = 180d, maxLat = -90d, maxLong = -180d;
        for (com.mapbox.mapboxsdk.geometry.LatLng nativeLatLng : nativeLatLngList) {
            double lat = nativeLatLng.getLatitude();
            double lng = nativeLatLng.getLongitude();
            minLat = Math.min(minLat, lat);
            minLong = Math.min(minLong, lng);
            maxLat = Math.max(maxLat, lat);
            maxLong = Math.max(maxLong, lng);
        }
        return new GeoBounds(minLat, maxLat, minLong, maxLong);
    }
}
