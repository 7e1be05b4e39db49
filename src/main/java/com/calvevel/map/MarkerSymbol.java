/*
 * A map marker built from a PoiMarker, carrying a normal bitmap, an optional selected bitmap and a
 * z-order taken from the POI's rank. Markers of this type are ordered by z-order first, then by
 * latitude and longitude with higher values first, and finally by id. Any other annotation falls
 * back to the parent ordering. destroy nulls the marker's map, view, position and display fields.
 */
package com.calvevel.map;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.UUID;

/**
 * Class to display Symbol Marker
 */
public class MarkerSymbol extends Marker {

    /**
     * the bitmap which represent symbol
     */
    public Bitmap iconBitmap;
    /**
     * the bitmap which represent symbol when selected
     */
    public Bitmap selectedIconBitmap;

    /**
     * Primary sort key in compareTo; the constructor sets it from the POI rank.
     */
    private int zOrder;

    public MarkerSymbol(PoiMarker poiMarker, MapboxMap mapboxMap) {
        super(poiMarker.options);
        setMapboxMap(mapboxMap);
        setZOrder(poiMarker.rank);

        iconBitmap = poiMarker.icon;
        selectedIconBitmap = poiMarker.selectedIcon;

        // A random 64-bit id, taken from a UUID's high bits, serves as the final tie-breaker in
        // compareTo.
        setId(UUID.randomUUID().getMostSignificantBits());
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * Clear the marker's references
     */
    public void destroy() {
        setMapboxMap(null);
        setMapView(null);
        setPosition(null);
        setSnippet(null);
        setIcon(null);
        setTitle(null);
    }

    @Override
    public int compareTo(@NonNull Annotation annotation) {
        if (annotation instanceof MarkerSymbol) {
            MarkerSymbol another = ((MarkerSymbol) annotation);
            // A lower z-order sorts first.
            int compareZ = Double.compare(getZOrder(), another.getZOrder());
            if (compareZ != 0) {
                // Compare z-index value first
                return compareZ;
            } else {
                // When zIndex is equal, compare latitudes
                LatLng latLng = getPosition();
                LatLng anotherLatLng = another.getPosition();

                // The arguments are reversed so the higher latitude sorts first, e.g. 48.9 before
                // 48.8. Longitude below follows the same rule.
                int compareLatitude = Double.compare(anotherLatLng.getLatitude(), latLng.getLatitude());
                if (compareLatitude != 0) {
                    return compareLatitude;
                }

                int compareLongitude = Double.compare(anotherLatLng.getLongitude(), latLng.getLongitude());
                if (compareLongitude != 0) {
                    return compareLongitude;
                }

                // When positions are equal, compare ids
                return Long.compare(getId(), another.getId());
            }
        } else {
            // Comparison against a non-MarkerSymbol annotation uses Marker's ordering.
            return super.compareTo(annotation);
        }
    }

    @Override
    @VisibleForTesting
    public MapboxMap getMapboxMap() {
        return super.getMapboxMap();
    }

    public Bitmap getBitmap() {
        return iconBitmap;
    }

    public Bitmap getSelectedBitmap() {
        // Falls back to the normal icon when no selected icon was given.
        return selectedIconBitmap != null ? selectedIconBitmap : iconBitmap;
    }

    public void updateBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public void updateSelectedBitmap(Bitmap bitmap) {
        this.selectedIconBitmap = bitmap;
    }
}
