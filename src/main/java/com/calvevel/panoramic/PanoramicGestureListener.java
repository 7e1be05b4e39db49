/*
 * Turns touch gestures into camera moves on a PanoramicRenderer and asks the PanoramicSurfaceView
 * to redraw. A down event records the touch point and the current yaw and pitch and stops any
 * momentum. Each scroll then sets the orientation from that anchor plus the whole drag distance,
 * and a fling hands the renderer a per-frame velocity.
 */
package com.calvevel.panoramic;

import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calvevel.panoramic.utils.GeomUtils;

public class PanoramicGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final String TAG = PanoramicGestureListener.class.getSimpleName();
	private final PanoramicSurfaceView mPanoramicSurfaceView;
	private final PanoramicRenderer mRenderer;
	/**
	 * Anchor of the current drag, written by onDown and read by updateOrientation.
	 */
	private float xStart;
	private float yStart;
	private float yawStart;
	private float pitchStart;

	PanoramicGestureListener(PanoramicSurfaceView panoramicSurfaceView, PanoramicRenderer renderer) {
		mPanoramicSurfaceView = panoramicSurfaceView;
		mRenderer = renderer;
		xStart = 0.0f;
		yStart = 0.0f;
		yawStart = 0.0f;
		pitchStart = 0.0f;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Whatever toggleImmersiveMode returns is reported as whether the tap was handled.
		return mPanoramicSurfaceView.toggleImmersiveMode();
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mRenderer.toggleZoom();
		mPanoramicSurfaceView.requestRender();
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		
		xStart = e.getX();
		yStart = e.getY();
		yawStart = mRenderer.getYaw();
		// Saving the orientation here lets each scroll start again from a fixed base instead of
		// adding up small steps.
		pitchStart = mRenderer.getPitch();
		
		// Zeroing both velocities stops a running fling as soon as the finger touches down.
		mRenderer.setVelocityYaw(0);
		mRenderer.setVelocityPitch(0);
		
		return super.onDown(e);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling speed is in pixels per second, so dividing by the frame rate gives pixels per
		// frame, which GeomUtils turns into a yaw step the renderer adds on every frame.
		mRenderer.setVelocityYaw(GeomUtils.getYawFromDistance(mPanoramicSurfaceView.getWidth(), velocityX / mRenderer.getFramePerSecond()));
		mRenderer.setVelocityPitch(GeomUtils.getPitchFromDistance(mPanoramicSurfaceView.getHeight(), velocityY / mRenderer.getFramePerSecond()));
		mPanoramicSurfaceView.requestRender();
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		final String message = String.format("Long Press at: %04.0f %04.0f", e.getX(), e.getY());
		Log.d(TAG, message);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX and distanceY are not used; the current finger position against the down point
		// gives the full drag, so missed events cause no drift.
		final PointF coordinate = new PointF(e2.getX(), e2.getY());
		updateOrientation(coordinate.x, coordinate.y);
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	private void updateOrientation(float x, float y) {
		
		// dx and dy are measured from the down point, so yaw is always the start yaw plus the
		// angle for the whole drag.
		final float dx = x - xStart;
		final float dy = y - yStart;
		
		final float yaw = yawStart + GeomUtils.getYawFromDistance(mPanoramicSurfaceView.getWidth(), dx);
		final float pitch = pitchStart + GeomUtils.getPitchFromDistance(mPanoramicSurfaceView.getHeight(), dy);

		final String message = String.format("ACTION_MOVE dx: %04.2f dy: %04.2f yaw: %04.2f pitch: %04.2f", dx, dy, yaw, pitch);
		Log.d(TAG, message);

		mRenderer.setYaw(yaw);
		mRenderer.setPitch(pitch);
		mPanoramicSurfaceView.requestRender();
	}
}
