/*
 * Connects pinch gestures to renderer zoom: each scale step passes the detector's factor to
 * renderer.onScale and requests a redraw. Because that factor is relative to the previous event,
 * successive steps compound. release drops both references.
 */
package com.fenvaro;

import android.view.ScaleGestureDetector;

public class PanoramicScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    implements
    ScaleGestureDetector.OnScaleGestureListener {

  public static final String TAG = PanoramicScaleGestureListener.class.getSimpleName();

  public PanoramicRenderer renderer;

  public PanoramicSurfaceView surfaceView;

  public PanoramicScaleGestureListener(PanoramicSurfaceView surfaceView, PanoramicRenderer renderer) {
    this.surfaceView = surfaceView;
    this.renderer = renderer;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    renderer.onScale(detector.getScaleFactor());
    surfaceView.requestRender();
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    String message = "onScaleBegin:" + detector.getScaleFactor();
    // Returning true lets the detector go on delivering onScale events for this gesture.
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    String message = "onScaleEnd" + detector.getScaleFactor();
  }

  public void release() {
    surfaceView = null;
    renderer = null;
  }
}
