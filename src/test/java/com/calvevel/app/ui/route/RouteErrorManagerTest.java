/*
 * Calls RouteErrorManager's two static checks under Robolectric and reads the toast each one shows
 * through ShadowToast. checkRouteRequest returns false and toasts a departure or arrival error for
 * an unusable endpoint, and true otherwise. checkRouteResponse returns true and toasts the
 * matching message when the response carries an error, and false for Error.None. The location
 * helper builds a labelled location with or without a fixed coordinate.
 */
package com.calvevel.app.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvevel.app.R;
import com.calvevel.resource.proto.AddressProtos.Address;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.RouteRequestProtos.RouteRequest;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The route form's checks before a route is asked for, and the messages of the server's route errors. */
@RunWith(RobolectricTestRunner.class)
public class RouteErrorManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * withCoordinate decides whether the location is placed at 48.85, 2.35 or left with no
     * coordinate at all.
     */
    private Location location(String label, boolean withCoordinate) {
        final Location.Builder builder = Location.newBuilder().setAddress(Address.newBuilder().setLabel(label));
        if (withCoordinate) {
            builder.setCoordinate(Coordinate.newBuilder().setLatitude(48.85).setLongitude(2.35));
        }
        return builder.build();
    }

    @Test
    public void departureLeftAtItsHintIsRefusedAndMyLocationNeedsNoCoordinate() {
        // A departure labelled with the start-address hint text counts as not filled, even though
        // it has a coordinate.
        final RouteRequest hint = RouteRequest.newBuilder().addLocations(location(context.getString(R.string.route_start_address), true))
                .addLocations(location("Lyon", true)).build();
        assertFalse(RouteErrorManager.checkRouteRequest(context, hint));
        assertEquals(context.getString(R.string.error_departure_address_is_not_filled), ShadowToast.getTextOfLatestToast());

        // The my-location label is accepted with no coordinate, so the check passes and shows no
        // error.
        final RouteRequest fromMyLocation = RouteRequest.newBuilder().addLocations(location(context.getString(R.string.my_location), false))
                .addLocations(location("Lyon", true)).build();
        assertTrue(RouteErrorManager.checkRouteRequest(context, fromMyLocation));

        final RouteRequest arrivalWithoutCoordinate = RouteRequest.newBuilder().addLocations(location("Paris", true))
                .addLocations(location("Lyon", false)).build();
        // An arrival with a real label but no coordinate is refused, and the arrival message is
        // shown.
        assertFalse(RouteErrorManager.checkRouteRequest(context, arrivalWithoutCoordinate));
        assertEquals(context.getString(R.string.error_arrival_address_is_not_filled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorIsShownWithItsMessageAndNoneIsNoError() {
        // Here true means an error was found and shown, which is the reverse of
        // checkRouteRequest's true.
        assertTrue(RouteErrorManager.checkRouteResponse(context, RouteResponse.newBuilder().setError(RouteResponse.Error.SameArrivalAndDeparture).build()));
        assertEquals(context.getString(R.string.error_routeresponse_error_samearrivalanddeparture), ShadowToast.getTextOfLatestToast());
        assertFalse(RouteErrorManager.checkRouteResponse(context, RouteResponse.newBuilder().setError(RouteResponse.Error.None).build()));
    }
}
