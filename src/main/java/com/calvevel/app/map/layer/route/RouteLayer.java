package com.calvevel.app.map.layer.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.map.layer.MapLayer;
import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.app.tag.Tag;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.map.MapLocalisationFunctor;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.app.ui.roadbook.RoadbookVehicleManager;
import com.calvevel.app.ui.route.RouteActive;
import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.Line;
import com.calvevel.map.MapView.MapController;
import com.calvevel.map.MapView;
import com.calvevel.map.Marker;
import com.calvevel.map.Overlay;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ActionProtos;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteResponseProtos;
import com.calvevel.resource.proto.VehicleProtos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Route map layer. Displays the route polylines and markers. 
 */
public class RouteLayer implements MapLocalisationFunctor, MapLayer {
	
	private static final String TAG = RouteLayer.class.getSimpleName();
	
	/**
	 * Local state.
	 */
	private enum LoadState {
		None,
		PendingRouteResponse,
		PendingRouteResponseAndSetMapBounds
	}
	
	/** Load state. */
	private final AtomicReference<LoadState> mLoadState = new AtomicReference<LoadState>(LoadState.None);
	
	/** Route summary action index. */
	public static final int ROUTE_SUMMARY_ACTION_INDEX = -1;

	/** Maximum number of markers with a unique identity (StepNumber marker). */
	private static final int MAX_UNIQUE_MARKER = 128;
	
	private final List<Line> mPolylines = new ArrayList<Line>();

	/** Action markers. */
	private final ActionMarkers mActionMarkers = new ActionMarkers();
	
	private Context mContext; 
	
	private MapView mMapView;
	
	/** RouteResponse being displayed. */
	private RouteResponseProtos.RouteResponse mRouteResponse;
	
	/** Local resource manager */
	private ResourceManager mResourceManager;

	/** Listener. */
	private OnRouteLayerListener mOnRouteLayerListener = null;
	
	/** True if the layer is loaded */
	private boolean mIsLoaded = false;
		
	/** 
	 * True if the action index is summary and not GPS action.
	 */
	private boolean mIsSummaryActionIndex = true;

	/**
	 * Constructor.
	 * @param context Context.
	 * @param mapView Map view.
	 * @param onRouteLayerListener On route layer listener.
	 */
	public RouteLayer(Context context, MapView mapView, OnRouteLayerListener onRouteLayerListener) {
		this.mContext = context;
		this.mMapView = mapView;
		this.mResourceManager = ResourceManagerHelper.getResourceManager(context);
		this.mOnRouteLayerListener = onRouteLayerListener;
	}
	
