/*
 * Draws one route action as a map overlay: a thick line over the polyline points leading up to the
 * action, a drawable at the line's first point and another at its last point turned to follow the
 * final segment. The constructor decodes the route's encoded polyline, cuts out a point range,
 * colours it in two parts and keeps the geo points that onDraw converts to pixels on every frame.
 * Drawing happens only within the zoom range, and add and remove pass the inner Line to the map
 * view.
 */
package com.calvevel.map;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.calvevel.geo.GeoPoint;
import com.calvevel.javax.vecmath.Vector2f;
import com.calvevel.resource.proto.RouteProtos;

import java.util.ArrayList;
import java.util.List;

public class ActionArrow extends Overlay {
	/**
	 * Holds the cut-out points, the two colours and the stroke; onDraw hands the line drawing to
	 * it.
	 */
	private Line mLine;

	private com.calvevel.geo.GeoPoint mGeoPointBegin;
	private com.calvevel.geo.GeoPoint mGeoPointEnd;

	/**
	 * A is the last point of the segment and B the point before it; their pixel difference gives
	 * the heading of the end drawable.
	 */
	private com.calvevel.geo.GeoPoint mGeoPointArrowVectorPointA;
	private com.calvevel.geo.GeoPoint mGeoPointArrowVectorPointB;

	private android.graphics.drawable.Drawable mDrawableEnd;
	private android.graphics.drawable.Drawable mDrawableBegin;
	private boolean mServerHack;

	/**
	 * Scratch points that converter.toPixels fills on each draw, reused so that drawing creates no
	 * new points each frame.
	 */
	private PointF mTempPointF = new PointF();
	private PointF mTempPointFA = new PointF();
	private PointF mTempPointFB = new PointF();
	/**
	 * Zoom maximum, par défaut l'entier maximal.
	 */
	private int mZoomMax = Integer.MAX_VALUE;
	/**
	 * Zoom minimum, par défaut zéro.
	 */
	private int mZoomMin = 0;

	/**
	 * The action's polyline indices, and those of the previous action, must fall within the
	 * decoded point list, or allPoints.get throws.
	 */
	public ActionArrow(final RouteProtos.Route _route, final int _actionIndex,
			final android.graphics.drawable.Drawable _drawableOrigine, final int _colorArrowOrigine,
			final int _colorArrowDestination, final android.graphics.drawable.Drawable _drawableDestination) {
		zOrder = MapZOrder.ZORDER_ACTION_ARROW.getValue();

		// The first action starts at its own from-index; any later action starts at the previous
		// action's polyline point.
		int iBegin = _route.getActions(_actionIndex).getPolylineIndexFrom();
		if (_actionIndex > 0) {
			iBegin = _route.getActions(_actionIndex - 1).getPolylineIndex();
		}

		final int iEnd = _route.getActions(_actionIndex).getPolylineIndexTo();
		// Offset of the action's own point within the cut-out list. For example, iBegin 10, action
		// index 14 and iEnd 20 give 11 points and an offset of 4.
		final int positionColorRouteChange = _route.getActions(_actionIndex).getPolylineIndex() - iBegin;

		// The levels string is passed in, but getGeoPoint decodes only the points.
		final java.util.List<GeoPoint> allPoints = getGeoPoint(_route.getPolyline(), _route.getPolylineLevels());

		final List<GeoPoint> localPoints = new ArrayList<GeoPoint>();
		for (int i = iBegin; i <= iEnd; ++i) {
			localPoints.add(allPoints.get(i));
		}

		final GeoPoint points[] = localPoints.toArray(new GeoPoint[localPoints.size()]);

		mLine = new Line(points);
		mLine.setLineColor(_colorArrowOrigine);
		// The whole line first takes the origin colour. When the offset lies strictly inside the
		// line, the range from 0 to the offset is recoloured with the destination colour, up to
		// point 4 in the example above. An offset of 0, or one at or past getSizeIndex(), leaves
		// the line in a single colour.
		if ((positionColorRouteChange > 0) && (positionColorRouteChange < mLine.getSizeIndex())) {
			mLine.setLineColor(_colorArrowDestination, 0, positionColorRouteChange);
		}
		mLine.setStrokeWidth((float) 12);
		mLine.zOrder = zOrder;

		// A is the action's end point. B is the point before it, or A itself when the end index is
		// 0.
		int currentGeoPointIndex = _route.getActions(_actionIndex).getPolylineIndexTo();
		mGeoPointArrowVectorPointA = allPoints.get(currentGeoPointIndex);
		if (currentGeoPointIndex > 0) {
			currentGeoPointIndex--;
		}
		mGeoPointArrowVectorPointB = allPoints.get(currentGeoPointIndex);

		// mGeoPointBegin holds the last point, where the rotated mDrawableBegin is drawn.
		// mGeoPointEnd holds the first point, where mDrawableEnd is drawn upright.
		mGeoPointBegin = allPoints.get(iEnd);

		mGeoPointEnd = allPoints.get(iBegin);

		mDrawableBegin = _drawableOrigine;
		mDrawableEnd = _drawableDestination;
	}

