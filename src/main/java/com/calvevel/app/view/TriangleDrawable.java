/*
 * Draws a triangle that is filled and outlined inside the drawable's bounds. draw builds the
 * outline with createPath, fills it with color, then strokes the same path with strokeColor and
 * strokeWidth. Each colour's own alpha is scaled by the alpha field that setAlpha and getAlpha
 * use.
 */
package com.calvevel.app.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class TriangleDrawable extends Drawable {

	public enum Direction {
		NORTH, SOUTH, EAST, WEST
	}

	public Paint paint;

	public int color = 0;
	public float strokeWidth = 0f;
	public int strokeColor = 0;

	public int alpha = 255;

	public TriangleDrawable() {
		paint = new Paint();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {

		// Always the upward-pointing triangle, so draw never uses the other Direction cases.
		final Path path = createPath(Direction.NORTH);

		paint.setColor(color);
		// setColor has just loaded the colour's own alpha into the paint, and this scales it:
		// colour alpha 200 with alpha 128 gives 200*128/255 = 100 after integer division.
		paint.setAlpha(paint.getAlpha() * alpha / 255);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		// The second pass outlines the same path, and a strokeWidth of 0 still draws a hairline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		paint.setAlpha(paint.getAlpha() * alpha / 255);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawPath(path, paint);
	}

	private Path createPath(Direction direction) {

		final Rect bounds = getBounds();
		Point p1 = null;
		Point p2 = null;
		Point p3 = null;

		// Each case takes two corners of the bounds and puts the apex at the midpoint of the
		// opposite side; with integer division, left 0 and right 9 put a NORTH apex at x 4.
		switch (direction) {
		case NORTH:
			p1 = new Point(bounds.left, bounds.bottom);
			p2 = new Point(bounds.right, bounds.bottom);
			p3 = new Point(bounds.left + ((bounds.right - bounds.left) / 2), bounds.top);
			break;
		case EAST:
			p1 = new Point(bounds.left, bounds.top);
			p2 = new Point(bounds.left, bounds.bottom);
			p3 = new Point(bounds.right, bounds.top + ((bounds.bottom - bounds.top) / 2));
			break;
		case SOUTH:
			p1 = new Point(bounds.left, bounds.top);
			p2 = new Point(bounds.right, bounds.top);
			p3 = new Point(bounds.left + ((bounds.right - bounds.left) / 2), bounds.bottom);
			break;
		case WEST:
			p1 = new Point(bounds.left, bounds.top + ((bounds.bottom - bounds.top) / 2));
			p2 = new Point(bounds.right, bounds.bottom);
			p3 = new Point(bounds.right, bounds.top);
			break;
		default:
			throw new IllegalArgumentException("Invalid direction : " + direction);
		}

		final Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		// Drawing the third edge back to p1 lets the stroke cover all three sides.
		path.lineTo(p1.x, p1.y);

		return path;
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	public int getColor() {
		return color;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, since the fill, the stroke and alpha can each be partly
		// transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
