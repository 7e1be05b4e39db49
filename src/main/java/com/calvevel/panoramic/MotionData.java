/*
 * Holds a screen coordinate, starting at (0, 0), paired with a frame number, starting at 0.
 */
package com.calvevel.panoramic;

import android.graphics.PointF;

class MotionData {

	private PointF coordinate;
	private int frame;

	public MotionData() {
		coordinate = new PointF(0, 0);
		frame = 0;
	}

	public PointF getCoordinate() {
		return coordinate;
	}

	public int getFrame() {
		return frame;
	}

	public void setCoordinate(PointF coordinate) {
		this.coordinate = coordinate;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

}
