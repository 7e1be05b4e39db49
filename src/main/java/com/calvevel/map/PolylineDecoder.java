/*
 * Decodes strings in the encoded polyline format. Each value is a run of 5-bit chunks, lowest
 * chunk first, with every character offset by 63 (0x3F). The 0x20 bit of a chunk means another
 * chunk follows. decodePoly reads latitude and longitude deltas in pairs and sums them into
 * GeoPoints, while decodePolyLevel reads single deltas and sums them into levels.
 */
package com.calvevel.map;

import com.calvevel.geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodeur d'encodage d'une ligne
 */
class PolylineDecoder {
    /**
     * Converti une Polyline "encode" en liste "decode" de GeoPoint
     * 
     * @param encoded
     *            Polyline encode
     */
    public List<GeoPoint> decodePoly(final String encoded) {
        List<GeoPoint> poly;
        poly = new ArrayList<GeoPoint>();
        final int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // An empty string gives an empty list. A string that ends partway through a value
                // makes charAt throw StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 0x3F;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign. An odd result is turned negative by inverting result
            // >> 1, so result 3 gives ~1 = -2, while result 4 gives 2.
            final int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 0x3F;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            final int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // The totals are in units of 1e-5 degree, so a running total of 3850000 becomes 38.5.
            // Longitude is passed to GeoPoint before latitude.
            final GeoPoint p = new GeoPoint(lng / 1E5, lat / 1E5);
            poly.add(p);
        }
        return poly;
    }

    /**
     * Decoder pour les niveaux d'une ligne.
     * 
     * @param encoded
     *            Niveaux encodes
     */
    public List<Integer> decodePolyLevel(final String encoded) {
        List<Integer> poly;
        // Each level in the list is the running sum of all deltas read so far, starting from 0.
        Integer level = 0;
        poly = new ArrayList<Integer>();
        final int len = encoded.length();
        int index = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 0x3F;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            final int delta = ((result & 1) > 0 ? ~(result >> 1) : (result >> 1));
            level += delta;
            poly.add(level);
        }

        return poly;
    }
}
