package com.calvevel.app.map.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ResourceManagerHelper.LocalResource;
import com.calvevel.app.common.GraphicUtils;
import com.calvevel.app.common.MarkerUrlManager;
import com.calvevel.app.common.MarkerUrlManager.MarkerType;
import com.calvevel.app.map.layer.poi.PoiSearchHelper;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefFile;
import com.calvevel.app.sharedpreferences.CSharedPreferences.SharedPrefKey;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.app.ui.localmenu.MapGeoBounds;
import com.calvevel.app.ui.location.LocationUtils;
import com.calvevel.app.ui.map.MapLocationManager;
import com.calvevel.common.Convert;
import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.MapView;
import com.calvevel.map.Marker;
import com.calvevel.map.Overlay;
import com.calvevel.map.Overlay.OnTapListener;
import com.calvevel.map.PopUp;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.ProtoUtils;
import com.calvevel.resource.Resource.ResourceType;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.AddressProtos.Address;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationResponseProtos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Map layer that shows either POI search results or a single address marker, plus at most one
 * location popup. Mode, popup-open and enabled flags live in shared preferences, so they outlive
 * this instance and are shared by every instance that reads them.
 */
public class MarkerLayer implements MapLayer, OnResource<LocationResponseProtos.LocationResponse> {

    private static final String TAG = MarkerLayer.class.getSimpleName();

    // marker image size and MARKER_MAP_X_ANCHOR_X are in DIP
    private static final int MARKER_MAP_DEFAULT_POINT_ANCHOR_X = 10;
    private static final int MARKER_MAP_DEFAULT_POINT_ANCHOR_Y = 10;
    /** we use the 3rd quarter of icon buble */
    private static final int MARKER_MAP_BUBBLE_ANCHOR_X = 30;
    /** y is set at bubble center */
    private static final int MARKER_MAP_BUBBLE_ANCHOR_Y = 43;

    public static enum MarkerLayerMode {
        MODE_POI("MODE_POI"), MODE_ADDRESS("MODE_ADDRESS");

        private String mName;

        MarkerLayerMode(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
    
    private static enum LoadState {
        None, // no background work in progress
        PendingRouteResponse, // background thread loading POIs
        PendingRouteResponseAndSetMapBounds, // background thread loading POIs & then adjust map bounds
    }

    // none: no background work in progress
    // perform background work thread: server is currently processing search request
    // perform background work thread: server is currently processing search and adjust bounds request
    private final AtomicReference<LoadState> mLoadState = new AtomicReference<LoadState>(LoadState.None);
    
    /**
     * Keys are looked up with equals and hashCode, so a location equal in value to a stored one
     * finds its marker; findLocationMarker matches by uid instead.
     */
    private final Map<Location, Marker> mLocationToMarker = new HashMap<Location, Marker>();

    private final MapView mMapView;
    private final Context mContext;
    private final ResourceManager mResourceManager;

    private MarkerLayerMode mMarkerLayerMode;
    private boolean mIsLoaded = false;

    /** first request is not raised from gesture, otherwise cause a loop */
    private boolean mIsFirstRequestRaisedByUser;
    
    private LocationProtos.Location mSelectedLocation;
    /**
     * Holds at most 20 drawables, keyed by marker image URL.
     */
    private final LruCache<String, Drawable> mMarkerDrawableCache = new LruCache<String, Drawable>(20);
    private GeoPoint mGpNorthEast;
    private GeoPoint mGpSouthWest;
    private LocationResponseProtos.LocationResponse mPoiLocationResponse;
    
    private OnMarkerListener mOnMarkerListener;
    private OnMarkerPopupListener mOnMarkerPopupListener;

    private final PoiSearchHelper mPoiSearchHelper;
    private PopUp mPopup;
    private Marker mPopUpMarker;
    private final LayoutInflater mInflater;

    /** also used to ignore map geo change event */
    private boolean mIsGeoBoundsModified;

    public MarkerLayer(Context context, MapView mapView, LayoutInflater inflater) {
        this.mContext = context;
        this.mMapView = mapView;
        this.mInflater = inflater;
        this.mResourceManager = ResourceManagerHelper.getResourceManager(mContext);
        mPoiSearchHelper = new PoiSearchHelper(mContext, mResourceManager, this);
        // valueOf throws IllegalArgumentException unless the stored string is exactly a constant
        // name; toString returns that same name, so values written by saveMode round-trip.
        this.mMarkerLayerMode = loadMode();
        PopUpStyle.set();
    }

    /*
     * Serialization of parameters that must have a scope independant from the instance (in order to manage shared view
     * for example)
     */
    
    private void saveMode(MarkerLayerMode mode) {
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPrefKey.marker_layer_mode.toString(), mode.toString());
        // commit writes synchronously, so a read made right after this returns the new value.
        editor.commit();
    }

