/*
 * Pairs one of two fixed indoor resolution levels with the templated tile URL that serves that
 * level. The enum maps a tile width reported by the server to a level and its split factor.
 * compareTo orders instances by enum declaration order, so sorting places 512 before 1024.
 */
package com.calvevel.app.panoramic;

public class IndoorResolution implements PanoramicResolution {

    public enum Resolution {
        IndoorResolution512x512(0, 512), IndoorResolution1024x1024(1, 1024);

        private int mSplitFactor;

        private int mTileWidth;

        Resolution(int splitFactor, int tileWidth) {
            mSplitFactor = splitFactor;
            mTileWidth = tileWidth;
        }

        private int getSplitFactor() {
            return mSplitFactor;
        }

        public static Resolution getFromTileWidth(int tileWidth) {
            for (Resolution res : values()) {
                if (tileWidth == res.mTileWidth) {
                    return res;
                }
            }
            // Any width other than 512 or 1024 ends up here. IndoorUrlProvider catches this and
            // skips that cube info.
            throw new IllegalArgumentException(String.format(
                    "Unknown indoor resolution tile width \"%d\"", tileWidth));
        }
    }

    /**
     * The only constructor always overwrites this default.
     */
    private Resolution mResolution = Resolution.values()[0];

    private String mTileTemplatizedUrl;

    public IndoorResolution(Resolution resolution, String url) {
        mResolution = resolution;
        mTileTemplatizedUrl = url;
    }

    public Resolution getEnum() {
        return mResolution;
    }

    public String getTileTemplatizedUrl() {
        return mTileTemplatizedUrl;
    }

    @Override
    public int getSplitFactor() {
        return mResolution.getSplitFactor();
    }

    @Override
    public int compareTo(PanoramicResolution another) {
        // Assumes the other resolution is indoor too; comparing against an OutdoorResolution
        // throws ClassCastException.
        IndoorResolution anotherIndoorResolution = (IndoorResolution) another;
        return this.mResolution.ordinal() - anotherIndoorResolution.mResolution.ordinal();
    }

}
