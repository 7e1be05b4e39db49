package com.calvevel.app.ui.map;

import android.content.Context;
import android.widget.ImageView;

import com.calvevel.app.CalvevelBooleanPrefs;
import com.calvevel.app.R;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.geo.GeoPoint;
import com.calvevel.geo.Position;
import com.calvevel.map.MapView.MapController;
import com.calvevel.map.MapView;
import com.calvevel.map.PositionMarker;
import com.calvevel.preference.PreferencesHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Class to manage Geolocalisation
 * This one manages the Geolocalized Position Drawing {@link com.calvevel.map.PositionMarker}
 * It also manages the Geolocalisation click and the position Application.
 * This manager encapsulate the geolocalisation handling between :<br/>
 * - Setting (user tracked last geolocalized position)<br/>
 * - GUI (Image)<br/>
 * - MapController (move, zoom)
 */
public class MapLocationManager implements PositionMarker.PositionListener, MapController.OnCenterChangedListener, MapView.OnScrollListener {

    /** Context */
    private final Context mContext;

    /** ImageView to manage, set selected ... */
    private final ImageView mLocationImageView;

    /** The MapView to manage */
    private final MapView mMapView;

    /** A PositionMarker to capture the current position */
    private final PositionMarker mPositionMarker;

    /** Functor chain when user activate geolocalisation (via icon click or via Menu) */
    private final List<MapLocalisationFunctor> mGeolocalisationChain;

    /** Flag to indicate if a location is being changed */
    private boolean mGeolocIsChangingPosition;

    /**
     * Static method to grab the last geolocalized position
     * @param context Context
     * @return the last Position or null.
     */
    public static GeoPoint findLastKnownUserLocation(Context context) {
        // Returns null while no position is known; callers must check.
        return Position.getInstance(context).getLastKnownPosition();
    }

    /**
     * Method to enable preference Geoloc Tracking
     * @param context The Context
     * @param enable true to enable
     */
    public static void setGeolocTracking(Context context, boolean enable) {
        PreferencesHelper.getInstance(context).set(CalvevelBooleanPrefs.GEOLOC_TRACKING, enable);
    }

    /**
     * Constructor of the MapGeolocalizationManager
     *
     * @param context The Context
     * @param mapView the MapView
     * @param imageView the ImageView geolocalisation
     */
    public MapLocationManager(Context context, MapView mapView, ImageView imageView) {

        // build context
        mContext = context;
        mMapView = mapView;
        mLocationImageView = imageView;

        // Init Functor Chain
        mGeolocalisationChain = new LinkedList<MapLocalisationFunctor>();
        // Default functor, added first. Since others are prepended, it always runs last, and it
        // returns true from both methods, ending the chain.
        mGeolocalisationChain.add(new MapLocalisationFunctor() {

            @Override
            public boolean onLocationEnable() {
                return true;
            }

            @Override
            public boolean applyLocation(GeoPoint geolocalizedGeoPoint, boolean applyZoom) {
                final MapController mapController = mMapView.getController();

                // Very simple application, just slide to the new position
                mapController.slideTo(geolocalizedGeoPoint);

                // If asked for, zoom on location if zoom is too big
                if (applyZoom && mapController.getZoom() < 10) {
                    mapController.setZoom(10);
                }
                return true;
            }
        });

        // Create the Position Marker
        mPositionMarker = new PositionMarker(context, this);
        // This manager is the marker's PositionListener, so position updates arrive in
        // onPositionChanged.
        mapView.addOverlay(mPositionMarker);

        // Update position image in view
        updateLocationImageView();
    }

    /**
     * To be called to activate sensor (position and compass)
     */
    public void start() {
        // Permits the collect of position
        mPositionMarker.startSearching();
        mPositionMarker.startCompass();
    }

    /**
     * Opposite method to be called to stop collecting position.
     * This is made to save battery
     */
    public void stop() {
        // save energy when not visible
        mPositionMarker.stopSearching();
        mPositionMarker.stopCompass();
    }

    /**
     * Restore current geolocalisation state.<br/>
     * - if it was tracking early :<br/>
     * - enable geoloc tracking and apply the last known location, without running the onLocationEnable chain<br/>
     * else<br/>
     * - disable geoloc tracking<br/>
     * Then listen to map center changes and scrolls.
     *
     * @param applyZoom true to zoom on location if needed
     */
    public void restoreGeoloc(boolean applyZoom) {
        // If user was tracking his position (GEOLOC_TRACKING setting to true), renable the tracking without running the onLocationEnable chain
        setGeolocTracking(PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING), false, applyZoom);

