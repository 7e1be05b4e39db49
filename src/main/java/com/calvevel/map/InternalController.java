package com.calvevel.map;

import android.graphics.PointF;

import com.calvevel.geo.GeoBounds;
import com.calvevel.geo.GeoPoint;
import com.calvevel.map.MapView.MapController;
import com.calvevel.resource.type.TileWithBitmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class InternalController implements InternalMap.MapListener, MapController {
    private final MapView mMapView;
    private final InternalMap mMap;

    private Set<String> mCopyrights = new HashSet<String>();

    /**
     * Holds a single listener: a new set call replaces the old one, and null turns notification
     * off.
     */
    private MapController.OnZoomChangedListener mZoomChangedListener;

    private MapController.OnCenterChangedListener mCenterChangedListener;

    public InternalController(final MapView aMapView, final InternalMap aMap) {
        mMapView = aMapView;
        mMap = aMap;
    }

    @Override
    public void onNewTile() {
        repaint();
    }

    @Override
    public void onDisplayedTilesChange(final Collection<TileWithBitmap> tilesWithBitmap) {
        mCopyrights.clear();
        for (final TileWithBitmap tileWithBitmap : tilesWithBitmap) {
            mCopyrights.addAll(tileWithBitmap.getCopyrightsList());
        }
        mMapView.setCopyright(mCopyrights);
    }

    @Override
    public GeoPoint getCenter() {
        return mMap.getCenter();
    }

    @Override
    public int getZoom() {
        return mMap.getZoom();
    }

    @Override
    public void setBounds(final GeoBounds aGeoBounds) {
        // The state changes before the listeners run, so they read the new zoom and centre from
        // mMap.
        mMap.setMapState(aGeoBounds);
        repaint();

        notifyZoomChanged();
        notifyCenterChanged();
    }

    @Override
    public void setBounds(final GeoPoint aGeoPoint, final int meters) {
        mMap.setMapState(aGeoPoint, meters);
        repaint();

        notifyZoomChanged();
        notifyCenterChanged();
    }

    /**
     * Use it for predefined big jump only..
     * 
     * @param aGeoPoint
     *            center
     */
    @Override
    public void setCenter(final GeoPoint aGeoPoint) {
        setCenter(aGeoPoint, true);
    }

    /**
     * 3D or 2D mode.
     * 
     * @param mapState
     */
    @Override
    public void setMapViewMode(final MapViewMode mapState) {
        // Switching the mode redraws but notifies neither listener.
        mMap.setViewMode(mapState);
        repaint();
    }

    /**
     * 3D or 2D mode.
     */
    @Override
    public MapViewMode getMapViewMode() {
        return mMap.getViewMode();
    }

    /**
     * Use it for predefined big jump only..
     * 
     * @param aGeoPoint
     *            center
     */
    protected void setCenter(final GeoPoint aGeoPoint, final boolean preload) {
        mMap.setCenter(aGeoPoint);
        repaint();

        notifyCenterChanged();
    }

    /**
     * sets the zoom level
     * 
     * @param aZoom
     */
    @Override
    public void setZoom(final int aZoom) {
        mMap.setZoom(aZoom);
        repaint();

        notifyZoomChanged();
    }

    /**
     * Use it for predefined big jump only..
     * 
     * @param aZoom
     * @param aGeoPoint
     */
    @Override
    public void setState(final GeoPoint aGeoPoint, final int aZoom) {
        mMap.setCenter(aGeoPoint);
        mMap.setZoom(aZoom);
        repaint();

        notifyZoomChanged();
        notifyCenterChanged();
    }

    /**
     * sets the zoom level : to be used by external classes (mainly MapView). CAUTION : this method does not access the
     * server.
     * 
     * @param aZoom
     */
    protected void setZoom(final int aZoom, final float x, final float y) {
        // The comparison uses exact floats, so only a point exactly on the hotspot takes the plain
        // path with no centre correction.
        if ((x == mMap.getHotspotX()) && (y == mMap.getHotspotY())) {
            setZoom(aZoom);
        } else {
            // Keeps the geo point under (x,y) fixed on screen: remember it, zoom, find where it
            // now lands and shift the centre by the difference. For example, a touch at (100,50)
            // whose point lands at (130,70) offsets the centre by (30,20). The zoom listener fires
            // inside setZoom(aZoom), before the centre moves.
            final GeoPoint gp = mMap.getGeoPoint(x, y);

            setZoom(aZoom);

            final PointF pts = mMap.getPointXY(gp, null);
            mMap.offsetCenter(pts.x - x, pts.y - y);

            repaint();
            notifyCenterChanged();
        }
    }

    /**
     * use this method to get the zoom level that fits the GeoBounds
     */
    @Override
    public int getZoomForGeoBounds(final GeoBounds bounds) {
        return mMap.getZoomForGeoBounds(bounds);
    }

    @Override
    public void zoomIn() {
        // One-level steps are handed to MapView, anchored at the hotspot.
        mMapView.zoomDelta(1, mMap.getHotspotX(), mMap.getHotspotY());
    }

    @Override
    public void zoomOut() {
        mMapView.zoomDelta(-1, mMap.getHotspotX(), mMap.getHotspotY());
    }

    @Override
    public void slideTo(final GeoPoint aGeoPoint, final MapView.AnimationListener listener) {
        // The slide distance is the destination's pixel position relative to the hotspot,
        // truncated to whole pixels.
        final PointF destination = mMapView.mConverter.toPixels(aGeoPoint, null);
        final MapView.AnimationListener internallistener = new MapView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd() {
                // The final setCenter snaps to the exact geo point, removing the truncation error,
                // and sends the centre notification before the caller's listener.
                setCenter(aGeoPoint);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
        final int dx = (int) destination.x - mMap.getHotspotX();
        final int dy = (int) destination.y - mMap.getHotspotY();
        // A redraw is posted only when slideBy returns true.
        if (mMapView.slideBy(dx, dy, internallistener)) {
            repaint();
        }
    }

    @Override
    public void slideTo(final GeoPoint aGeoPoint) {
        slideTo(aGeoPoint, null);
    }

    /**
     * Moves the centre by pixels with no redraw and no listener notification.
     */
    protected void scrollBy(final float x, final float y) {
        mMap.offsetCenter(x, y);
    }

    @Override
    public void setMaxZoom(final int max) {
        // The limit is forwarded with no redraw.
        mMap.setMaxZoom(max);
    }

    @Override
    public void setMinZoom(final int min) {
        mMap.setMinZoom(min);
    }

    protected void repaint() {
        mMapView.postInvalidate();
    }

    @Override
    public void setOnZoomChangedListener(final OnZoomChangedListener listener) {
        mZoomChangedListener = listener;
    }

    @Override
    public void setOnCenterChangedListener(final OnCenterChangedListener listener) {
        mCenterChangedListener = listener;
    }

    @Override
    public void forceDensity(final int density) {
        mMap.forceDensity(density);
    }

    @Override
    public void closeBackgroundPopUp() {
        mMapView.closeBackgroundPopUp();
    }

    @Override
    public String getBackgroundPOIResourceURL() {
        return mMapView.getBackgroundPOIResourceURL();
    }

    @Override
    public void openBackgroundPopUp(final String bgPOIResourceURL) {
        mMapView.openBackgroundPopUp(bgPOIResourceURL);
    }

    private void notifyZoomChanged() {
        if (mZoomChangedListener != null) {
            // Reads the zoom at notification time, so the listener gets the value after the
            // change.
            mZoomChangedListener.onChanged(mMap.getZoom());
        }
    }

    private void notifyCenterChanged() {
        if (mCenterChangedListener != null) {
            mCenterChangedListener.onChanged(mMap.getCenter());
        }
    }
}
