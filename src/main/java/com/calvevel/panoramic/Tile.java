package com.calvevel.panoramic;

import android.graphics.Bitmap;

/**
 * One square part of a face of the panorama cube, with its bitmap once loaded.
 */
public interface Tile {

    TileIdentifier getId();

    /** Null until the bitmap is loaded. */
    Bitmap getBitmap();
}