	/**
	 * Change route layer status.
	 * @param context Context.
	 * @param isEnable True if the layer should be activated.
	 */
	public static void setLayer(Context context, boolean isEnable) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.route_layer.toString(), Context.MODE_PRIVATE);
	    android.content.SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(CSharedPreferences.SharedPrefKey.route_layer_enable.toString(), isEnable);
	    
	    // Remove any geolocalisation tracking if enabled. 
		if(isEnable)
			MapLocationManager.setGeolocTracking(context, false);
	    // Geolocation tracking is turned off before the preference is written. commit() writes
	    // synchronously.
	    editor.commit();
	}
	
	/**
	 * Test if layer is enabled.
	 * @param context Context.
	 * @return True if enabled.
	 */
	public boolean isEnabled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.route_layer.toString(), Context.MODE_PRIVATE);
		return settings.getBoolean(CSharedPreferences.SharedPrefKey.route_layer_enable.toString(), false);
	}
	
	@Override
	public void load() {
		Log.v(TAG, "load");
		// Set before the request so that the callback's mIsLoaded check passes unless clear() runs
		// in between.
		mIsLoaded = true;
		String url = ResourceManagerHelper.LocalResource.route_response.toString();
		// Set before the request is sent, so a setMapBoundsFromCurrentState call made before the
		// response arrives is deferred rather than applied with no route.
		mLoadState.set(LoadState.PendingRouteResponse);
		mResourceManager.getByCallback(mContext, new ResourceRequest(Resource.ResourceType.ROUTE_RESPONSE, url), new OnResource<RouteResponseProtos.RouteResponse>() {

			@Override
			public void onNewResource(String key,
					ResourceRequest resourceRequest, RouteResponseProtos.RouteResponse res) {
				// A response that arrives after clear() has reset mIsLoaded is dropped, so a
				// cleared layer is not redrawn.
				if(mIsLoaded) {
					mRouteResponse = res;
					RouteActive routeActive = RouteActive.getActive(mContext);
					setRoute(routeActive.routeIndex, routeActive.actionIndex);
					// Resets the state to None and, in one step, tells whether bounds were
					// requested while the response was pending. The bounds are applied only after
					// setRoute, once mRouteResponse is set.
					if(mLoadState.getAndSet(LoadState.None).equals(LoadState.PendingRouteResponseAndSetMapBounds)) {
						setMapBoundsFromCurrentState();
					}
					if(mOnRouteLayerListener != null)
				 		mOnRouteLayerListener.onLoad(res);
				}
				
			}

			@Override
			public void onResourceError(String key,
					ResourceRequest resourceRequest, Exception e) {
				mLoadState.set(LoadState.None);
				if(mOnRouteLayerListener != null)
				 	mOnRouteLayerListener.onError(e);
				AppError.show(mContext, R.string.error_get_local_resource);
				
			}
		});
	}

	@Override
	public void clear() {
		Log.v(TAG, "clear");
		clearRouteResponse();
		// Runs even when the layer is not loaded, so both the cached response and the enabled
		// preference are always reset.
		setLayer(mContext, false);
		if(mIsLoaded) {
			mIsLoaded = false;
			clearPolylinesAndMarkers();
			if(mOnRouteLayerListener != null)
			   mOnRouteLayerListener.onClear();
		}
	}
	
	@Override
	public boolean isLoaded() {
		return mIsLoaded;
	}
	
	
	/**
	 * Tell if current route (if any) is public transport.
	 * (Useful for activity display management.)
	 * @return true if public transport (even if not yet loaded).
	 */
	public boolean isPublicTransport() {
		// Returns false when no response has been received yet.
		return mRouteResponse != null && mRouteResponse.getVehicle() == VehicleProtos.Vehicle.PublicTransport;
	}
	
	/**
	 * Select current route.
	 * @param routeIndex Selected route index.
	 * @param actionIndex Selected action index.
	 */
	public void setRoute(int routeIndex, int actionIndex) {
		// Reset before the null check, so with no route response the flag stays false.
		mIsSummaryActionIndex = false;
		if(mRouteResponse != null && routeIndex != -1) {
			RouteProtos.Route route = mRouteResponse.getRoutes(routeIndex);
			clearPolylinesAndMarkers();
			addRoutePolyline(route);
			addRouteMarkers(route, routeIndex);
		
			// In summary mode only start, waypoint, end, vehicle-change and transit-line markers
			// stay visible. Plain numbered steps are hidden.
			if(actionIndex == ROUTE_SUMMARY_ACTION_INDEX) {
				mIsSummaryActionIndex = true;
				for (ActionMarkers.ActionMarker actionMarker : mActionMarkers.getMarkers()) {
					final ActionProtos.Action.Type actionType = actionMarker.action.getType();
					if(actionType != ActionProtos.Action.Type.Start && actionType != ActionProtos.Action.Type.Waypoint && actionType != ActionProtos.Action.Type.End 
							&& ! (actionMarker.action.getIsVehicleChange() || actionMarker.action.hasPublicTransportLine()))
						actionMarker.marker.setVisible(false);
				}
			}
			else {
				if(Tag.getSendPage_ReponseItinerairePasAPas(mContext)) {
					new Tag(mContext).tagPage(mContext, Tag.PageName.ReponseItinerairePasAPas, Tag.Level2.two);
					Tag.setSendPage_ReponseItinerairePasAPas(mContext, false);
				}
				for (ActionMarkers.ActionMarker actionMarker : mActionMarkers.getMarkers()) {
					actionMarker.marker.setVisible(true);
				}
			}
			// Markers must already be rebuilt here, because focusing indexes into the fresh marker
			// list.
			setFocusedMarker(routeIndex, actionIndex);
		}
	}
	
	/**
	 * Set map bounds from current state (which action in which route etc.).
	 */
	public void setMapBoundsFromCurrentState() {
		// Either applies the bounds now or records the request. The load callback then replays it
		// once the route response has arrived.
		synchronized (mLoadState) {
			if(mLoadState.get().equals(LoadState.None)) {
				RouteActive routeActive = RouteActive.getActive(mContext);
				setMapBoundsFromAction(routeActive.routeIndex, routeActive.actionIndex);
			} else {
				mLoadState.set(LoadState.PendingRouteResponseAndSetMapBounds);
			}
		}
	}
	
	/**
	 * Set map bounds from a route index & action index.
	 * Set bounds either from the whole route or from sub-section (if action index is not the summary index).
	 * @param RouteIndex Route index.
	 * @param ActionIndex Action index.
	 */
	public void setMapBoundsFromAction(int RouteIndex, int ActionIndex) {
		// Same as in setRoute: the flag is set to true only when a response exists and the index
		// is the summary index.
		mIsSummaryActionIndex = false;
		if(mRouteResponse != null) {
			RouteProtos.Route route = mRouteResponse.getRoutes(RouteIndex);
			if(ActionIndex == ROUTE_SUMMARY_ACTION_INDEX) {
				mIsSummaryActionIndex = true;
				setMapBoundsFromRoute(route);
			} else {
				GeoBounds geoBounds = new GeoBounds();
				// The bounds span the action and the one after it, each clamped to the last
				// action. For example, with 5 actions, index 4 or index 7 both give the point of
				// action 4 twice.
				if(ActionIndex >= route.getActionsCount()) ActionIndex = route.getActionsCount() - 1;
				GeoPoint geoPoint = getGeoPointForAction(route, ActionIndex);
				geoBounds.addPoint(geoPoint);
				ActionIndex++;
				if(ActionIndex >= route.getActionsCount()) ActionIndex = route.getActionsCount() - 1;
				geoPoint = getGeoPointForAction(route, ActionIndex);
				geoBounds.addPoint(geoPoint);
				// Apply the new bounds
				MapView.MapController mapViewController = this.mMapView.getController();
				mapViewController.setBounds(geoBounds);
			}
		}
	}

	/**
	 * Test if action index is in GPS mode or route selection mode.
	 * Depending on this value, the action behaviour is different (GPS will follow current location on map views for example).
	 * @return True if in summary mode. False for GPS.
	 */
	public boolean isSummaryActionIndex() {
		return mIsSummaryActionIndex;
	}
	
	/**
	 * Set view bounds so that all route point are shown.
	 * @param route Route.
	 */
	private void setMapBoundsFromRoute(RouteProtos.Route route) {
		GeoBounds bounds = new GeoBounds();
		// Increasing map bounds with that route actions geopoints 
		for (ActionProtos.Action action : route.getActionsList()) {
			CoordinateProtos.Coordinate routeActionCoordinate = action.getCoordinate();
			GeoPoint geoPoint = new GeoPoint(routeActionCoordinate.getLongitude(), routeActionCoordinate.getLatitude());
			bounds.addPoint(geoPoint);
		}
		// Apply the new bounds
		MapView.MapController mapViewController = this.mMapView.getController();
		mapViewController.setBounds(bounds);
	}
	
	/**
	 * Geolocalisation is enabled only while the layer is loaded.
	 */
	@Override
	public boolean onLocationEnable() {
		return mIsLoaded;
	}

	/**
	 * Set bound between current location and current GPS action.
	 */
	@Override
	public boolean applyLocation(GeoPoint newGeoPoint, boolean WithZoom) {
		// Returns false when the layer is not loaded, matching onLocationEnable.
		if(!mIsLoaded)
			return false;
		
	    RouteActive routeActive = RouteActive.getActive(mContext);
		// With no active route or no response yet, the map is left as it is, but true is still
		// returned.
		if (routeActive.routeIndex == -1 || mRouteResponse == null)
			return true;

		RouteProtos.Route route = mRouteResponse.getRoutes(routeActive.routeIndex);
		GeoBounds geoBounds = new GeoBounds();
		geoBounds.addPoint(newGeoPoint);
		
		if (routeActive.actionIndex == -1) {
			// Set bounds to all route geopoints
			for (ActionProtos.Action action : route.getActionsList()) {
				CoordinateProtos.Coordinate coordinate = action.getCoordinate();
				GeoPoint geoPoint = new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
				geoBounds.addPoint(geoPoint);
				// Each route point is added together with its getOppositeFrom counterpart relative
				// to the current location.
				geoBounds.addPoint(geoPoint.getOppositeFrom(newGeoPoint));
			}
		} else {
			// Set bounds from current action and next action
			int actionIndex = routeActive.actionIndex;
			// On the last action, the window shifts back by one so that actionIndex + 1 stays
			// within the action list.
			if (actionIndex == route.getActionsCount() - 1)
				actionIndex = actionIndex - 1;
			GeoPoint geoPoint = getGeoPointForAction(route, actionIndex);
			geoBounds.addPoint(geoPoint);
			geoBounds.addPoint(geoPoint.getOppositeFrom(newGeoPoint));
			geoPoint = getGeoPointForAction(route, actionIndex + 1);
			geoBounds.addPoint(geoPoint);
			geoBounds.addPoint(geoPoint.getOppositeFrom(newGeoPoint));
		}
		// Apply the new bounds
		MapView.MapController mapViewController = this.mMapView.getController();
		mapViewController.setBounds(geoBounds);

		return true;
	}

	/**
	 * Get geopoints from action.
	 * @param route Route.
	 * @param actionIndex Action index.
	 * @return GeoPoint.
	 */
	private GeoPoint getGeoPointForAction(RouteProtos.Route route, int actionIndex) {
		ActionProtos.Action action = route.getActions(actionIndex);
		CoordinateProtos.Coordinate coordinate = action.getCoordinate();
		return new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
	}
	
	/**
	 * Add associated polyline.
	 * @param route Route protobuff.
	 */
	private void addRoutePolyline(RouteProtos.Route route) {
		Line polyline = new Line(route);
		mPolylines.add(polyline);
		mMapView.addOverlay(polyline);
	}

	/**
	 * Add markers.
	 * @param route Route protobuff. 
	 * @param routeIndex Route index.
	 */
	private void addRouteMarkers(RouteProtos.Route route, int routeIndex) {
		final boolean hasLimits = route.getActionsCount() > MAX_UNIQUE_MARKER;
		for (int actionIndex = 0; actionIndex < route.getActionsCount(); actionIndex++) {
			ActionProtos.Action action = route.getActions(actionIndex);
			Marker marker = buildRouteMarker(action, actionIndex, routeIndex, false, hasLimits);
			// Added to the map and to mActionMarkers in the same loop order, so the marker list
			// index equals the action index.
			mMapView.addOverlay(marker);
			mActionMarkers.add(new ActionMarkers.ActionMarker(marker, action));
		}
	}

	/**
	 * Build route marker.
	 * 
	 * 
	 * @param action Action.
	 * @param actionIndex Action index in route.
	 * @param routeIndex Route index.
	 * @param drawFocus Display focus.
	 * @param bUseMod Whether the route has more than MAX_UNIQUE_MARKER actions.
	 * @return Marker for display.
	 */
	private Marker buildRouteMarker(ActionProtos.Action action, int actionIndex, int routeIndex, boolean drawFocus, boolean bUseMod) {
		final Marker marker;
		final CoordinateProtos.Coordinate coordinate = action.getCoordinate();
		final GeoPoint geoPoint = new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
		Resources resources = mContext.getResources();

		switch(action.getType()) {
			case Start:
				marker = new Marker(geoPoint, resources.getDrawable(drawFocus ? R.drawable.map_route_step_start_focused : R.drawable.map_route_step_start));
				break;
			case Waypoint:
				marker = new Marker(geoPoint, resources.getDrawable(drawFocus ? R.drawable.map_route_step_waypoint_focused : R.drawable.map_route_step_waypoint));
				break;
			case End:
				marker = new Marker(geoPoint, resources.getDrawable(drawFocus ? R.drawable.map_route_step_end_focused: R.drawable.map_route_step_end));
				break;
			default:
				Drawable markerDrawable;
				if(action.getIsVehicleChange() || action.hasPublicTransportLine()) {
					markerDrawable = getMarkerVehicle(action, drawFocus);
				} else {
					markerDrawable = getMarkerStepNumber(actionIndex, drawFocus);
				}
				marker = new Marker(geoPoint, markerDrawable);
				break;
		}
		// The anchor is at half the width and the full height, which is the bottom centre of the
		// image.
		marker.setAnchor( (marker.getWidth() / 2), marker.getHeight());
		setListener(marker, routeIndex, actionIndex);
		return marker;
	}
	
	/**
	 * Create markers when vehicle change or line marker.
	 * @param action Action protobuff.
	 * @param selected Select marker.
	 * @return Marker for display.
	 */
	private Drawable getMarkerVehicle(ActionProtos.Action action, boolean selected) {
		int id = 0;
		Resources resources = mContext.getResources();
		VehicleProtos.Vehicle vehicle = action.getVehicle();

		// We use the line name to display a logo for it if it's a public transport.
		if (action.hasPublicTransportLine()) {
			// Spaces become underscores and letters are lowercased. For example, line "RER A"
			// gives map_route_line_rer_a, or map_route_line_rer_a_focused when selected.
			String imagename = "map_route_line_" + action.getPublicTransportLine().replace(" ", "_").toLowerCase();
			if (selected) {
				imagename += "_focused";
			}
			// getIdentifier returns 0 when no drawable has that name, which triggers the next
			// fallback.
			id = resources.getIdentifier(imagename, "drawable", "com.calvevel.app");
			// line not found fallback to vehicle type
			if (id == 0) {
				imagename = "map_route_vehicle_" + vehicle.toString().toLowerCase();
				if (selected) {
					imagename += "_focused";
				}
				id = resources.getIdentifier(imagename, "drawable", "com.calvevel.app");
			}
		}
		// Nothing found before, we use one of our default images.
		if (id == 0) {
			vehicle = RoadbookVehicleManager.getVehicleWithMergeRules(action.getVehicle());
			String imagename = "map_route_mode_" + vehicle.toString().toLowerCase();
			if (selected) {
				imagename += "_focused";
			}
			id = resources.getIdentifier(imagename, "drawable", "com.calvevel.app");
		}
		
		Drawable markerDrawable;
		markerDrawable = resources.getDrawable(id);
		
		return markerDrawable;
	}
	
	/**
	 * Draw step number marker on background.
	 * @param stepNumber Step number.
	 * @param selected Whether the marker is selected.
	 * @return Marker drawable for display.
	 */
	private Drawable getMarkerStepNumber(int stepNumber, boolean selected) {	
		// The label is the action's index in the route, not a count of numbered steps.
		final String sStepNumber = String.valueOf(stepNumber);
		Resources resources = mContext.getResources();
		Canvas canvas;
		BitmapDrawable markerDrawable;
		Paint paint = new Paint();
		Rect bounds;
		float x, y;
		int resourceId;
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		if(selected)  {
			resourceId = R.drawable.map_route_step_number_focused;
			paint.setColor(resources.getColor(R.color.white));
			paint.setTextSize(28);
		} else {
			resourceId = R.drawable.map_route_step_number;
			paint.setColor(resources.getColor(R.color.blue_cyan_dark));
			paint.setTextSize(20);
		}
		// Copied as a mutable ARGB_8888 bitmap, because a Canvas can only draw into a mutable
		// bitmap and the decoded resource is not guaranteed to be one.
		Bitmap markerBitmapCopy =  BitmapFactory.decodeResource(resources, resourceId).copy(Bitmap.Config.ARGB_8888, true);
		bounds = new Rect();
		paint.getTextBounds(sStepNumber, 0, sStepNumber.length(), bounds);                        
		// Integer division happens before widening to float. Align.CENTER then centres the text on
		// this x.
		x = markerBitmapCopy.getWidth() / 2;
		// The text is vertically centred in the top 80% of the image. For example, with height 50
		// and text height 14, the baseline y is (40 + 14) / 2 = 27, so the text spans about 13 to
		// 27 and is centred near 20.
		y = ((0.8f * markerBitmapCopy.getHeight()) + bounds.height()) / 2.0f;
		canvas = new Canvas(markerBitmapCopy);
		canvas.drawText(sStepNumber, x, y, paint);
		markerDrawable = new BitmapDrawable(resources, markerBitmapCopy);
		return markerDrawable;
	}

	/**
	 * Set listener.
	 * @param marker Marker associated to listener.
	 * @param routeIndex Route index.
	 * @param actionIndex Action index.
	 */
	private void setListener(final Marker marker, final int routeIndex, final int actionIndex) {
		marker.setOnTapListener(new Overlay.OnTapListener() {
			@Override
			public boolean onMarkerTap(Overlay o) {
				// The tapped route and action are stored as active before the listener is
				// notified, so the listener sees the new selection.
				RouteActive.setActive(mContext, new RouteActive(routeIndex, actionIndex));		
				if(mOnRouteLayerListener != null)
					mOnRouteLayerListener.onTap();
				setFocusedMarker(routeIndex, actionIndex);
				return true;
			}
		});
	}
	
	/**
	 * Set focus.
	 * @param routeIndex Route index.
	 * @param actionIndexToFocus Action index to focus.
	 */
	private void setFocusedMarker(int routeIndex, int actionIndexToFocus) {
		Log.v(TAG, "setFocusedMarker:" + routeIndex + "/" + actionIndexToFocus);
		final boolean hasLimits = mActionMarkers.getMarkers().size() > MAX_UNIQUE_MARKER;
		// Reset previous focused marker
		final int previousFocusedActionIndex = mActionMarkers.getFocusedActionIndex();
		// Focus is shown by rebuilding the marker with the other drawable. The old overlay is
		// removed first so that both versions do not stay on the map.
		if (previousFocusedActionIndex != -1) {
			ActionMarkers.ActionMarker previousFocusedActionMarker = mActionMarkers.getMarkers().get(previousFocusedActionIndex);
			// Remove marker from map, create a new one and place it on the map
			mMapView.removeOverlay(previousFocusedActionMarker.marker);
			previousFocusedActionMarker.marker = buildRouteMarker(previousFocusedActionMarker.action, previousFocusedActionIndex, routeIndex, false, hasLimits);
			mMapView.addOverlay(previousFocusedActionMarker.marker);
		}
		
		// Set new focus
		if (actionIndexToFocus != -1) {
			ActionMarkers.ActionMarker newFocusedActionMarker = mActionMarkers.getMarkers().get(actionIndexToFocus);
			// Remove marker from map, create a new one and place it on the map
			mMapView.removeOverlay(newFocusedActionMarker.marker);
			newFocusedActionMarker.marker = buildRouteMarker(newFocusedActionMarker.action, actionIndexToFocus, routeIndex, true, hasLimits);
			// Compute the minimum of zOrder and put it lower.
			newFocusedActionMarker.marker.zOrder = getMarkersZOrderMin() - 1;
			mMapView.addOverlay(newFocusedActionMarker.marker);
		}
		// Recorded last, so that the next call rebuilds this marker back to its unfocused form.
		mActionMarkers.setFocusedAction(actionIndexToFocus);
	}
	
	/** Get the minimum of zOrder of markers. */
	private double getMarkersZOrderMin() {
		// Assumes at least one marker. It is only called after a marker at actionIndexToFocus has
		// been fetched.
		double zOrderMin = mActionMarkers.getMarkers().get(0).marker.zOrder;
		for(ActionMarkers.ActionMarker actionMarker : mActionMarkers.getMarkers()) {
			if(zOrderMin > actionMarker.marker.zOrder) {
				zOrderMin = actionMarker.marker.zOrder;
			}
		}
		return zOrderMin;
	}
	
	@Deprecated
	private void clearRouteResponse() {
		String routeResponseUrl = ResourceManagerHelper.LocalResource.route_response.toString();
		// Clears the same request key that load() reads.
		mResourceManager.clear(mContext, new ResourceRequest(Resource.ResourceType.ROUTE_RESPONSE, routeResponseUrl));
	}
	
	/**
	 * Clear local list and displayed markers and polylines.
	 */
	private void clearPolylinesAndMarkers() {
		for (Line line : mPolylines) {
			mMapView.removeOverlay(line);
		}
		mPolylines.clear();
		for(ActionMarkers.ActionMarker actionMarker : mActionMarkers.getMarkers()) {
			mMapView.removeOverlay(actionMarker.marker);
		}
		mActionMarkers.clear();
	}
	
	@Override
	public void closeCurrentPopup() {
	}
}
