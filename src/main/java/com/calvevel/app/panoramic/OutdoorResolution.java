/*
 * Wraps one of two fixed outdoor resolution levels, each with a split factor and the zoom id used
 * in tile URLs. compareTo orders instances by enum declaration order, so the 512 level sorts
 * first.
 */
package com.calvevel.app.panoramic;

public class OutdoorResolution implements PanoramicResolution {

    public enum Resolution {
        /**
         * The url id becomes the z_0 or z_1 directory in OutdoorUrlProvider tile URLs.
         */
        OutdoorResolution512x512(0, "0"),
        OutdoorResolution1024x1024(1, "1");

        private final int mSplitFactor;

        private final String mUrlId;

        Resolution(int splitFactor, String urlId) {
            mSplitFactor = splitFactor;
            mUrlId = urlId;
        }

        private int getSplitFactor() {
            return mSplitFactor;
        }

        private String getUrlId() {
            return mUrlId;
        }
    }

    private final Resolution mResolution;

    public OutdoorResolution(Resolution resolution) {
        mResolution = resolution;
    }

    public String getUrlId() {
        return mResolution.getUrlId();
    }

    @Override
    public int getSplitFactor() {
        return mResolution.getSplitFactor();
    }

    @Override
    public int compareTo(PanoramicResolution another) {
        // Comparing against an IndoorResolution throws ClassCastException.
        OutdoorResolution anotherOutdoorResolution = (OutdoorResolution) another;
        return mResolution.ordinal() - anotherOutdoorResolution.mResolution.ordinal();
    }

}
