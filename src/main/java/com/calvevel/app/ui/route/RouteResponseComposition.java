/*
 * Pairs a route response with optional public transport details. A null detail object, as the
 * one-argument constructor sets, marks a route that is not by public transport, and
 * isPublicTransportsRoute reports this.
 */
package com.calvevel.app.ui.route;

import com.calvevel.resource.proto.RouteResponseProtos;

public class RouteResponseComposition {
  private final RouteResponseProtos.RouteResponse mRouteResponse;
  private final PublicTransportsRouteInfo mPublicTransportsRouteInfo;

  public RouteResponseComposition(final RouteResponseProtos.RouteResponse routeResponse,
      final PublicTransportsRouteInfo publicTransportsRouteInfo) {
    mRouteResponse = routeResponse;
    mPublicTransportsRouteInfo = publicTransportsRouteInfo;
  }

  public RouteResponseComposition(final RouteResponseProtos.RouteResponse routeResponse) {
    mRouteResponse = routeResponse;
    mPublicTransportsRouteInfo = null;
  }

  public RouteResponseProtos.RouteResponse getRouteResponse() {
    return mRouteResponse;
  }

  /**
   * Check this before calling getPublicTransportsRouteInfo, which otherwise returns null.
   */
  public boolean isPublicTransportsRoute() {
    return mPublicTransportsRouteInfo != null;
  }

  public PublicTransportsRouteInfo getPublicTransportsRouteInfo() {
    return mPublicTransportsRouteInfo;
  }
}
