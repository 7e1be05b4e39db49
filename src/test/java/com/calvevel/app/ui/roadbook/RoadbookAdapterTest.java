/*
 * Drives RoadbookAdapter under Robolectric with a departure, a list of actions and an arrival,
 * then builds each row with getView and reads its text views and visibilities. The first test
 * checks that the two ends show their address after a resource prefix, while the step between them
 * gets the number 1 and a shown distance. The second test checks the vehicle change duration text
 * on two steps. The helpers build protobuf locations and actions and read a TextView's text by id.
 */
package com.calvevel.app.ui.roadbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.resource.proto.ActionProtos.Action;
import com.calvevel.resource.proto.AddressProtos.Address;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.VehicleProtos.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The roadbook's rows: departure and arrival by their addresses, numbered steps between, with their distances. */
@RunWith(RobolectricTestRunner.class)
public class RoadbookAdapterTest {

    @Test
    public void rowsShowTheAddressesAtTheEndsAndNumberedStepsBetween() {
        final Context context = RuntimeEnvironment.getApplication();
        final RoadbookAdapter adapter = new RoadbookAdapter(context, LayoutInflater.from(context));
        // Three actions give three rows: the Start and End rows take their text from the two
        // locations, not from their empty action labels.
        adapter.update(location("1 rue de Rivoli"), Arrays.asList(
                action(Action.Type.Start, "", 0),
                action(Action.Type.WalkStart, "Rue de Rennes", 850),
                action(Action.Type.End, "", 0)), location("Gare Montparnasse"));

        assertEquals(3, adapter.getCount());
        // A null convert view makes the adapter inflate a new row for each call, so no row is
        // reused here.
        final View start = adapter.getView(0, null, null);
        assertEquals(context.getString(R.string.route_start_address) + " : 1 rue de Rivoli", text(start, R.id.text_label));
        assertEquals(View.GONE, start.findViewById(R.id.layout_action_number).getVisibility());

        final View step = adapter.getView(1, null, null);
        assertEquals("Rue de Rennes", text(step, R.id.text_label));
        assertEquals("1", text(step, R.id.text_action_number));
        assertEquals(View.VISIBLE, step.findViewById(R.id.text_distance).getVisibility());

        final View end = adapter.getView(2, null, null);
        assertEquals(context.getString(R.string.route_end_address) + " : Gare Montparnasse", text(end, R.id.text_label));
        // The end row keeps its distance view's space (INVISIBLE), while the start row drops its
        // number layout altogether (GONE).
        assertEquals(View.INVISIBLE, end.findViewById(R.id.text_distance).getVisibility());
    }

    @Test
    public void aSectionOfOneActionShowsNoTimeOfTheSectionBefore() {
        final Context context = RuntimeEnvironment.getApplication();
        final RoadbookAdapter adapter = new RoadbookAdapter(context, LayoutInflater.from(context));
        // a walk of 300 s, a line boarded and left at once, then a walk of 100 s
        adapter.update(location("1 rue de Rivoli"), Arrays.asList(
                action(Action.Type.Start, "", 0),
                action(Action.Type.WalkStart, "Rue de Rennes", 100),
                action(Action.Type.Waypoint, "Rue du Bac", 400),
                action(Action.Type.TransportStart, "Ligne 12", 500),
                action(Action.Type.WalkStart, "Rue de Sèvres", 900),
                action(Action.Type.End, "", 1000)), location("Gare Montparnasse"));

        final String prefix = context.getString(R.string.roadbook_vehicle_change_duration) + " ";
        // The helper sets time equal to distance, so the actions sit at 0, 100, 400, 500, 900 and
        // 1000 s; the 300 s walk of the comment above, 400 minus 100, shows as 5mn on the first
        // step's row.
        assertEquals(prefix + "5mn", text(adapter.getView(1, null, null), R.id.text_vehicle_change_duration));
        // The row of the transport line, a section of one action, shows the prefix alone with no
        // time after it.
        assertEquals(prefix, text(adapter.getView(3, null, null), R.id.text_vehicle_change_duration));
    }

    private static Location location(String label) {
        return Location.newBuilder().setAddress(Address.newBuilder().setLabel(label)).build();
    }

    private static Action action(Action.Type type, String label, int distance) {
        // Time takes the same value as distance, so one number places an action in both, and every
        // action is pedestrian.
        return Action.newBuilder().setType(type).setLabel(label).setDistance(distance).setTime(distance).setVehicle(Vehicle.Pedestrian).build();
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
