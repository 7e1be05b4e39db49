/*
 * Base class for a map element. Subclasses supply drawing and the add and remove handling. This
 * class keeps a visibility flag, a frame-animation flag, the tap and long-click listeners, and a
 * zOrder used for sorting. The touch, tap and long-press handlers here all return false, so an
 * element that does not override them consumes no event.
 */
package com.calvevel.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 *
 * Classe representant un element graphique sur la carte
 */
public abstract class Overlay implements Comparable<Overlay> {

    /**
     * Sort key read by compareTo. Marker sets it to its latitude, or to a bottom-of-range constant
     * when it has no point.
     */
    public double zOrder;

    private boolean mFrameAnimated = false;
    private boolean mVisible = true;

    protected OnTapListener mOnTapListener = null;
    protected OnLongClickListener mOnLongClickListener = null;

    protected void onDrawShadow(final Canvas canvas, final MapConverter converter) {

    }

    /**
     * Gerer la visibilite
     * @param isvisible
     */
    public void setVisible(final boolean isvisible) {
        mVisible = isvisible;
    }

    /**
     * @return la visibilite
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Gerer les images animees
     * @param frameAnimated
     */
    public void setFrameAnimated(final boolean frameAnimated) {
        mFrameAnimated = frameAnimated;
    }

    /**
     * @return vrai si l'image est animee.
     */
    public boolean isFrameAnimated() {
        return mFrameAnimated;
    }

    /**
     * Does nothing by default. Marker overrides it to hand the MapView to its drawable as the
     * drawable's callback.
     */
    public void setCallback(final MapView mapView) {
        // implemente par marker
    }

    protected abstract boolean onDraw(Canvas canvas, MapConverter converter);

    protected abstract void add(final MapView aMapView);

    protected abstract void remove(final MapView aMapView);

    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh, final MapView aMapView) {

    }

    protected boolean onLongPress(final MotionEvent event, final MapView aMapView) {
        return false;
    }

    /**
     * Marker returns this base result for a down event inside its bounds when a tap listener is
     * set, so that down event is not consumed.
     */
    protected boolean onTouch(final MotionEvent event, final MapView aMapView) {
        return false;
    }

    protected boolean onTap(final MotionEvent event, final MapView aMapView) {
        return false;
    }

    public void setOnTapListener(final OnTapListener aOnTapListener) {
        mOnTapListener = aOnTapListener;
    }

    public void setOnLongClickListener(final OnLongClickListener aOnLongClickListener) {
        mOnLongClickListener = aOnLongClickListener;
    }

    public interface OnTapListener {
        public boolean onMarkerTap(Overlay marker);
    }

    public interface OnLongClickListener {
        public boolean onLongClick(Overlay marker);
    }

    @Override
    public int compareTo(final Overlay another) {
        // The arguments are reversed, so sorting puts the larger zOrder first: an element at 45.0
        // comes before one at 43.0.
        return Double.compare(another.zOrder, this.zOrder);
    }
}
