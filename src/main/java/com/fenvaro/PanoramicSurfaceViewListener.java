/*
 * Receives renderer callbacks when a cube is shown or an arrow is tapped.
 */
package com.fenvaro;

public interface PanoramicSurfaceViewListener {

  void onCubeDisplayed(boolean isFullySet);
  void onWayArrowClicked(String fromWayId);
}
