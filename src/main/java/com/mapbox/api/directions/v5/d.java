/*
 * Rewrites a successful directions response so that each route in its body carries a RouteOptions
 * built from the MapboxDirections instance given at construction. The public method a first checks
 * the response with hasNoRoutes and returns it as is when there is nothing to rewrite. Otherwise
 * routesWithOptions builds the edited route list, and a wraps that list in a new successful
 * Retrofit response. The MapboxDirections instance is the one piece of state, and every route
 * reads its options from it.
 */
package com.mapbox.api.directions.v5;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.api.directions.v5.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class d {

  /**
   * Every option copied into a route comes from this object, and routesWithOptions reads it again
   * for each route.
   */
  public final MapboxDirections a;

  public d(MapboxDirections directions) {
    this.a = directions;
  }

  /**
   * Returns the response unchanged when it carries no routes, otherwise a copy whose routes
   * carry the route options of the request.
   */
  public Response<DirectionsResponse> a(Response<DirectionsResponse> response) {
    // Unsuccessful responses, a null body or an empty route list are passed through untouched.
    // Without this check, routesWithOptions would dereference a missing body.
    if (hasNoRoutes(response)) {
      return response;
    }
    List<DirectionsRoute> updatedRoutes = routesWithOptions(response);
    // Response.success rejects a raw response that is not successful, so a new raw okhttp response
    // is built with code 200 and message OK. It keeps the original protocol, headers and request;
    // the original status code and message are not carried over.
    return Response.success(
      response.body().toBuilder()
        .routes(updatedRoutes)
        .build(),
      new okhttp3.Response.Builder()
        .code(200)
        .message("OK")
        .protocol(response.raw().protocol())
        .headers(response.headers())
        .request(response.raw().request())
        .build()
    );
  }

  /**
   * Makes one edited copy per route, in the original order, through toBuilder so that all other
   * route fields are kept, and collects the copies in a new list. Of the options, only requestUuid
   * and signature are not read from a. The uuid comes from the response body and the signature
   * from each route itself.
   */
  private List<DirectionsRoute> routesWithOptions(Response<DirectionsResponse> response) {
    List<DirectionsRoute> originalRoutes = response.body().routes();
    List<DirectionsRoute> editedRoutes = new ArrayList<>();
    for (DirectionsRoute originalRoute : originalRoutes) {
      // The bearings value goes through String.valueOf before parsing, and a null value stays null
      // instead of becoming the text "null".
      DirectionsRoute editedRoute = originalRoute.toBuilder()
        .routeOptions(RouteOptions.builder()
          .directionsProfile(a.directionsProfile())
          .queryParams(a.s())
          .waypointNames(a.E())
          .profile(a.r())
          .coordinates(a.i())
          .waypointIndicesList(
            ParseUtils.parseToIntegers(a.D())
          )
          .waypointNamesList(
            ParseUtils.parseToStrings(a.E())
          )
          .waypointTargetsList(
            ParseUtils.parseToPoints(a.F())
          )
          .continueStraight(a.h())
          .annotationsList(
            ParseUtils.parseToStrings(a.c())
          )
          .approachesList(
            ParseUtils.parseToStrings(a.d())
          )
          .bearingsList(
            ParseUtils.parseToListOfListOfDoubles(a.f() == null ? null : String.valueOf(a.f())))
          .alternatives(a.b())
          .language(a.o())
          .radiusesList(
            ParseUtils.parseToDoubles(a.t())
          )
          .user(a.x())
          .voiceInstructions(a.y())
          .bannerInstructions(a.e())
          .roundaboutExits(a.u())
          .geometries(a.m())
          .overview(a.q())
          .steps(a.v())
          .exclude(a.l())
          .voiceUnits(a.z())
          .requestUuid(response.body().uuid())
          .baseUrl(a.baseUrl())
          .walkingOptions(a.A())
          .signature(originalRoute.signature())
          .devBetterRouteThresHold(a.devBetterRouteThresHold())
          .build()
        )
        .build();
      editedRoutes.add(editedRoute);
    }
    return editedRoutes;
  }

  /**
   * The checks short-circuit left to right, so routes() is only reached once the response is
   * successful and its body is non-null.
   */
  private boolean hasNoRoutes(Response<DirectionsResponse> response) {
    return !response.isSuccessful() || response.body() == null || response.body().routes().isEmpty();
  }
}
