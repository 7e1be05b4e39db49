/*
 * Builds the route summary header from a route and its response. updateSummary picks a dark or
 * light layout for the ViewStub, inflates it, and fills the title row through setTitle. It then
 * hides every optional row and shows only the rows that fit the response's vehicle. The title
 * shows either the route title or a formatted public transport date and time, built by
 * dateTimeToHumanReadable. All methods are static and keep no state between calls.
 */
package com.calvevel.app.ui.roadbook;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.resource.proto.PublicTransportOptionsProtos.PublicTransportOptions;
import com.calvevel.resource.proto.RouteProtos.Route;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;
import com.calvevel.resource.proto.RouteSummaryProtos.RouteSummary;

public class RoadbookHeaderManager {

    /**
     * Chooses which summary layout the stub inflates: DARK uses roadbook_summary_dark and LIGHT
     * uses roadbook_summary_light.
     */
    public enum SummaryStyleColor {
        SUMMARY_COLOR_DARK, SUMMARY_COLOR_LIGHT;
    }

    /**
     * The stub is consumed by inflation, so call this once per ViewStub. A null style matches
     * neither branch, and the stub then inflates whatever layout resource it already holds.
     */
    public static void updateSummary(final Context context, final ViewStub viewStubSummary, final SummaryStyleColor summaryStyleColor, 
            final Route route, final RouteResponse routeResponse) {
        RouteSummary routeSummary = route.getSummary();

        // inflate summary
        if (summaryStyleColor == SummaryStyleColor.SUMMARY_COLOR_DARK) {
            viewStubSummary.setLayoutResource(R.layout.roadbook_summary_dark);
        } else if (summaryStyleColor == SummaryStyleColor.SUMMARY_COLOR_LIGHT) {
            viewStubSummary.setLayoutResource(R.layout.roadbook_summary_light);
        }
        // ViewStub.inflate swaps the stub out of its parent for the inflated view. A second call
        // on the same stub fails because the stub no longer has a parent.
        View summaryView = viewStubSummary.inflate();

        final TextView label = (TextView) summaryView.findViewById(R.id.roadbook_summary_title_label);
        final TextView value = (TextView) summaryView.findViewById(R.id.roadbook_summary_title_value);

        setTitle(label, value, route, routeResponse, context);

        TextView durationText = (TextView) summaryView.findViewById(R.id.roadbook_summary_duration);
        View lengthDivider = summaryView.findViewById(R.id.roadbook_summary_distance_divider);
        View lengthTextLayout = summaryView.findViewById(R.id.roadbook_summary_distance_layout);
        TextView lengthText = (TextView) summaryView.findViewById(R.id.roadbook_summary_distance);
        View fuelDivider = summaryView.findViewById(R.id.roadbook_summary_fuel_divider);
        View fuelTextLayout = summaryView.findViewById(R.id.roadbook_summary_fuel_layout);
        TextView fuelText = (TextView) summaryView.findViewById(R.id.roadbook_summary_fuel_cost);
        View tollDivider = summaryView.findViewById(R.id.roadbook_summary_toll_divider);
        View tollTextLayout = summaryView.findViewById(R.id.roadbook_summary_toll_layout);
        TextView tollText = (TextView) summaryView.findViewById(R.id.roadbook_summary_toll_cost);
        View bikeDivider = summaryView.findViewById(R.id.roadbook_summary_bike_divider);
        View bikeTextLayout = summaryView.findViewById(R.id.roadbook_summary_bike_layout);
        TextView bikeText = (TextView) summaryView.findViewById(R.id.roadbook_summary_bike_type);
        View transportDivider = summaryView.findViewById(R.id.roadbook_summary_transport_divider);
        View transportZonesLayout = summaryView.findViewById(R.id.roadbook_summary_transport_layout);
        TextView transportZoneLabel = (TextView) summaryView.findViewById(R.id.roadbook_summary_transport_zone_label);
        TextView transportZoneValue = (TextView) summaryView.findViewById(R.id.roadbook_summary_transport_zone_value);

        // hide everything
        lengthDivider.setVisibility(View.GONE);
        lengthTextLayout.setVisibility(View.GONE);
        fuelDivider.setVisibility(View.GONE);
        fuelTextLayout.setVisibility(View.GONE);
        tollDivider.setVisibility(View.GONE);
        tollTextLayout.setVisibility(View.GONE);
        bikeDivider.setVisibility(View.GONE);
        bikeTextLayout.setVisibility(View.GONE);
        transportDivider.setVisibility(View.GONE);
        transportZonesLayout.setVisibility(View.GONE);

        // Every optional row is GONE at this point, so each case only reveals its own rows;
        // duration is set in all cases. Car shows length, fuel and optional toll. Pedestrian shows
        // only length. The two bike cases show length and a bike type. Any other vehicle shows
        // duration and optional zones.
        switch (routeResponse.getVehicle()) {
            case Car: {
                durationText.setText(DistanceAndTimeHelper.formatTime(routeSummary.getTime()));

                lengthText.setText(DistanceAndTimeHelper.formatDistance(routeSummary.getLength()));
                lengthDivider.setVisibility(View.VISIBLE);
                lengthTextLayout.setVisibility(View.VISIBLE);

                // The fuel cost string is shown as given, followed by the rounded liters in
                // parentheses. For example, a fuelLiters value of "4.3L" becomes "(4L)" through
                // getRoundedLiters.
                fuelText.setText(routeSummary.getFuelCost() + " (" + getRoundedLiters(routeSummary.getFuelLiters())
                        + ")");
                fuelDivider.setVisibility(View.VISIBLE);
                fuelTextLayout.setVisibility(View.VISIBLE);

                // A toll cost that is absent or empty leaves the toll row and its divider hidden.
                boolean tollFees = routeSummary.hasTollCost() && !routeSummary.getTollCost().equals("");
                if (tollFees) {
                    tollText.setText(routeSummary.getTollCost());
                    tollDivider.setVisibility(View.VISIBLE);
                    tollTextLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case Pedestrian:
                durationText.setText(DistanceAndTimeHelper.formatTime(routeSummary.getTime()));

                lengthText.setText(DistanceAndTimeHelper.formatDistance(routeSummary.getLength()));
                lengthDivider.setVisibility(View.VISIBLE);
                lengthTextLayout.setVisibility(View.VISIBLE);
                break;
            case PrivateBike:
                durationText.setText(DistanceAndTimeHelper.formatTime(routeSummary.getTime()));

                lengthText.setText(DistanceAndTimeHelper.formatDistance(routeSummary.getLength()));
                lengthDivider.setVisibility(View.VISIBLE);
                lengthTextLayout.setVisibility(View.VISIBLE);

                bikeText.setText(context.getString(R.string.roadbook_vehicle_bike_type_private));
                bikeDivider.setVisibility(View.VISIBLE);
                bikeTextLayout.setVisibility(View.VISIBLE);
                break;
            case PublicBike:
            case AlreadyOnPublicBike:
                durationText.setText(DistanceAndTimeHelper.formatTime(routeSummary.getTime()));

                lengthText.setText(DistanceAndTimeHelper.formatDistance(routeSummary.getLength()));
                lengthDivider.setVisibility(View.VISIBLE);
                lengthTextLayout.setVisibility(View.VISIBLE);

                bikeText.setText(context.getString(R.string.roadbook_vehicle_bike_type_public));
                bikeDivider.setVisibility(View.VISIBLE);
                bikeTextLayout.setVisibility(View.VISIBLE);
                break;
            default: {
                durationText.setText(DistanceAndTimeHelper.formatTime(routeSummary.getTime()));

                // Zones work like tolls: the row appears only when zones are present and not the
                // empty string.
                boolean transportZones = routeSummary.hasZones() && !routeSummary.getZones().equals("");
                if (transportZones) {
                    transportDivider.setVisibility(View.VISIBLE);
                    transportZonesLayout.setVisibility(View.VISIBLE);
                    transportZoneValue.setText(routeSummary.getZones());
                    // Pick the word (Zone/Zones) based on number of zones
                    if (routeSummary.getZones().contains("-")) {
                        // The label is chosen by a hyphen check. A range such as "1-3" gets the
                        // plural "Zones", while a single value such as "2" gets "Zone".
                        transportZoneLabel.setText("Zones");
                    } else {
                        transportZoneLabel.setText("Zone");
                    }
                }
                break;
            }
        }

    }

    /**
     * Drops the last character of the string as a unit suffix and parses the rest as a float. The
     * result is rounded with Math.round and followed by "L". For example, "4.6L" gives 4.6, which
     * rounds to "5L". Input of length 0 or 1 skips parsing and gives "0L". A remainder that isn't
     * a number makes Float.parseFloat throw NumberFormatException.
     */
    private static String getRoundedLiters(final String fuelLiters) {
        float liters = 0;
        if (fuelLiters.length() > 1) {
            liters = Float.parseFloat(fuelLiters.substring(0, fuelLiters.length() - 1));
        }
        return Math.round(liters) + "L";
    }

    /**
     * Road-type vehicles (Car, Pedestrian and the bike variants) get the "via" label with the
     * route title in normal weight. Every other vehicle shows a date and time in bold taken from
     * the public transport options.
     */
    private static void setTitle(final TextView label, final TextView value, final Route route, 
            final RouteResponse routeResponse, final Context context) {
        switch (routeResponse.getVehicle()) {
        case AlreadyOnPublicBike:
        case Car:
        case Pedestrian:
        case PrivateBike:
        case PublicBike:
            label.setText(R.string.map_route_action_header_title_via);
            value.setText(route.getTitle());
            value.setTypeface(value.getTypeface(), Typeface.NORMAL);
            break;
        default:
            PublicTransportOptions publicTransportOptions = routeResponse.getPublicTransportOptions();
            int idRes = R.string.map_route_action_header_title_start;
            // When the options say the chosen time is not a departure time, the label switches to
            // the arrival string.
            if (!publicTransportOptions.getIsDepartureDateTime()) {
                idRes = R.string.map_route_action_header_title_end;
            }
            label.setText(idRes);
            // The seconds value is multiplied by 1000L to get the milliseconds that DateUtils
            // expects. The long literal keeps the product from overflowing int.
            value.setText(RoadbookHeaderManager.dateTimeToHumanReadable(context,
                    publicTransportOptions.getDateTime() * 1000L));
            value.setTypeface(value.getTypeface(), Typeface.BOLD);
            break;
        }
    }

    /**
     * A time that falls on today renders as the localized "today" and "at" strings around the
     * clock time. Any other day adds the weekday and date, with all fields abbreviated. Both
     * branches use the device's locale and 12/24-hour setting through DateUtils.
     */
    private static String dateTimeToHumanReadable(final Context context, final long time) {
        String string = null;
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (DateUtils.isToday(time)) {
            // "Today at 12:00 PM"
            final String humanTime = DateUtils.formatDateTime(context, time, flags);
            string = new StringBuilder(context.getString(R.string.today)).append(" ")
                    .append(context.getString(R.string.at)).append(" ").append(humanTime).toString();
        } else {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            string = DateUtils.formatDateTime(context, time, flags);
        }
        return string;
    }
}
