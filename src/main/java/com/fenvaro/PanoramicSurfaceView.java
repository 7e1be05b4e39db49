/*
 * A GLSurfaceView that hosts the panorama renderer and routes touch input to it. init installs a
 * MatrixTrackingGL wrapper, creates the renderer and draws only on demand. It also builds a scale
 * detector and a gesture detector that share the renderer. Touch events go to the scale detector
 * first, then to the gesture detector, and the public setters delegate to the renderer. In edit
 * mode none of these objects are created.
 */
package com.fenvaro;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.Writer;
import java.util.List;

import javax.microedition.khronos.opengles.GL;

public class PanoramicSurfaceView extends GLSurfaceView {

  public static final String TAG = PanoramicSurfaceView.class.getSimpleName();

  public static String getLogTag() {
    return TAG;
  }

  /**
   * Collects characters into lines and clears the buffer at each newline, flush or close.
   */
  public static class LogWriter extends Writer {

    public StringBuilder builder = new StringBuilder();

    public LogWriter() {
    }

    private void flushBuilder() {
      if (builder.length() > 0) {
        getLogTag();
        builder.toString();
        builder.delete(0, builder.length());
      }
    }

    @Override
    public void close() {
      flushBuilder();
    }

    @Override
    public void flush() {
      flushBuilder();
    }

    @Override
    public void write(char[] buf, int offset, int count) {
      for (int i = 0; i < count; i++) {
        char c = buf[offset + i];
        // The newline ends the line and is not stored.
        if (c == '\n') {
          flushBuilder();
        } else {
          builder.append(c);
        }
      }
    }
  }

  public PanoramicRenderer renderer;

  public GestureDetector gestureDetector;

  public PanoramicScaleGestureListener scaleGestureListener;

  public PanoramicGestureListener gestureListener;

  public ScaleGestureDetector scaleGestureDetector;

  public PanoramicSurfaceView(Context context) {
    super(context);
    init(context, null);
  }

  public PanoramicSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public float getFieldOfView() {
    return renderer.getFieldOfView();
  }

  public double getYaw() {
    return renderer.getYaw();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (renderer != null) {
      requestRender();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isInEditMode()) {
      if (scaleGestureDetector != null) {
        scaleGestureDetector.onTouchEvent(event);
      }
      gestureDetector.onTouchEvent(event);
    }
    // Always returns true so the view keeps receiving the rest of each touch sequence.
    return true;
  }

  public void release() {
    gestureDetector = null;
    // Cleared before the renderer is released, since setListener goes through the renderer.
    setListener(null);
    renderer.release();
    renderer = null;
    if (scaleGestureListener != null) {
      scaleGestureListener.release();
      scaleGestureListener = null;
    }
    if (gestureListener != null) {
      gestureListener.release();
      gestureListener = null;
    }
    gestureDetector = null;
    scaleGestureDetector = null;
  }
  public void setArrowMeshes(List<ArrowMesh> arrowList) {
    renderer.addArrowMeshes(arrowList);
    requestRender();
  }
  public void setListener(PanoramicSurfaceViewListener listener) {
    renderer.setListener(listener);
  }

  public void setPanoramicProvider(PanoramicProviderAbstract provider) {
    renderer.loadPanorama(provider);
  }
  public void setYaw(float yaw) {
    String message = "setYaw " + yaw;
    renderer.setYaw(yaw);
  }

  private void init(Context context, AttributeSet attrs) {
    if (!isInEditMode()) {
      setGLWrapper(new GLWrapper() {

        @Override
        public GL wrap(GL gl) {
          return new MatrixTrackingGL(gl);
        }
      });
      renderer = new PanoramicRenderer(this);
      setRenderer(renderer);
      // GLSurfaceView requires this to follow setRenderer; from then on frames are drawn only
      // after requestRender.
      setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      scaleGestureListener = new PanoramicScaleGestureListener(this, renderer);
      scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
      // The gesture listener also receives the scale detector.
      gestureListener = new PanoramicGestureListener(this, renderer, scaleGestureDetector);
      gestureDetector = new GestureDetector(context, gestureListener);
    }
  }
}
