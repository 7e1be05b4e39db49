/*
 * Wraps a map marker builder and, once the marker is added, the marker it produced, so route
 * markers can be set up before display and updated afterwards. These markers cover departure,
 * step, arrival, road book actions, intersection dots and transport line labels. Static factories
 * build a helper with an icon bitmap, then set anchor, z order, tag, icon name and tap listener on
 * the builder. addToMap turns the builder into a marker through the MapController and keeps that
 * controller. Icon refreshes then go to the live marker, or into the builder while no marker
 * exists, and removeFromMap undoes addToMap.
 */
package com.calvevel.app.map.layer;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.calvevel.app.R;
import com.calvevel.app.map.TransportModeMarkerHelper;
import com.calvevel.common.model.LatLng;
import com.calvevel.map.MapController;
import com.calvevel.map.CalvevelMarker;
import com.calvevel.utils.MarkerBitmapUtils;
import com.calvevel.webservices.resource.json.geojson.CalvevelFeature;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSection;
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookAction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class RouteMarkerHelper
{
	/**
	 * Tag given to transport label markers, apart from markers tagged with an action or a
	 * MarkerType value.
	 */
	@VisibleForTesting
	public static final int TRANSPORT_LABEL_TAG = 100;

	/**
	 * A negative z order keeps intersection dots below markers that the other factories build with
	 * z order 0 or 1.
	 */
	public static final int INTERSECTION_DOT_Z_ORDER = -1;

	/**
	 * Values accepted by createMarker, getIconResource and getMarkerName; they share 0 to 2 with
	 * MarkerKind.
	 */
	@IntDef({DEPARTURE_TYPE, STEP_TYPE, ARRIVAL_TYPE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MarkerType {}

	public static final int DEPARTURE_TYPE = 0;

	public static final int STEP_TYPE = 1;

	public static final int ARRIVAL_TYPE = 2;

	@IntDef({DEPARTURE_MARKER, STEP_MARKER, ARRIVAL_MARKER})
	@Retention(RetentionPolicy.SOURCE)
	public @interface MarkerKind {}

	public static final int DEPARTURE_MARKER = 0;

	public static final int STEP_MARKER = 1;

	public static final int ARRIVAL_MARKER = 2;

	/**
	 * Marker returned by addToMap; it is null until then and again after removeFromMap, and
	 * applyIcon checks it to decide where the icon goes.
	 */
	public CalvevelMarker marker;

	/**
	 * Controller of the last addToMap, which applyIcon needs to update a live marker's icon.
	 */
	public MapController mapController;

	/**
	 * Holds the marker settings until addToMap; later builder changes do not reach a marker
	 * already added, so applyIcon writes to the marker instead.
	 */
	@NonNull
	public final CalvevelMarker.Builder builder;

	/**
	 * Set only by fromRoadBookAction; equals, hashCode and both refresh methods depend on it.
	 */
	public RoadBookAction roadBookAction;

	public RouteMarkerHelper(LatLng position, final Bitmap bitmap)
	{
		// A null position selects the builder overload that takes no position.
		if(position == null)
		{
			builder = CalvevelMarker.newBuilder().icon(bitmap);
		}
		else
		{
			builder = CalvevelMarker.newBuilder(position).icon(bitmap);
		}
	}

	public static RouteMarkerHelper fromRoadBookAction(Context context, RoadBookAction action, LatLng position, CalvevelMarker.OnTapListener listener)
	{
		// The unfocused bitmap is chosen from the action type, then bindAction sets tag, title,
		// anchor, z order and icon name from the action.
		RouteMarkerHelper markerHelper = new RouteMarkerHelper(position, getActionBitmap(context, action, false));
		markerHelper.bindAction(action);
		markerHelper.builder.tapListener(listener);
		return markerHelper;
	}

	public static RouteMarkerHelper createDeparture(Context context, LatLng position, @Nullable CalvevelMarker.OnTapListener tapListener)
	{
		return createMarker(context, position, DEPARTURE_TYPE, tapListener);
	}

	public static RouteMarkerHelper createStep(Context context, LatLng position, @Nullable CalvevelMarker.OnTapListener tapListener)
	{
		return createMarker(context, position, STEP_TYPE, tapListener);
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		RouteMarkerHelper that = (RouteMarkerHelper) o;
		// Two helpers without an action are equal; otherwise the actions decide. The cast only
		// runs once the class check passed.
		if(this.roadBookAction == null && that.roadBookAction == null || (this.roadBookAction != null && this.roadBookAction.equals(that.roadBookAction)))
		{
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Matches equals: every helper without an action hashes to 0, the case in which such
		// helpers compare equal.
		return roadBookAction != null ? roadBookAction.hashCode() : 0;
	}

	@NonNull
	public CalvevelMarker.Builder getBuilder()
	{
		return builder;
	}

	public void removeFromMap(MapController mapController)
	{
		// Clearing the marker lets a later addToMap create a new one instead of skipping.
		mapController.removeMarker(marker);
		marker = null;
		this.mapController = null;
	}

	public static RouteMarkerHelper createIntersectionDot(Context context, String iconName, LatLng position)
	{
		final RouteMarkerHelper markerHelper = new RouteMarkerHelper(position, MarkerBitmapUtils.getBitmap(context, R.drawable.map_route_intersection_dot));
		// The dot is centred on its point and drawn below the other route markers.
		markerHelper.builder.anchors("center")
				.zOrder(INTERSECTION_DOT_Z_ORDER).iconName(iconName);
		return markerHelper;
	}

	public void refreshFocusedIcon(Context context)
	{
		// Swaps in the focused step number bitmap and sets the z order to 2, the value of
		// ARRIVAL_TYPE; it needs a bound roadBookAction.
		applyIcon(getActionBitmap(context, roadBookAction, true), ARRIVAL_TYPE);
	}

	public static RouteMarkerHelper createTransportLabel(String iconName, LatLng position, Bitmap bitmap)
	{
		final RouteMarkerHelper markerHelper = new RouteMarkerHelper(position, bitmap);
		// The bottom anchor puts the label above its point, and z order 1 matches action markers
		// that have a vehicle change or a public transport line.
		markerHelper.builder.tag(TRANSPORT_LABEL_TAG).anchors("bottom").zOrder(1).iconName(iconName);
		return markerHelper;
	}

	private void bindAction(RoadBookAction roadBookAction)
	{
		this.roadBookAction = roadBookAction;
		// The action is anchored at its bottom like a pin. It gets z order 1 if it has a vehicle
		// change or a public transport line, otherwise 0, so an action with neither flag gets 0.
		builder.tag(roadBookAction)
				.anchors("bottom")
				.title(roadBookAction.getLabel())
				.zOrder(roadBookAction.getVehicleChange() || roadBookAction.getHasPublicTransportLine() ? 1 : 0)
				.iconName(roadBookAction.getIconName());
	}

	public static Bitmap getActionBitmap(Context context, RoadBookAction action, boolean focused)
	{
		// START draws the start pin only for the route departure. Any other START, and every type
		// not listed, draws a numbered bitmap from getDetailedStepNumber, so a START for step 3
		// shows "3".
		switch(action.getType())
		{
			case WAYPOINT:
				return MarkerBitmapUtils.getBitmap(context, R.drawable.map_route_step_waypoint);
			case START:
				if(action.isRouteDeparture())
				{
					return MarkerBitmapUtils.getBitmap(context, R.drawable.map_route_step_start);
				}
				return StepNumberIconFactory.createStepNumberBitmap(context, action.getDetailedStepNumber(), focused);
			case END:
				return MarkerBitmapUtils.getBitmap(context, R.drawable.gps_arrival_marker);
			default:
				return StepNumberIconFactory.createStepNumberBitmap(context, action.getDetailedStepNumber(), focused);
		}
	}

	public static RouteMarkerHelper createArrival(Context context, LatLng position, @Nullable CalvevelMarker.OnTapListener tapListener)
	{
		return createMarker(context, position, ARRIVAL_TYPE, tapListener);
	}

	public static RouteMarkerHelper createMarker(final Context context, final LatLng position, @MarkerType int type, @Nullable final CalvevelMarker.OnTapListener tapListener)
	{
		final RouteMarkerHelper markerHelper = new RouteMarkerHelper(position, MarkerBitmapUtils.getBitmap(context, getIconResource(type)));
		// Arrival pins hang from their bottom edge, while departure and step icons are centred;
		// the type value itself becomes the tag.
		markerHelper.builder.anchors(type == ARRIVAL_TYPE ? "bottom" : "center")
				.zOrder(0)
				.tag(type)
				.tapListener(tapListener)
				.iconName(getMarkerName(type));
		return markerHelper;
	}

	public void addToMap(MapController mapController)
	{
		this.mapController = mapController;
		// Calling this twice does not add a second marker, though the stored controller is still
		// replaced.
		if(marker == null)
		{
			marker = mapController.addMarker(builder);
		}
	}

	public void refreshIcon(Context context)
	{
		// Recomputes the same 0 or 1 z order as bindAction with the unfocused bitmap, which undoes
		// refreshFocusedIcon.
		applyIcon(getActionBitmap(context, roadBookAction, false), roadBookAction.getVehicleChange() || roadBookAction.getHasPublicTransportLine() ? 1 : 0);
	}

	private void applyIcon(Bitmap bitmap, int zIndex)
	{
		// Before addToMap, the new icon and z order are stored in the builder and used when the
		// marker is created.
		if(marker != null)
		{
			marker.updateIcon(mapController, bitmap);
			marker.setZOrder(zIndex);
		}
		else
		{
			builder.icon(bitmap).zOrder(zIndex);
		}
	}

	/**
	 * Return default icon drawable for the corresponding type
	 *
	 * @throws IllegalArgumentException if {@code markerType} is not valid.
	 */
	@DrawableRes
	@MarkerKind
	public static int getIconResource(@MarkerType int markerType)
	{
		switch(markerType)
		{
			case DEPARTURE_TYPE:
				return R.drawable.map_route_step_start;
			case STEP_TYPE:
				return R.drawable.map_route_step_waypoint;
			case ARRIVAL_TYPE:
				return R.drawable.gps_arrival_marker;
			default:
				// Out-of-range values fail here, whereas getMarkerName returns "UnknownType" for
				// them.
				throw new IllegalArgumentException("type is not valid in SpecialMarkerType IntDef");
		}
	}

	public interface TransportMarkerCallback
	{
		void onTransportMarkerCreated(RouteMarkerHelper markerBuilder);
	}

	public static void createTransportMarkers(Context context, List<CalvevelMultiPathSection> pathSections, TransportMarkerCallback callback)
	{
		for(CalvevelMultiPathSection pathSection : pathSections)
		{
			for(CalvevelFeature feature : pathSection.getFeatures())
			{
				// Features flagged to skip get no label, and features without a middle position
				// are left out too.
				if(feature.isSkipPublicTransportMarker())
				{
					continue;
				}

				LatLng position = feature.getMiddlePosition();
				if(position != null)
				{
					new TransportModeMarkerHelper(context).getPopup(feature.getMode(), feature.getLineName(), feature.getIcon(), (Bitmap bitmap) -> {
						final RouteMarkerHelper markerHelper = RouteMarkerHelper.createTransportLabel(String.format("%s_%s", feature.getMode(), feature.getLineName()), position, bitmap);
						callback.onTransportMarkerCreated(markerHelper);
					});
				}
			}
		}
	}

	public static String getMarkerName(@MarkerType int markerType)
	{
		switch(markerType)
		{
			case DEPARTURE_TYPE:
				return "DepartureRouteMarker";
			case STEP_TYPE:
				return "StepRouteMarker";
			case ARRIVAL_TYPE:
				return "ArrivalRouteMarker";
			default:
				return "UnknownType";
		}
	}
}
