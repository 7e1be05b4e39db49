package com.mapbox.mapboxsdk.net;

/**
 * Stand-in for the Mapbox Maps SDK 9.2.1 NativeConnectivityListener, which tells the native
 * libmapbox-gl about the network; that library can't load here, so there is no one to tell.
 */
class NativeConnectivityListener implements ConnectivityListener {

  NativeConnectivityListener() {
  }

  @Override
  public void onNetworkStateChanged(boolean connected) {
  }
}
