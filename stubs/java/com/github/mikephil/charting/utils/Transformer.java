// Stand-in for MPAndroidChart (com.github.mikephil.charting): maps chart values to pixels of the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mYMin;
    private float mXScale = 1f;
    private float mYScale = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        RectF content = mViewPortHandler.getContentRect();
        mXMin = xChartMin;
        mYMin = yChartMin;
        mXScale = deltaX == 0f ? 1f : content.width() / deltaX;
        mYScale = deltaY == 0f ? 1f : content.height() / deltaY;
    }

    public float toPixelX(float x) {
        return mViewPortHandler.contentLeft() + (x - mXMin) * mXScale;
    }

    public float toPixelY(float y) {
        return mViewPortHandler.contentBottom() - (y - mYMin) * mYScale;
    }

    /** Values given as x, y pairs are replaced by their pixels. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = toPixelX(pts[i]);
            pts[i + 1] = toPixelY(pts[i + 1]);
        }
    }

    /** The rectangle's top and bottom values are scaled by the animation phase, then turned into pixels. */
    public void rectToPixelPhase(RectF r, float phaseY) {
        r.set(toPixelX(r.left), toPixelY(r.top * phaseY), toPixelX(r.right), toPixelY(r.bottom * phaseY));
    }
}
