package com.k.geohash;

/**
 * A geohash: a point's latitude and longitude halved in turn, bit by bit, written in base 32.
 */
public final class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final String mHash;

    private GeoHash(String hash) {
        mHash = hash;
    }

    /** The cell of this many characters that holds the point. */
    public static GeoHash withPrecision(double latitude, double longitude, int characters) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < characters) {
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return new GeoHash(hash.toString());
    }

    public String toHashString() {
        return mHash;
    }
}
