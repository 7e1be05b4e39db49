/*
 * Validates a route request's first and last locations before it is sent, and turns an error code
 * in a route response into a localized message. Both checks report the problem through AppError
 * and return a flag. checkRouteRequest returns true when the request is valid, but
 * checkRouteResponse returns true when the response carries an error, so callers test the two
 * results in opposite senses.
 */
package com.calvevel.app.ui.route;

import android.content.Context;

import com.calvevel.app.R;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.RouteRequestProtos;
import com.calvevel.resource.proto.RouteResponseProtos;

public class RouteErrorManager {

  /**
   * A location passes when its address label differs from the hint string and it either has a
   * coordinate or its label is the "my location" string. The departure is checked first, and the
   * arrival only if the departure passes, so at most one message is shown. The request must hold
   * at least one location, because getLocations(0) throws on an empty list. With a single
   * location, that same location is checked as both departure and arrival.
   */
  public static boolean checkRouteRequest(final Context context,
      final RouteRequestProtos.RouteRequest routeRequest) {
    boolean valid = true;

    LocationProtos.Location departure;

    departure = routeRequest.getLocations(0);
    // A label equal to the start-address hint string counts as unfilled, the same as a missing
    // label.
    if (!(departure.hasAddress() && departure.getAddress().hasLabel() && !departure.getAddress()
        .getLabel().equals(context.getString(R.string.route_start_address)))) {
      valid = false;
      AppError.show(context, R.string.error_departure_address_is_not_filled);
    } else if (!departure.hasCoordinate() && !hasMyLocationAddressLabel(context, departure)) {
      // Without a coordinate, only the "my location" label is accepted, so any other label with no
      // coordinate ends here.
      valid = false;
      AppError.show(context, R.string.error_departure_address_is_not_filled);
    } else {
      // The arrival is the last element, so any waypoints in between are not validated here.
      LocationProtos.Location arrival = routeRequest.getLocations(routeRequest.getLocationsCount() - 1);
      if (!(arrival.hasAddress() && arrival.getAddress().hasLabel() && !arrival.getAddress()
          .getLabel().equals(context.getString(R.string.route_end_address)))) {
        valid = false;
        AppError.show(context, R.string.error_arrival_address_is_not_filled);
      } else if (!arrival.hasCoordinate() && !hasMyLocationAddressLabel(context, arrival)) {
        valid = false;
        AppError.show(context, R.string.error_arrival_address_is_not_filled);

      }
    }

    return valid;
  }

  /**
   * Used for both departure and arrival: true only when the address label exactly equals the
   * localized "my location" string.
   */
  private static boolean hasMyLocationAddressLabel(final Context context,
      final LocationProtos.Location departure) {
    boolean result = false;
    if (departure.hasAddress() && departure.getAddress().hasLabel()
        && departure.getAddress().getLabel().equals(context.getString(R.string.my_location))) {
      result = true;
    }
    return result;
  }

  public static boolean checkRouteResponse(final Context context,
      final RouteResponseProtos.RouteResponse routeResponse) {
    boolean error = false;

    // An absent error field and an explicit None both mean success, and nothing is shown.
    if (routeResponse.hasError()
        && routeResponse.getError() != RouteResponseProtos.RouteResponse.Error.None) {
      error = true;
      AppError.show(context, getErrorMessage(routeResponse));
    }
    return error;
  }

  /**
   * Maps each known error code to its string resource; any code without a case, None included,
   * falls back to the generic route error message.
   */
  private static int getErrorMessage(final RouteResponseProtos.RouteResponse routeResponse) {
    int message;
    switch (routeResponse.getError()) {
      case NoStart:
        message = R.string.error_routeresponse_error_nostart;
        break;
      case NoEnd:
        message = R.string.error_routeresponse_error_noend;
        break;
      case SameArrivalAndDeparture:
        message = R.string.error_routeresponse_error_samearrivalanddeparture;
        break;
      case TooLongItinerary:
        message = R.string.error_routeresponse_error_toolongitinerary;
        break;
      case TooLongForPedestrian:
        message = R.string.error_routeresponse_error_toolongforpedestrian;
        break;
      case NoProvider:
        message = R.string.error_routeresponse_error_noprovider;
        break;
      case NoStartProvider:
        message = R.string.error_routeresponse_error_nostartprovider;
        break;
      case NoEndProvider:
        message = R.string.error_routeresponse_error_noendprovider;
        break;
      case NoStartToEndProvider:
        message = R.string.error_routeresponse_error_nostarttoendprovider;
        break;
      case UnavailableDate:
        message = R.string.error_routeresponse_error_unavailabledate;
        break;
      case RequestTimeout:
        message = R.string.error_routeresponse_error_requesttimeout;
        break;
      case NoStartAction:
        message = R.string.error_routeresponse_error_nostartaction;
        break;
      case NoEndAction:
        message = R.string.error_routeresponse_error_noendaction;
        break;
      case NoNetworkConnexion:
        message = R.string.error_routeresponse_error_nonetworkconnexion;
        break;
      case NoStopStation:
        message = R.string.error_routeresponse_error_nostopstation;
        break;
      case NoStartStation:
        message = R.string.error_routeresponse_error_nostartstaction;
        break;
      case ImpossibleDate:
        message = R.string.error_routeresponse_error_impossibledate;
        break;
      default:
        message = R.string.error_routeresponse_error;
        break;
    }
    return message;
  }
}
