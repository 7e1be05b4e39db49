/*
 * Converts between geographic points and screen pixels by combining the map's own projection
 * (getPointXY, getGeoPoint) with a view matrix for pan, zoom and rotation. mMatrix maps map pixels
 * to the screen. Each transform call refreshes mInverse so fromPixels can undo the transform.
 * Shared scratch buffers avoid allocating on each frame, so calls must not overlap across threads.
 */
package com.calvevel.map;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.calvevel.geo.GeoPoint;

class MapConverter implements Projection {
    protected final InternalMap mMap;
    protected final Matrix mMatrix;
    protected final Matrix mInverse;

    // We allocate one time those floats to in order to reduce Gc (they are required for the convertion).
    private final float[] mTmpFloatPts = new float[2];

    // Pre-allocate PointF in order to avoid allocating a point at each frame.
    private final PointF mTmpPointF = new PointF();

    protected MapConverter(InternalMap aMap) {
        mMap = aMap;
        mMatrix = new Matrix();
        mInverse = new Matrix();
    }

    protected void reset() {
        mMatrix.reset();
        mInverse.reset();
    }

    protected void translate(float dx, float dy) {
        // Translate and scale are post-applied, acting in screen space after the existing
        // transform. Rotate is pre-applied, acting in map space around the map hotspot.
        mMatrix.postTranslate(dx, dy);
        mMatrix.invert(mInverse);
    }

    protected void scale(float scale, float centerX, float centerY) {
        mMatrix.postScale(scale, scale, centerX, centerY);
        mMatrix.invert(mInverse);
    }

    protected void rotate(float degrees) {
        mMatrix.preRotate(degrees, mMap.getHotspotX(), mMap.getHotspotY());
        mMatrix.invert(mInverse);
    }

    @Override
    public GeoPoint fromPixels(float x, float y) {
        float[] tmp = mTmpFloatPts;
        
        tmp[0] = x;
        tmp[1] = y;
        // Screen pixels become map pixels first, then the map turns them into a geographic point.
        // This is the reverse of toPixels.
        mInverse.mapPoints(tmp);
        return mMap.getGeoPoint(tmp[0], tmp[1]);
    }
    
    @Override
    public PointF toPixels(GeoPoint in, PointF out) {
        if (out == null) {
            out = new PointF();
        }

        mMap.getPointXY(in, out);

        float[] tmp = mTmpFloatPts;

        tmp[0] = out.x;
        tmp[1] = out.y;
        mMatrix.mapPoints(tmp);
        out.x = tmp[0];
        out.y = tmp[1];

        return out;
    }

    /**
     * out must hold two floats per input point. The map conversion fills it pair by pair, then one
     * mapPoints call transforms all the pairs.
     */
    protected float[] toPixels(GeoPoint[] in, float[] out) {
        PointF tmp = mTmpPointF;
        for (int i = 0; i < in.length; i++) {
            mMap.getPointXY(in[i], tmp);
            out[i * 2] = tmp.x;
            out[i * 2 + 1] = tmp.y;
        }
        mMatrix.mapPoints(out);

        return out;
    }

    protected float meterToPixel(float meter) {
        // Scales the distance by the view matrix first, then converts it with the map.
        meter = mMatrix.mapRadius(meter);
        meter = mMap.meterToPixel(meter);

        return meter;
    }
}
