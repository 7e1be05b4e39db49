package com.calvevel.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Renders a view and takes a screenshot.
 * 
 */
public class ViewRender {

	public static Bitmap toBitmap(View view, int w, int h) {
		// The drawing cache must be enabled, or getDrawingCache() below has no rendered bitmap to
		// copy.
		view.setDrawingCacheEnabled(true);

		// pass dimensions of the view as spec measures
		view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
		        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// Layout must follow measure so the view has bounds before its drawing cache is built.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap iconBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// DENSITY_NONE keeps the bitmap from being rescaled for screen density when it is drawn.
		iconBitmap.setDensity(Bitmap.DENSITY_NONE);

		final Canvas canvas = new Canvas(iconBitmap);
		canvas.drawBitmap(view.getDrawingCache(), 0, 0, new Paint());

		return iconBitmap;
	}

	/**
	 * calculate the view's height, limited to maxHeight.
	 * 
	 * @param view
	 * @param width
	 * @param maxHeight
	 * @return view's height.
	 */
	public static int getHeight(View view, int width, int maxHeight) {
		// The width is fixed and the height is unconstrained, so the content decides the height
		// before it is capped.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
		        MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		int h = view.getHeight();
		if (h > maxHeight) {
			h = maxHeight;
		}
		return h;
	}

	/**
	 * calculate the view's width, limited to maxWidth.
	 * 
	 * @param view
	 * @param maxWidth
	 * @return view's width.
	 */
	public static int getWidth(View view, int maxWidth) {
		// This only measures and never lays the view out, unlike getHeight.
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int w = view.getMeasuredWidth();
		if (w > maxWidth) {
			w = maxWidth;
		}
		return w;
	}
}
