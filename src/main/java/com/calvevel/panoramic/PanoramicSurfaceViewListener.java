package com.calvevel.panoramic;

/**
 * Told when a tap on the panorama switches the immersive mode.
 */
public interface PanoramicSurfaceViewListener {

    void onToogleImmersiveMode(boolean isImmersiveModeEnabled);
}
