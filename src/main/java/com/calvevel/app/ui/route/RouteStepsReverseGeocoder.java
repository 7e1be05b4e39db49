/*
 * Looks up an address for each route step's coordinate and reports the results once every step has
 * an answer. start builds one location-by-coordinate request per step and sends them all. The
 * shared response listener then stores each reply under the steps whose request it answers; errors
 * and non-address results are stored as null. When the result map holds as many steps as the
 * coordinate map, the listener receives that map together with the submitRoute flag.
 */
package com.calvevel.app.ui.route;

import android.content.Context;
import android.util.Log;

import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.common.RequestHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationResponseProtos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteStepsReverseGeocoder {

  private static String TAG = RouteStepsReverseGeocoder.class.getSimpleName();

  private final OnResource<LocationResponseProtos.LocationResponse> mOnLocationResponseListener;

  /**
   * Filled by the callbacks. Its size, compared with mStepToCoordMap, is the completion test, and
   * null entries count because EnumMap keeps null values.
   */
  private final EnumMap<RouteStep, LocationProtos.Location> mStepToLocationMap = new EnumMap<RouteStep, LocationProtos.Location>(
      RouteStep.class);

  /**
   * Filled only by start, which also treats a non-empty map as the already-started marker.
   */
  private final EnumMap<RouteStep, ResourceRequest> mStepToRequestMap = new EnumMap<RouteStep, ResourceRequest>(
      RouteStep.class);

  private final EnumMap<RouteStep, CoordinateProtos.Coordinate> mStepToCoordMap;

  /**
   * Copies stepToCoordMap so later changes by the caller cannot alter the step count used for
   * completion; no request is sent until start is called.
   */
  public RouteStepsReverseGeocoder(final EnumMap<RouteStep, CoordinateProtos.Coordinate> stepToCoordMap,
      final OnRouteStepsReverseGeocodedListener onStepsReverseGeocodedListener,
      final boolean submitRoute) {
    // Duplicate map
    mStepToCoordMap = new EnumMap<RouteStep, CoordinateProtos.Coordinate>(stepToCoordMap);

    mOnLocationResponseListener = new OnResource<LocationResponseProtos.LocationResponse>() {
      @Override
      public void onNewResource(String key, ResourceRequest request,
          LocationResponseProtos.LocationResponse resource) {
        // Only the first returned location is used, and only when its type is LOCATION; an empty
        // reply and any other type both store null, so the step still counts as done.
        if (resource.getLocationsCount() > 0) {
          final LocationProtos.Location firstLocation = resource.getLocations(0);
          if (firstLocation.getType().equals(LocationProtos.Location.Type.LOCATION)) {
            putLocationInResultMap(request, firstLocation);
          } else {
            // Not an address ! Do not use returned location
            putLocationInResultMap(request, null);
            Log.w(TAG, String.format("Expected 'LOCATION' (address) but received '%s'",
                firstLocation.getType().name()));
          }
        } else {
          putLocationInResultMap(request, null);
        }

        checkAllRequestsCompleted(onStepsReverseGeocodedListener);
      }

      @Override
      public void onResourceError(String key, ResourceRequest request, Exception e) {
        Log.d(TAG, String.format("onResourceError %s", request.getUrl()));

        putLocationInResultMap(request, null);
        checkAllRequestsCompleted(onStepsReverseGeocodedListener);
      }

      private void checkAllRequestsCompleted(
          OnRouteStepsReverseGeocodedListener onStepsReverseGeocodedListener) {
        Log.d(TAG, String.format("checkAllRequestsCompleted %d %d", mStepToLocationMap.size(),
            mStepToCoordMap.size()));

        // Fires once the last step gets an entry; the map handed over is this object's own map,
        // not a copy.
        if (mStepToLocationMap.size() == mStepToCoordMap.size()) {
          onStepsReverseGeocodedListener.onRouteStepsReverseGeocoded(mStepToLocationMap,
              submitRoute);
        }
      }
    };
  }

  public void start(final Context context) {

    // With an empty coordinate map no request is created, so this guard never trips and the
    // listener is never called.
    if (!mStepToRequestMap.isEmpty()) {
      throw new IllegalStateException("Method has already been called.");
    }

    // Create requests
    Set<Map.Entry<RouteStep, CoordinateProtos.Coordinate>> stepAndCoordSet = mStepToCoordMap.entrySet();
    for (Map.Entry<RouteStep, CoordinateProtos.Coordinate> stepAndCoordEntry : stepAndCoordSet) {
      ResourceRequest request =
          RequestHelper.createLocationByCoordinateRequest(context, stepAndCoordEntry.getValue());
      mStepToRequestMap.put(stepAndCoordEntry.getKey(), request);
    }


    ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);

    // Current implementation : many requests are sent one after the other
    Collection<ResourceRequest> requests = mStepToRequestMap.values();
    // EnumMap iterates in RouteStep declaration order, so requests go out from start through the
    // waypoints to end, each without waiting for the previous answer.
    for (ResourceRequest request : requests) {
      resourceManager.getByCallback(context, request, mOnLocationResponseListener);
    }

  }

  /**
   * Collects every step whose request equals the answered one, so when two steps' requests compare
   * equal, one reply fills both.
   */
  private List<RouteStep> getRouteSteps(ResourceRequest request) {
    Set<Map.Entry<RouteStep, ResourceRequest>> entrySet = mStepToRequestMap.entrySet();
    List<RouteStep> routeStepList = new ArrayList<RouteStep>();

    for (Map.Entry<RouteStep, ResourceRequest> routeStepResourcedRequest : entrySet) {
      ResourceRequest currentRequest = routeStepResourcedRequest.getValue();

      if (currentRequest.equals(request)) {
        routeStepList.add(routeStepResourcedRequest.getKey());
      }

    }
    return routeStepList;
  }

  public void putLocationInResultMap(ResourceRequest request, LocationProtos.Location firstLocation) {
    List<RouteStep> routeStepList = getRouteSteps(request);

    for (RouteStep routeStep : routeStepList) {
      mStepToLocationMap.put(routeStep, firstLocation);
    }

  }

  /**
   * Declaration order fixes the iteration order of every EnumMap keyed by these steps.
   */
  public enum RouteStep {
    start, waypoint1, waypoint2, waypoint3, waypoint4, waypoint5, waypoint6, end
  }

}