        // Add OnScrollListener and OnCenterChangedListener
        mMapView.getController().setOnCenterChangedListener(this);
        // Listeners are registered after the restore. The restore's applyLocation leaves the
        // changing flag set, so the center change it causes is not taken as a manual scroll.
        mMapView.addOnScrollListener(this);
    }

    /**
     * Method called to update the geoloc ImageView
     */
    public void updateLocationImageView() {
        // The selected state mirrors the GEOLOC_TRACKING preference.
        mLocationImageView.setSelected(PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING));

        // Update copyright on the left of the image
        mMapView.setCopyrightMarginLeft(mLocationImageView.getMeasuredWidth());
    }

    /**
     * @param geolocTracking true to activate the geoloc tracking
     * @param applyLocation true when asked by the user: the onLocationEnable functor chain is run first
     */
    public void setGeolocTracking(boolean geolocTracking, boolean applyLocation) {
        // Calls from here always allow zoom.
        setGeolocTracking(geolocTracking, applyLocation, true);
    }

    /**
     * @param geolocTracking true to activate the geoloc tracking
     * @param applyZoom GeoLocalisationFunctor will zoom if set to true
     * @param applyLocation true when asked by the user: the onLocationEnable functor chain is run first
     */
    private void setGeolocTracking(boolean geolocTracking, boolean applyLocation, boolean applyZoom) {
        // The preference is written first because onLocationEnable and applyLocation below act
        // only while it is true.
        PreferencesHelper.getInstance(mContext).set(CalvevelBooleanPrefs.GEOLOC_TRACKING, geolocTracking);
        // The compass is disabled on every call, whether tracking is being turned on or off.
        mMapView.disableCompass();
        updateLocationImageView();

        if (geolocTracking) {
            // if during a restore, do not call it again
            if (applyLocation) {
                // The enable chain runs before the position is applied. It is skipped during a
                // restore.
                onLocationEnable();
            }

            GeoPoint gp = findLastKnownUserLocation(mContext);
            if (gp != null) {
                this.applyLocation(gp, applyZoom);
            } else {
                // With no known position, tracking is switched back off. The recursive call passes
                // false, so it returns after writing the preference and does not loop.
                AppError.show(mContext, R.string.error_my_location_unready);
                setGeolocTracking(false, applyLocation, applyZoom);
            }
        }
    }

    /**
     * Invert Geoloc tracking state
     */
    public void toggleGeolocTracking() {
        // As a user action, this runs the enable chain and allows zoom.
        setGeolocTracking(!PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING), true);
    }

    /**
     * Add a custom treatment on the MapView geolocalisation functor
     * It will be added in first position.
     *
     * @param mapGeolocalisationFunctor
     */
    public void addMapGeolocalisationFunctor(MapLocalisationFunctor mapGeolocalisationFunctor) {
        // Prepending makes the last added functor run first and keeps the default functor last.
        mGeolocalisationChain.add(0,mapGeolocalisationFunctor);
    }

    /*
     * (non-Javadoc)
     * @see com.calvevel.map.PositionMarker.PositionListener#onPositionChanged(com.calvevel.geo.GeoPoint, float)
     */
    @Override
    public void onPositionChanged(GeoPoint geoPoint, float accuracy) {
        // when geolocalisation tracking enable, this means position changed, re-apply the location
        if (!mGeolocIsChangingPosition && PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING)) {
            // Updates are ignored while a previous application has not yet produced a center
            // change.
            applyLocation(geoPoint, true);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.calvevel.map.MapView.OnScrollListener#onStart(boolean)
     */
    @Override
    public void onStart(boolean fromAnimation) {
        // If the map is manually moved, this means user had disable geoloc Tracking
        if (!fromAnimation) {
            // Only scrolls not driven by an animation end tracking.
            setGeolocTracking(false, false);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.calvevel.map.MapView.OnScrollListener#onEnd(boolean)
     */
    @Override
    public void onEnd(boolean fromAnimation) {

    }

    /*
     * (non-Javadoc)
     * @see com.calvevel.map.MapController.OnCenterChangedListener#onChanged(com.calvevel.geo.GeoPoint)
     */
    @Override
    public void onChanged(GeoPoint centerGeoPoint) {
        // User manually scrolled... Uncheck geoloc
        if (!mGeolocIsChangingPosition) {
            // A center change while no application is pending counts as a manual move. The flag is
            // then cleared either way, so only the first change after an application is ignored.
            setGeolocTracking(false, false);
        }
        mGeolocIsChangingPosition = false;
    }

    /**
     * Applying tracking functor chain.
     */
    private void onLocationEnable() {
        // The chain runs only while tracking is on and stops at the first functor returning true.
        if (PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING)) {
            for (MapLocalisationFunctor functor : mGeolocalisationChain) {
                boolean stop = functor.onLocationEnable();
                if (stop) {
                    return;
                }
            }
        }
    }

    /**
     * Applying the GeoPoint functor chain.
     * The changing flag stays set when a functor handled the location, until the map center changes.
     *
     * @param geoPoint the new GeoPoint
     * @param applyZoom true if the Zoom has to be take in consideration for the GeoPoint
     */
    private void applyLocation(GeoPoint geoPoint, boolean applyZoom) {
        if (PreferencesHelper.getInstance(mContext).getBoolean(CalvevelBooleanPrefs.GEOLOC_TRACKING)) {
            // The flag is set before any functor moves the map, so onChanged and onPositionChanged
            // treat the move as our own.
            mGeolocIsChangingPosition = true;
            for (MapLocalisationFunctor functor : mGeolocalisationChain) {
                boolean stop = functor.applyLocation(geoPoint, applyZoom);
                if (stop) {
                    return;
                }
            }
            // Reached only if every functor returned false. Nothing claimed the move, so the flag
            // is cleared and the next center change counts as manual.
            mGeolocIsChangingPosition = false;
        }
    }

}
