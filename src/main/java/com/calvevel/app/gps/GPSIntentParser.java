/*
 * Builds a GPS deep-link URL string from a GPS intent. parseIntent rejects other intents, reads
 * the destination coordinates from either the deprecated or the current extras, and gets a
 * lowercase transport mode from getTransportModeName. It then formats each coordinate with
 * CoordinatesUtils and fills them, with the mode, into URL_FORMAT.
 */
package com.calvevel.app.gps;

import android.content.Intent;
import android.text.TextUtils;

import com.calvevel.gps.CalvevelGPSIntentBuilder;
import com.calvevel.webservices.resource.utils.CoordinatesUtils;

public class GPSIntentParser {

    /**
     * Placeholders are, in order, the lowercase transport mode, the first coordinate and the
     * second coordinate, each coordinate already formatted by CoordinatesUtils.
     */
    public static final String URL_FORMAT = "calvevel://fr.calvevel.com/gps/%1$s/%2$s,%3$s";

    @Deprecated
    public static final String ARRIVAL_LONGITUDE_KEY = "arrival_longitude";
    @Deprecated
    public static final String ARRIVAL_LATITUDE_KEY = "arrival_latitude";
    @Deprecated
    public static final String TRANSPORT_MODE_KEY = "transport_mode";
    @Deprecated
    public static final String ROUTE_OPTION_KEY = "route_option";

    /**
     * Tries three sources in turn: the current string extra, then the enum stored under the
     * deprecated key, then CAR. The result is lowercased, so a mode with enum name CAR becomes
     * "car".
     */
    public static String getTransportModeName(Intent intent) {
        String transportModeId = intent.getStringExtra(CalvevelGPSIntentBuilder.TRANSPORT_MODE);
        if (TextUtils.isEmpty(transportModeId)) {
            // The cast throws ClassCastException if the deprecated extra holds an object of
            // another type.
            final CalvevelGPSIntentBuilder.TransportMode transportMode = (CalvevelGPSIntentBuilder.TransportMode) intent.getSerializableExtra(TRANSPORT_MODE_KEY);
            if (transportMode != null) {
                transportModeId = transportMode.name();
            }
        }
        if (TextUtils.isEmpty(transportModeId)) {
            transportModeId = CalvevelGPSIntentBuilder.TransportMode.CAR.name();
        }
        return transportModeId.toLowerCase();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static String parseIntent(Intent intent) {
        // Returns null for a null intent or any action other than "com.calvevel.app.gps".
        if ((intent == null) || !CalvevelGPSIntentBuilder.ACTION.equals(intent.getAction())) {
            return null;
        }

        // Legacy extras are read longitude first, newer ones latitude first
        final boolean hasArrivalExtras = intent.hasExtra(ARRIVAL_LONGITUDE_KEY);
        // A missing extra becomes 0. For example, legacy extras with longitude 2.35 and latitude
        // 48.85 fill the URL as longitude then latitude, while newer extras with the same values
        // fill it as latitude then longitude.
        final double firstCoordinate = intent.getDoubleExtra(
                hasArrivalExtras
                        ? ARRIVAL_LONGITUDE_KEY
                        : CalvevelGPSIntentBuilder.DEST_LATITUDE,
                0.);
        final double secondCoordinate = intent.getDoubleExtra(
                hasArrivalExtras
                        ? ARRIVAL_LATITUDE_KEY
                        : CalvevelGPSIntentBuilder.DEST_LONGITUDE,
                0.);
        final String transportModeString = getTransportModeName(intent);
        final String first = CoordinatesUtils.INSTANCE.getCoordinatesForMultiPathRequests(firstCoordinate);
        final String second = CoordinatesUtils.INSTANCE.getCoordinatesForMultiPathRequests(secondCoordinate);
        // The order of the two coordinates in the result depends on which set of extras was
        // present.
        return String.format(URL_FORMAT, transportModeString, first, second);
    }
}
