/*
 * A RelativeLayout that, once inflated, looks up its child with id carousel_fragment_image as a
 * ZoomViewScalable and forwards the isFullLeft and isFullRight queries to it.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvevel.app.R;
import com.zoomableview.ZoomViewScalable;

public class ZoomableLayout extends RelativeLayout {

	public ZoomViewScalable zoomView;

	public ZoomableLayout(Context context) {
		super(context);
	}

	public ZoomableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * zoomView stays null until onFinishInflate has run, so these calls need an inflated layout.
	 */
	public boolean isFullLeft() {
		return zoomView.isFullLeft();
	}

	public boolean isFullRight() {
		return zoomView.isFullRight();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		zoomView = ((ZoomViewScalable) findViewById(R.id.carousel_fragment_image));
	}
}
