/*
 * A resolution level with a split factor, ordered by level.
 */
package com.calvevel.app.panoramic;

public interface PanoramicResolution extends Comparable<PanoramicResolution> {
    int getSplitFactor();
}
