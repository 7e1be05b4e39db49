package com.calvevel.map;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Process-wide singleton; getters return the same Paint instances, so a caller that changes one
 * changes it for every user.
 */
public class Style {

	private static Style mInstance;

	/**
	 * The paint use to draw the fill of pop ups
	 */
	private Paint mPopUpFillPaint;

	/**
	 * The paint use to draw the stroke of pop ups
	 */
	private Paint mPopUpStrokePaint;

	/**
	 * The shadow's radius of pop ups
	 */
	private int mPopUpShadowRadius;

	/**
	 * The text color of pop ups
	 */
	private int mPopUpTextColor;

	/**
	 * The paint use to draw the fill of position
	 */
	private Paint mPositionFillColor;

	/**
	 * The paint use to draw the stroke of position
	 */
	private Paint mPositionStrokeColor;

	/**
	 * The color of position center
	 */
	private int mPositionBilleColor;

	/**
	 * The default color of marker label (empty)
	 */
	private int mMarkerColor;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Style getInstance() {
		if (mInstance == null) {
			mInstance = new Style();
		}
		return mInstance;
	}

	private Style() {
		// One green shared by pop up strokes, the position paints and markers.
		int color = Color.rgb(144,192,43);

		mPopUpShadowRadius = 5;
		mPopUpFillPaint = new Paint();
		mPopUpFillPaint.setColor(Color.WHITE);
		mPopUpFillPaint.setStyle(Paint.Style.FILL);
		// The shadow blur uses the same radius that getPopUpShadowRadius() reports.
		mPopUpFillPaint.setShadowLayer(mPopUpShadowRadius, 0, 0, Color.BLACK);

		mPopUpStrokePaint = new Paint();
		mPopUpStrokePaint.setColor(color);
		mPopUpStrokePaint.setStrokeWidth(2.5f);
		mPopUpStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mPopUpStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		mPopUpStrokePaint.setStyle(Paint.Style.STROKE);
		mPopUpStrokePaint.setAntiAlias(true);

		mPopUpTextColor = Color.BLACK;

		mPositionBilleColor = color;

	    mPositionFillColor = new Paint();
	    mPositionFillColor.setColor(color);
	    // 51 of 255 is 20% opacity, so the map stays visible under the position circle.
	    mPositionFillColor.setAlpha(51);
	    mPositionFillColor.setStyle(Paint.Style.FILL);

	    mPositionStrokeColor = new Paint();
	    mPositionStrokeColor.setColor(color);
	    mPositionStrokeColor.setStrokeWidth(2.5f);
	    mPositionStrokeColor.setStyle(Paint.Style.STROKE);
	    mPositionStrokeColor.setAntiAlias(true);

	    mMarkerColor = color;
	}

	public Paint getPopUpFillPaint() {
		return mPopUpFillPaint;
	}

	public Paint getPopUpStrokePaint() {
		return mPopUpStrokePaint;
	}

	public int getPopUpShadowRadius() {
		return mPopUpShadowRadius;
	}

	public int getPopUpTextColor() {
		return mPopUpTextColor;
	}

	public Paint getPositionFillPaint() {
		return mPositionFillColor;
	}

	public Paint getPositionStrokePaint() {
	    return mPositionStrokeColor;
	}

	public int getPositionBilleColor() {
	    return mPositionBilleColor;
	}

	/**
	 * Affects only later reads of this color; the position paints keep the constructor color.
	 */
	public void setPositionBilleColor(int color) {
		mPositionBilleColor = color;
	}

	public void getMarkerColor(int color) {
	    mMarkerColor = color;
	}

	public int getMarkerColor() {
	    return mMarkerColor;
	}

}
