package com.calvevel.map;

import android.graphics.PointF;
import android.view.View;

import com.calvevel.geo.GeoPoint;

/**
 * The pop-up of a background point of interest: its view stands right above the point.
 */
class PopUp2 extends PopUp {
    private MapView mMapView;

    PopUp2(final GeoPoint gp, final View view) {
        super(gp, view, 0, 0);
    }

    @Override
    protected void add(final MapView aMapView) {
        mMapView = aMapView;
        super.add(aMapView);
    }

    /**
     * The geo point under the middle of the pop-up's view: centring the map there shows the whole pop-up.
     */
    GeoPoint getBestViewCenter() {
        final PointF pts = mMapView.getProjection().toPixels(mGeoPoint, null);
        return mMapView.getProjection().fromPixels(pts.x + mOffsetX, pts.y + mOffsetY - mView.getMeasuredHeight() / 2f);
    }
}
