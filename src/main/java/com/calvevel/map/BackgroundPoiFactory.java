/*
 * Turns a map feature into a BackgroundPOI, taking the position from the geometry and the other
 * fields from the feature's JSON properties. A bounding box wins when present and its center is
 * used; otherwise only a Point geometry is accepted. Any other geometry, a missing feature or
 * missing properties yields null.
 */
package com.calvevel.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonObject;
import com.mapbox.geojson.BoundingBox;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.GeoJson;
import com.mapbox.geojson.Point;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.model.BackgroundPOI;

import java.util.List;

public class BackgroundPoiFactory {

    public static final String GEOMETRY_POINT = "Point";

    public static BackgroundPOI fromFeature(Feature feature) {
        if (feature != null) {
            GeoJson geoJson = feature.geometry();
            if (geoJson != null) {
                BoundingBox bbox = geoJson.bbox();
                if (bbox != null) {
                    GeoBounds bounds = new GeoBounds(bbox.north(), bbox.south(), bbox.east(), bbox.west());
                    LatLng coordinates = bounds.getCenter();
                    return fromProperties(feature.properties(), coordinates);
                } else if (GEOMETRY_POINT.equals(geoJson.type())) {
                    // The cast is guarded by the type check above. GeoJSON stores a position as
                    // [longitude, latitude], so index 1 is the latitude and index 0 the longitude.
                    List<Double> pointCoordinates = ((Point)geoJson).coordinates();
                    LatLng coordinates = new LatLng(pointCoordinates.get(1), pointCoordinates.get(0));
                    return fromProperties(feature.properties(), coordinates);
                }
            }
        }

        return null;
    }

    @VisibleForTesting
    public static BackgroundPOI fromProperties(@Nullable JsonObject properties, @NonNull LatLng coordinates) {
        return properties == null ? null : BackgroundPOI.parseProperties(properties.toString(), coordinates);
    }

}