    private MarkerLayerMode loadMode() {
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        String mode = settings.getString(SharedPrefKey.marker_layer_mode.toString(), MarkerLayerMode.MODE_POI.toString());
        return MarkerLayerMode.valueOf(mode);
    }

    private void saveIsPopUpOpen(boolean isPopUpOpen) {
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SharedPrefKey.marker_layer_popup_is_open.toString(), isPopUpOpen);
        editor.commit();
    }

    private boolean loadIsPopUpOpen() {
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPrefKey.marker_layer_popup_is_open.toString(), false);
    }

    // Marker layer is disabled after closing it (clear method)
    private void setEnabled(boolean enabled) {
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SharedPrefKey.marker_layer_is_enabled.toString(), enabled);
        editor.commit();
    }

    public boolean isEnabled() {
        // Defaults to false until load() has run once.
        SharedPreferences settings = mContext.getSharedPreferences(SharedPrefFile.marker_layer.toString(), Context.MODE_PRIVATE);
        return settings.getBoolean(SharedPrefKey.marker_layer_is_enabled.toString(), false);
    }

    // resource is saved
    private void savePoiLocationResponseResource(LocationResponseProtos.LocationResponse poiLocationResponse) {
        final String url = LocalResource.pois_location_response.toString();
        final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION_RESPONSE, url);
        mResourceManager.set(mContext, resourceRequest, ProtoUtils.toByteArrayOutputStream(poiLocationResponse));
    }

    private void saveSelectedLocationResource(LocationProtos.Location location) {
        final String url = LocalResource.selected_location.toString();
        final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION, url);
        mResourceManager.set(mContext, resourceRequest, ProtoUtils.toByteArrayOutputStream(location));
    }

    /*
     * Layer lifecycle management
     */

    public void load(MarkerLayerMode markerLayerMode) {
        setMode(markerLayerMode);
        load();
    }
    
    @Override
    public void load() {
        setEnabled(true);
        //retrieves points of interest at current location
        mIsLoaded = true;
        // mIsLoaded is set before the request so that its callback is not dropped. The bounds
        // passed are the last ones recorded by onMapGeoBoundsChange in POI mode, and stay null
        // until the first such event.
        mLoadState.set(LoadState.PendingRouteResponse);

        if (mMarkerLayerMode == MarkerLayerMode.MODE_POI) {
            // disable first zoom to, because user is raising it, so it's easier to manage it here
            mIsFirstRequestRaisedByUser = true;
            mPoiSearchHelper.loadLocationResponse(mGpNorthEast, mGpSouthWest, mMapView.getController().getZoom());
        } else if (mMarkerLayerMode == MarkerLayerMode.MODE_ADDRESS) {
            loadAddressMarker();
        }
    }

    /**
     * The previous mode's markers and popup are removed before switching, so overlays from one
     * mode never remain under the other.
     */
    private void setMode(MarkerLayerMode markerLayerMode) {
        clearMarkers();
        closeCurrentPopup();
        mMarkerLayerMode = markerLayerMode;
        saveMode(mMarkerLayerMode);
    }
    
    /* 
     * Markers management
     */

    @Override
    public void onNewResource(String id, ResourceRequest request, LocationResponseProtos.LocationResponse poiLocationResponse) {
        // drop results if clear has been called
        if (mIsLoaded) {
            clearMarkers();
            mPoiLocationResponse = poiLocationResponse;
            savePoiLocationResponseResource(poiLocationResponse);
            boolean hasSelectedSingleResultLocation = false;
            if (!(poiLocationResponse.getLocationsCount() == 0)) {
                createPoiMarkers(poiLocationResponse);

                // on map gesture change, set best view for POIs (need to perform it before async task to get POI images
                // is launched. //TODO set best view only if POI icon is OUT of map, not on map border
                boolean isSlide = mLoadState.getAndSet(LoadState.None).equals(LoadState.PendingRouteResponseAndSetMapBounds);
                // A single result opens its popup only for the user-raised first request. Several
                // results move the map only when a bounds update was requested during the search.
                if (poiLocationResponse.getLocationsCount() == 1) {
                    LocationProtos.Location singleResultLocation = poiLocationResponse.getLocations(0);
                    if (mIsFirstRequestRaisedByUser) {
                        // user has raised the request
                        // so display popup but hide other locations
                        selectLocation(singleResultLocation, true, isSlide);
                        hasSelectedSingleResultLocation = true;
                        mIsFirstRequestRaisedByUser = false;
                    }
                } else if (isSlide) {
                    // don't display popup but slide the map view to display all results in bounds
                    selectPoiBestView(mPoiLocationResponse.getLocationsList());
                }

            } else {
                mLoadState.set(LoadState.None);
                AppError.show(mContext, R.string.error_localmenu_no_result);
            }

            // Select last selected location
            if (!hasSelectedSingleResultLocation) {
                loadSelectedLocation();
            }

            // notify that a new result is ready to be displayed
            mOnMarkerListener.onMarkersDisplayed(poiLocationResponse);
        }
    }
    
    private void loadAddressMarker() {
        final String url = LocalResource.address_location.toString();
        final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION, url);
        mResourceManager.getByCallback(mContext, resourceRequest, new OnResource<LocationProtos.Location>() {
            // The saved address location always gets a marker and an open popup; it slides the map
            // only if a bounds update was requested.
            @Override
            public void onNewResource(String id, ResourceRequest request, LocationProtos.Location addressLocation) {
                // drop results if clear has been called
                if (mIsLoaded) {
                    final Marker marker = createAddressMarker(addressLocation);
                    mLocationToMarker.put(addressLocation, marker);
                    mMapView.addOverlay(marker);

                    boolean isSlide = mLoadState.getAndSet(LoadState.None)
                            .equals(LoadState.PendingRouteResponseAndSetMapBounds);
                    selectLocation(addressLocation, true, isSlide);
                    
                    // notify that a new result is ready to be displayed
                    mOnMarkerListener.onMarkersDisplayed(null);
                }
            }

            @Override
            public void onResourceError(String id, ResourceRequest request, Exception ex) {
                mOnMarkerListener.onRequestError(ex);
            }
        });
    }

    public void loadSelectedLocation() {
        Log.v(TAG, "loadSelectedLocation");
        // Nothing is restored unless the persisted popup flag is true.
        if (loadIsPopUpOpen()) { // compute available location since popup was opened
            final String url = LocalResource.selected_location.toString();
            final ResourceRequest resourceRequest = new ResourceRequest(ResourceType.LOCATION, url);
            mResourceManager.getByCallback(mContext, resourceRequest, new OnResource<LocationProtos.Location>() {
                @Override
                public void onNewResource(String id, ResourceRequest request, LocationProtos.Location selectedLocation) {
                    // hide selected location marker
                    final Marker marker = findLocationMarker(selectedLocation);
                    if (marker != null) {
                        marker.setVisible(false);
                    }

                    // select it
                    selectLocation(selectedLocation, true, false);
                }

                @Override
                public void onResourceError(String id, ResourceRequest request, Exception ex) {
                    // do nothing, marker won't be selected
                }
            });
        }
    }
    
    /* Find location marker in loaded location list */
    protected Marker findLocationMarker(Location locationToFind) {
        // A null location, or one without a uid, never matches.
        if (locationToFind == null || !locationToFind.hasUid()) {
            return null;
        } else {
            for (Map.Entry<Location, Marker> entry : mLocationToMarker.entrySet()) {
                Location location = entry.getKey();
                if (location.hasUid() && location.getUid().equals(locationToFind.getUid())) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }
    
    public void selectLocationByUid(String selectedLocationUid, boolean openPopup, boolean isSlide) {
        Log.v(TAG, "selectLocationByUid selectedLocationUid: " + selectedLocationUid + " openPopup:" + openPopup + " slide:"
                + isSlide);
        Set<Location> locations = mLocationToMarker.keySet();
        for (Location location : locations) {
            // Only the first location with that uid is selected; if none matches, the error is
            // logged and nothing changes.
            if (location.getUid().equals(selectedLocationUid)) {
                selectLocation(location, openPopup, isSlide);
                return;
            }
        }
        Log.e(TAG, "location could not be found in MarkerLayer with UID: " + selectedLocationUid);

    }

    /**
     * Set or schedule the the set of the map bounds based on the current state of the searched/selected locations
     */
    public void setMapBoundsFromCurrentState() {
        // The check and the update happen under the same lock, so two callers of this method
        // cannot interleave between them.
        synchronized (mLoadState) {
            if (mLoadState.get().equals(LoadState.None)) { // search is finished
                if (mSelectedLocation != null) {
                    setMapBoundsFromLocation(mSelectedLocation, true); // so set the map bounds to selected location
                }
            } else { // search is in progress
                // so perform this action after the search
                mLoadState.set(LoadState.PendingRouteResponseAndSetMapBounds);
            }
        }
    }
    
    private void selectLocation(LocationProtos.Location location, boolean openPopup, boolean isSlide) {
        Log.v(TAG, "selectLocation popup:" + openPopup + " slide:" + isSlide);
        // The current popup is closed before mSelectedLocation is replaced, because closePopup
        // re-shows the marker of the old selection; swapping these two steps would leave the
        // previous marker hidden.
        closeCurrentPopup();
        // save and notify
        mSelectedLocation = location;
        // Persisted so that loadSelectedLocation can reopen this selection after the markers are
        // rebuilt.
        saveSelectedLocationResource(mSelectedLocation);
        
        // Without openPopup, only the selection is recorded and saved; neither the popup nor the
        // map changes.
        if (openPopup) {
            openPopup(location);
            setMapBoundsFromLocation(location, isSlide);
        }
    }

    private void setMapBoundsFromLocation(Location location, boolean isSlide) {
        // Does nothing unless isSlide is true. Otherwise the map centres on the location, then
        // zooms according to its address.
        if (isSlide) {
            mMapView.getController().slideTo(Convert.locationToGeoPoint(location));
            mIsGeoBoundsModified = true;
            mMapView.getController().setZoom(computeZoomLevelFromAddress(location));
            mIsGeoBoundsModified = false;
        }
    }

    @Override
    public void onResourceError(String id, ResourceRequest request, Exception ex) {
        mLoadState.set(LoadState.None);
        if (isLoaded()) {
            mOnMarkerListener.onRequestError(ex);
        }
    }

    /**
     * Adjust the zoom according to manipulated GeoBounds
     * 3: country, 5: region/state/province, 7: department/county, 9: town, 10 : road
     * @param location
     */
    private int computeZoomLevelFromAddress(Location location) {
        // This initial 9 is always overwritten by one of the branches. Examples: a way gives 10; a
        // postal code and town with way type 1003 gives 7; only a sub-country gives 5; none of
        // these gives 3.
        int zoomLevel = 9;
        final Address address =  location.getAddress();
        if (address.hasWay()) {
            zoomLevel = 10;
        } else if (address.hasDependentLocality()) {
            zoomLevel = 9;
        } else if (address.hasPostalCode()
                && address.hasTown()) {
            if (address.getWayType() == 1003) {
                zoomLevel = 7;
            } else {
                zoomLevel = 9;
            }
        } else if (address.hasSubCountry()) {
            zoomLevel = 5;
        } else {
            zoomLevel = 3;
        }
        return zoomLevel;
    }

    @Override
    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void onMapGeoBoundsChange(GeoPoint gpNorthEast, GeoPoint gpSouthWest) {

        // Only POI mode tracks bounds or searches on map moves; address mode ignores these events.
        if (mMarkerLayerMode == MarkerLayerMode.MODE_POI) {
            // always storing data to compute restoration properly
            mGpNorthEast = gpNorthEast;
            mGpSouthWest = gpSouthWest;
            if (isLoaded() && !mIsGeoBoundsModified) {
                mPoiSearchHelper.retrievePoisForBoundsWithCurrentPoiSearchState(new MapGeoBounds(mGpNorthEast, mGpSouthWest, -1));
            }
        }
    }

    /*
     * Cleaning
     */

    @Override
    public void clear() {
        // set enabled to false
        setEnabled(false);
        // The flag is cleared before cancelling, so any response that still arrives is dropped by
        // the mIsLoaded checks in the result handlers.
        mIsLoaded = false;
        cancelPoiSearch();
        clearMarkers();
        // close card
        closeCurrentPopup();
    }

    public void cancelPoiSearch() {
        if (mPoiSearchHelper != null) {
            mPoiSearchHelper.cancel();
        }
    }

    private void clearMarkers() {
        // remove all markers
        for (Marker previousMarker : mLocationToMarker.values()) {
            mMapView.removeOverlay(previousMarker);
        }
        mLocationToMarker.clear();
        // The stored response is also dropped, so getLocationsCount returns 0 after clearing.
        mPoiLocationResponse = null;
    }

    /*
     * Markers creation
     */

    private void selectPoiBestView(List<Location> locations) {
        List<Location> sorterByDistanceLocations = sortLocationsByDistanceToUser(locations);

        // need to set bounds only if not all POI are currently displayed into the map view
        Boolean allPoiAreInBounds = true;
        GeoBounds poiGeoBounds = new GeoBounds();
        GeoBounds mapViewGeoBounds = mMapView.getBounds();
        for (Location location : sorterByDistanceLocations) {
            Coordinate coordinate = location.getCoordinate();
            // GeoPoint takes longitude first, then latitude.
            GeoPoint point =
                    new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
            poiGeoBounds.addPoint(point);
            allPoiAreInBounds &= mapViewGeoBounds.contains(point);
        }

        if (!allPoiAreInBounds) {
            // ignore the geo bounds change notification raised by this update
            mIsGeoBoundsModified = true;
            mMapView.getController().setBounds(poiGeoBounds);
            mIsGeoBoundsModified = false;
        }
    }

    /**
     * @param locations, set of locations
     * @return a set of locations sorted in respect of distances: user location to POI location
     */
    private List<Location> sortLocationsByDistanceToUser(List<Location> locations) {
        final GeoPoint lastKnownUserLocation =
                MapLocationManager.findLastKnownUserLocation(mContext);
        List<Location> sortedLocations = new ArrayList<Location>(locations);
        // Sorting happens only when a user location is known and there are at least two locations;
        // otherwise the copy keeps the input order.
        if (lastKnownUserLocation != null && sortedLocations.size() > 1) {
            Collections.sort(sortedLocations, new Comparator<Location>() {
                @Override
                public int compare(Location location1, Location location2) {
                    int distance1 = getDistance(location1);
                    int distance2 = getDistance(location2);
                    // Compares the values rather than subtracting them, so large distances cannot
                    // overflow the result.
                    return distance1 < distance2 ? -1 : (distance1 == distance2 ? 0 : 1);
                }

                private int getDistance(Location location) {
                    Coordinate coordinate = location.getCoordinate();
                    GeoPoint point = new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
                    return lastKnownUserLocation.getDistance(point);
                }
            });
        }
        return sortedLocations;
    }

    private void createPoiMarkers(LocationResponseProtos.LocationResponse response) {
        Log.i(TAG, " createPoiMarkers ");
        for (Location location : response.getLocationsList()) {
            createPoiMarker(location);
        }
    }

    /**
     * Three outcomes. An empty URL gives the default drawable with 10 dp anchors. A cached URL
     * gives the bubble drawable with 30/43 dp anchors. Otherwise the bitmap may be returned right
     * away or later through the callback. The callback calls addPoiMarker again, which replaces
     * the marker added at the end of this method.
     */
    private void createPoiMarker(final Location location) {
        final MarkerType markerType = MarkerType.MARKER_MAP_WITH_SHADOW;
        final String url = MarkerUrlManager.getPoiMarkerUrl(location, markerType);
        final int markerDrawableId = MarkerUrlManager.getDefaultMarkerResId(location.getType(), markerType);
        final Resources resources = mContext.getResources();

        // initialized according to default marker resource
        Drawable drawable = resources.getDrawable(markerDrawableId);
        int markerWidth = GraphicUtils.convertDpToPixel(MARKER_MAP_DEFAULT_POINT_ANCHOR_X, resources); // center x
        int markerHeight = GraphicUtils.convertDpToPixel(MARKER_MAP_DEFAULT_POINT_ANCHOR_Y, resources); // center y

        if (!TextUtils.isEmpty(url)) {

            final Drawable cachedDrawable = mMarkerDrawableCache.get(url);
            if (cachedDrawable == null) {

                // retrieve a bitmap from url, then set drawable
                final Bitmap markerBitmap = MarkerUrlManager.getMarkerBitmap(mContext, url,
                        new OnResource<Bitmap>() {
                            @Override
                            public void onNewResource(String uri, ResourceRequest request, Bitmap bitmap) {
                                // The cache is checked again because another marker with the same
                                // URL may have filled it first, so all markers for one URL share a
                                // single drawable.
                                Drawable drawable = mMarkerDrawableCache.get(url);
                                if (drawable == null) {
                                    drawable = new BitmapDrawable(resources, bitmap);
                                    mMarkerDrawableCache.put(url, drawable);
                                }

                                // finally add a POI marker:
                                // set POI bubble image after it has been identified
                                // anchor is placed into the middle of the bubble
                                final int markerWidth = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_X, resources); // third quarter x
                                final int markerHeight = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_Y, resources); // center y
                                if (mIsLoaded && mMarkerLayerMode == MarkerLayerMode.MODE_POI) {
                                    addPoiMarker(location, drawable, markerWidth, markerHeight);
                                }
                            }

                            @Override
                            public void onResourceError(String id,
                                    ResourceRequest request,
                                    Exception ex) {
                                // do nothing, a default drawable is displayed
                            }
                        });

                // bitmap available immediately
                if (markerBitmap != null) {
                    drawable =  new BitmapDrawable(resources, markerBitmap);
                    mMarkerDrawableCache.put(url, drawable);
                    markerWidth = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_X, resources); // third quarter x
                    markerHeight = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_Y, resources); // center y
                }
            } else {
                drawable = cachedDrawable;
                markerWidth = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_X, resources); // third quarter x
                markerHeight = GraphicUtils.convertDpToPixel(MARKER_MAP_BUBBLE_ANCHOR_Y, resources); // center y
            }
        }

        // add a POI marker:
        // either the default drawable or a bubble drawable
        // anchor is placed according to drawable attribute
        addPoiMarker(location, drawable, markerWidth, markerHeight);
    }

    private void addPoiMarker(final Location location, Drawable drawable, int markerWidth, int markerHeight) {
        // first remove the previous marker
        final Marker previousMarker = mLocationToMarker.get(location);
        if (previousMarker != null) {
            mMapView.removeOverlay(previousMarker);
        }
        // then create a new marker
        final Coordinate coordinate = location.getCoordinate();
        final GeoPoint point = new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());
        final Marker marker = new Marker(point, drawable);
        marker.setAnchor(markerWidth, markerHeight);
        // on tap listener on markers
        marker.setOnTapListener(new OnTapListener() {
            @Override
            public boolean onMarkerTap(Overlay overlay) {
                selectLocation(location, true, false);
                mOnMarkerListener.onMarkerTapped(LocalResource.selected_location.toString());
                return true;
            }
        });
        // A marker is hidden only when it is the selected location and the popup is open, because
        // the popup marker stands in for it.
        marker.setVisible(!location.equals(mSelectedLocation) || !loadIsPopUpOpen());
        mLocationToMarker.put(location, marker);
        mMapView.addOverlay(marker);
    }

    private Marker createAddressMarker(final Location addressLocation) {
        final Coordinate coordinate = addressLocation.getCoordinate();
        final GeoPoint point = new GeoPoint(coordinate.getLongitude(), coordinate.getLatitude());

        // create marker
        Marker marker = new Marker(point, mContext.getResources().getDrawable(R.drawable.map_marker_search));
        // The anchor is the horizontal centre and 7/8 of the height, using integer division. For
        // example, a height of 48 gives 48 - 48 / 8 = 42.
        marker.setAnchor(marker.getWidth() / 2, marker.getHeight() - marker.getHeight() / 8);

        // on tap listener on marker
        marker.setOnTapListener(new OnTapListener() {
            @Override
            public boolean onMarkerTap(Overlay o) {
                selectLocation(addressLocation, true, false);
                // manage state if card is closed
                mOnMarkerListener.onMarkerTapped(LocalResource.address_location.toString());
                return true;
            }
        });
        return marker;
    }

    /* Popup creation and deletion */

    private void buildPopUp(final Location location) {

        // inflate marker pop up layout
        LinearLayout popUpLayout = (LinearLayout) mInflater.inflate(R.layout.pop_up_location, null);
        fillPopUpLayoutContent(location, popUpLayout);

        // sets clic listener on the pop up's background drawable
        final LinearLayout popUpBackground = (LinearLayout) popUpLayout.findViewById(R.id.pop_up_linear_layout);
        popUpBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMarkerPopupListener.onClick(location);
            }
        });
        // creates PopUp from the layout then create associated Marker to be displayed on the map
        final GeoPoint point = Convert.locationToGeoPoint(location);
        // The popup and its separate marker overlay are added together; closePopup removes both.
        mPopup = new PopUp(point, popUpLayout, 0, 0);
        mPopUpMarker = PopUpMarker.createMarker(mContext, point);
        mMapView.addOverlay(mPopup);
        mMapView.addOverlay(mPopUpMarker);
    }

    private void fillPopUpLayoutContent(Location location, LinearLayout layout) {
        // pop up marker sub feature text view
        final TextView firstLineText = (TextView) layout.findViewById(R.id.pop_up_first_line);
        final TextView secondLineText = (TextView) layout.findViewById(R.id.pop_up_second_line);

        final LocationUtils.PopinInfos popinInfos = LocationUtils.getPopinInfos(mContext.getResources(), location);

        // An empty line is hidden rather than shown as a blank row.
        firstLineText.setVisibility(TextUtils.isEmpty(popinInfos.firstLine) ? View.GONE : View.VISIBLE);
        firstLineText.setText(popinInfos.firstLine);

        secondLineText.setVisibility(TextUtils.isEmpty(popinInfos.secondLine) ? View.GONE : View.VISIBLE);
        secondLineText.setText(popinInfos.secondLine);
    }

    /* Popup visibility management */
    private void closePopup(Location location) {
        // close pop up
        mMapView.removeOverlay(mPopup);
        mMapView.removeOverlay(mPopUpMarker);
        // The closed state is persisted before the selected marker is shown again.
        saveIsPopUpOpen(false);

        if (location != null) {
            // turn selected location marker for visible
            final Marker selectedLocationMarker = mLocationToMarker.get(location);
            if (selectedLocationMarker != null) {
                selectedLocationMarker.setVisible(true);
            }
        }
    }

    private void openPopup(LocationProtos.Location location) {
        if (location != null) {
            // hide selected location marker for any location
            final Marker selectedLocationMarker = mLocationToMarker.get(location);
            if (selectedLocationMarker != null) {
                // note: we set the marker to visible = false
                //       because we can not delete the marker (needed to put pop up open/close state)
                selectedLocationMarker.setVisible(false);
            }
            // open pop up
            buildPopUp(location);
            saveIsPopUpOpen(true);
        }
    }

    @Override
    public void closeCurrentPopup() {
        // Whether to close is decided by the persisted flag, not by whether this instance built a
        // popup.
        if (loadIsPopUpOpen()) {
            // close the pop up, if opened
            closePopup(mSelectedLocation);
        }
    }

    /* Listeners */

    public void setMarkerListener(OnMarkerListener listener) {
        mOnMarkerListener = listener;
    }
    
    public void setMarkerPopupListener(OnMarkerPopupListener listener) {
        mOnMarkerPopupListener = listener;
    }

    /**
     * Set popup open state
     * @param openPopup
     */
    public void setOpenPopup(boolean openPopup) {
        // Only persists the flag; no popup is shown or removed here.
        saveIsPopUpOpen(openPopup);
    }

    public int getLocationsCount() {
        return mPoiLocationResponse != null ? mPoiLocationResponse.getLocationsCount() : 0;
    }
}