	/**
	 * Définit le zoom minimum auquel le tracé est visible.
	 * 
	 * @param aMapView
	 * @param zoom
	 *            Zoom minimum.
	 */
	public void setMinZoom(final MapView aMapView, int zoom) {
		// Posting an invalidate makes the new threshold apply on the next frame.
		if (!mServerHack) {
			mZoomMin = zoom;
			aMapView.postInvalidate();
		}
	}

	/**
	 * Renvoie le zoom minimum auquel le tracé est visible.
	 * 
	 * @return zoom virtuel minimum.
	 */
	public int getMinZoom() {
		return mZoomMin;
	}

	@Override
	protected boolean onDraw(final Canvas canvas, final MapConverter converter) {
		if (mServerHack) {
			return true;
		}

		final int zoom = converter.mMap.getZoom();

		// The overlay shows only when the zoom lies between mZoomMin and mZoomMax inclusive.
		// mZoomMax keeps Integer.MAX_VALUE here, so only the lower bound filters.
		if (!isVisible() || (zoom < mZoomMin) || (zoom > mZoomMax)) {
			return false;
		}

		mLine.onDraw(canvas, converter);

		converter.toPixels(mGeoPointEnd, mTempPointF);
		// Half sizes centre the drawable on the point. Integer division drops a pixel on odd
		// sizes: a width of 25 gives bounds 24 wide.
		int w = mDrawableEnd.getIntrinsicWidth() / 2;
		int h = mDrawableEnd.getIntrinsicHeight() / 2;
		mDrawableEnd.setBounds((int) mTempPointF.x - w, (int) mTempPointF.y - h, (int) mTempPointF.x + w,
				(int) mTempPointF.y + h);
		mDrawableEnd.draw(canvas);

		converter.toPixels(mGeoPointArrowVectorPointA, mTempPointFA);
		converter.toPixels(mGeoPointArrowVectorPointB, mTempPointFB);

		// Vector from A to B in screen pixels, pointing back along the route from the end point.
		com.calvevel.javax.vecmath.Vector2f vectorA = new Vector2f(mTempPointFB.x - mTempPointFA.x, mTempPointFB.y
				- mTempPointFA.y);
		vectorA.normalize();
		final com.calvevel.javax.vecmath.Vector2f vectorB = new Vector2f(0, 1);
		// angle() gives an angle with no side from straight down (0,1); when x is zero or positive
		// it is mirrored to 360 minus it. For example, B left of A gives (-1,0) and keeps 90; B
		// right of A gives (1,0), so 90 becomes 270.
		float angle = (float) Math.toDegrees(vectorA.angle(vectorB));
		if (vectorA.x >= 0) {
			angle = 360 - angle;
		}

		converter.toPixels(mGeoPointBegin, mTempPointF);
		w = mDrawableBegin.getIntrinsicWidth() / 2;
		h = mDrawableBegin.getIntrinsicHeight() / 2;

		// save and restore keep the rotation about the end point to this drawable only, so later
		// drawing on the canvas is not rotated.
		canvas.save();
		canvas.rotate(angle, mTempPointF.x, mTempPointF.y);

		mDrawableBegin.setBounds((int) mTempPointF.x - w, (int) mTempPointF.y - h, (int) mTempPointF.x + w,
				(int) mTempPointF.y + h);
		mDrawableBegin.draw(canvas);

		canvas.restore();

		return false;
	}

	/**
	 * Registers the inner Line with the map view and posts a redraw; remove undoes both steps the
	 * same way.
	 */
	@Override
	protected void add(final MapView aMapView) {
		if (!mServerHack) {
			mLine.add(aMapView);
			aMapView.postInvalidate();
		}
	}

	@Override
	protected void remove(final MapView aMapView) {
		if (!mServerHack) {
			mLine.remove(aMapView);
			aMapView.postInvalidate();
		}
	}

	private List<GeoPoint> getGeoPoint(final String encodedPoints, final String encodedLevels) {
		final PolylineDecoder decoder = new com.calvevel.map.PolylineDecoder();
		return decoder.decodePoly(encodedPoints);
	}
}
