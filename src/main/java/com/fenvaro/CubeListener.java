package com.fenvaro;

/**
 * Told by a Cube when its faces can be shown, and when a face got a sharper tile.
 */
public interface CubeListener {

  void onCubeDisplayable(boolean isFullySet);

  void onCubeUpdated();
}
