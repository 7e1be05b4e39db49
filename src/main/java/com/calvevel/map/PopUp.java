package com.calvevel.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import com.calvevel.geo.GeoPoint;

/**
 * Overlay that shows a view on the map, its bottom centre on a geo point moved by an offset in pixels.
 * The view is a child of the {@link MapView}, so it is drawn with the overlays and gets its own touches.
 */
public class PopUp extends Overlay {
    protected final GeoPoint mGeoPoint;
    protected final View mView;
    protected final int mOffsetX;
    protected final int mOffsetY;
    private final PointF mTempPointF = new PointF();

    public PopUp(final GeoPoint gp, final View view, final int offsetX, final int offsetY) {
        mGeoPoint = gp;
        mView = view;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public GeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    @Override
    protected boolean onDraw(final Canvas canvas, final MapConverter converter) {
        mView.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
        converter.toPixels(mGeoPoint, mTempPointF);
        final int left = (int) mTempPointF.x + mOffsetX - mView.getMeasuredWidth() / 2;
        final int top = (int) mTempPointF.y + mOffsetY - mView.getMeasuredHeight();
        mView.layout(left, top, left + mView.getMeasuredWidth(), top + mView.getMeasuredHeight());
        return false;
    }

    @Override
    protected void add(final MapView aMapView) {
        aMapView.addView(mView);
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        aMapView.postInvalidate();
    }

    @Override
    protected void remove(final MapView aMapView) {
        aMapView.removeView(mView);
        aMapView.postInvalidate();
    }
}
