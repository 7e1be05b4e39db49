package com.fenvaro;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns drags into yaw and pitch, flings into a turning speed that slows down frame by frame, and
 * taps into arrow clicks. A finger drag of the view's height turns the view by its field of view.
 * Nothing moves while a pinch is in progress.
 */
public class PanoramicGestureListener extends GestureDetector.SimpleOnGestureListener {

  /** Fling speeds are pixels per second; the renderer wants degrees per frame at 60 frames. */
  private static final float FRAMES_PER_SECOND = 60f;

  public PanoramicSurfaceView surfaceView;
  public PanoramicRenderer renderer;
  public ScaleGestureDetector scaleDetector;

  public PanoramicGestureListener(PanoramicSurfaceView surfaceView, PanoramicRenderer renderer,
                                  ScaleGestureDetector scaleDetector) {
    this.surfaceView = surfaceView;
    this.renderer = renderer;
    this.scaleDetector = scaleDetector;
  }

  private float degreesPerPixel() {
    int height = surfaceView.getHeight();
    return height > 0 ? renderer.getFieldOfView() / height : 0f;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    renderer.setVelocityYaw(0);
    renderer.setVelocityPitch(0);
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (scaleDetector != null && scaleDetector.isInProgress()) {
      return false;
    }
    renderer.setYaw(renderer.getYaw() + distanceX * degreesPerPixel());
    renderer.setPitch(renderer.getPitch() + distanceY * degreesPerPixel());
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (scaleDetector != null && scaleDetector.isInProgress()) {
      return false;
    }
    renderer.setVelocityYaw(-velocityX * degreesPerPixel() / FRAMES_PER_SECOND);
    renderer.setVelocityPitch(-velocityY * degreesPerPixel() / FRAMES_PER_SECOND);
    surfaceView.requestRender();
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
    if (renderer.onShowPress(e.getX(), e.getY())) {
      surfaceView.requestRender();
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return renderer.onTap(e.getX(), e.getY());
  }

  public void release() {
    surfaceView = null;
    renderer = null;
    scaleDetector = null;
  }
}
