/*
 * Renders a panorama cube with overlay arrows through OpenGL ES 1.0, turning gesture input into
 * camera angles and zoom. Touch handlers set yaw, pitch, slide velocity and field of view, while
 * each frame decays the velocity, rotates the modelview and draws the displayed cube and then the
 * arrows. Further frames are requested only while motion continues or an arrow is pressed.
 * loadPanorama builds a pending cube, which replaces the displayed one when that cube calls back
 * onCubeDisplayable. Texture ids may be queued from any thread, and the GL thread deletes them at
 * the start of the next frame.
 */
package com.fenvaro;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.fenvaro.utils.GeomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoramicRenderer implements GLSurfaceView.Renderer, CubeListener {

  /**
   * Degrees handed to gluPerspective as the vertical view angle; onScale keeps it between
   * MIN_FIELD_OF_VIEW and this value, and every surface resize resets it to this value.
   */
  public static final float MAX_FIELD_OF_VIEW = 90.0f;

  public static final float MIN_FIELD_OF_VIEW = 25.0f;

  /**
   * Define min and max pitch so user can not view from the nadir or zenith.
   * Makes sure yaw is always possible (otherwise when look up or down, slide
   * finger across to look around makes no sense).
   */
  public static final float MAX_PITCH = 45.0f;

  public static final float FAR_PLANE = 1000.0f;

  public static final float NEAR_PLANE = 0.001f;

  /**
   * Energy loss from friction on slide velocity
   * V -> V*FRICTION (per frame).
   */
  public static final float FRICTION = 0.85f;

  public static final String TAG = PanoramicRenderer.class.getSimpleName();

  /**
   * Static, so it is shared by every renderer instance; an array whose first element is -1 is
   * skipped at deletion.
   */
  public static final List<int[]> freeTextureIds = new ArrayList<int[]>();

  public Cube displayedCube;

  /**
   * Cube still loading; it stays hidden until onCubeDisplayable moves it into displayedCube.
   */
  public Cube pendingCube;

  /**
   * A copy-on-write list lets setFieldOfView and findArrowsAt iterate without the lock while the
   * list is being replaced.
   */
  public List<ArrowMesh> arrows = new CopyOnWriteArrayList<ArrowMesh>();

  public GLSurfaceView glSurfaceView;

  public float aspectRatio;

  public float fieldOfView = MAX_FIELD_OF_VIEW;

  public PanoramicSurfaceViewListener listener;

  public long lastFrameTime;

  public long frameTime;

  public float framePerSecond;

  public int viewWidth;

  public int viewHeight;

  public float velocityYaw;

  public float velocityPitch;

  public float yaw;

  public float pitch;

  /**
   * Guards replacement of the arrow list against the drawing loop in onDrawFrame.
   */
  public final Object lock = new Object();

  public PanoramicRenderer(GLSurfaceView surface) {
    glSurfaceView = surface;
  }

  private void applyProjection(GL10 gl) {
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // aspectRatio is 0 until onSurfaceChanged has seen a non-zero height.
    GLU.gluPerspective(gl, fieldOfView, aspectRatio, NEAR_PLANE, FAR_PLANE);
  }

  /**
   * Callers from other threads lock the list itself, because deleteFreeTextures takes only the
   * list's monitor, not the class monitor.
   */
  public static synchronized void addFreeTextureIds(int[] ids) {
    synchronized (freeTextureIds) {
      freeTextureIds.add(ids);
    }
  }

  /**
   * Each axis is handled on its own: above 0.1 the velocity is added to the angle and decayed,
   * otherwise it is zeroed. Example: yaw velocity 0.11 turns the view by 0.11, drops to 0.0935,
   * then is zeroed on the next frame. A true result means onDrawFrame must request another frame.
   */
  private synchronized boolean applyVelocity() {
    boolean shouldRender = false;
    if (Math.abs(velocityYaw) > 0.1f) {
      setYaw(yaw + velocityYaw);
      velocityYaw *= FRICTION;
      shouldRender = true;
    } else {
      velocityYaw = 0;
    }

    if (Math.abs(velocityPitch) > 0.1f) {
      setPitch(pitch + velocityPitch);
      velocityPitch *= FRICTION;
      shouldRender = true;
    } else {
      velocityPitch = 0;
    }
    return shouldRender;
  }

  public void addArrowMeshes(List<ArrowMesh> arrowList) {
    synchronized (lock) {
      // Old arrows are destroyed while the lock is held, so a frame never draws a mix of old and
      // new arrows.
      releaseArrows();
      arrows.addAll(arrowList);
    }
  }

  public List<ArrowMesh> getArrows() {
    return arrows;
  }

  public float getFieldOfView() {
    return fieldOfView;
  }

  public float getFramePerSecond() {
    return framePerSecond;
  }

  public float getPitch() {
    return pitch;
  }

  public float getYaw() {
    return yaw;
  }

  @Override
  public void onCubeDisplayable(boolean isFullySet) {
    if (displayedCube != null) {
      displayedCube.release(); // release the previously displayed cube
    }
    displayedCube = pendingCube; // show pending cube
    pendingCube = null;
    if (glSurfaceView != null) {
      glSurfaceView.requestRender();
    }
    if (listener != null) {
      listener.onCubeDisplayed(isFullySet);
    }
  }

  @Override
  public void onCubeUpdated() {
    if (glSurfaceView != null) {
      glSurfaceView.requestRender();
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    boolean requestRender = false;
    // Runs first so texture deletions happen on the GL thread with the context current.
    deleteFreeTextures(gl);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    applyProjection(gl);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // up vector determine roll
    GLU.gluLookAt(gl,
        0f, 0f, 0.1f,
        0f, 0f, 0f,
        0f, 1.0f, 0.0f);
    // Velocity is applied before the rotations so this frame already shows the updated angles.
    requestRender = applyVelocity();
    // The last rotation given is applied to vertices first, so the scene turns about the vertical
    // axis before it is tilted, which keeps the horizon level.
    gl.glRotatef(pitch, 1.0f, 0.0f, 0.0f); // pitch the view
    gl.glRotatef(yaw, 0.0f, 1.0f, 0.0f); // yaw the view
    if (displayedCube != null) {
      displayedCube.draw(gl); // draw our object
    }

    synchronized (lock) {
      for (ListIterator<ArrowMesh> itr = arrows.listIterator(); itr.hasNext(); ) {
        ArrowMesh arrow = itr.next();
        arrow.draw(gl, yaw, pitch);
        if (arrow.isPressed()) {
          // A pressed arrow keeps frames coming even when the view is still.
          requestRender = true;
        }
      }
    }
    gl.glFlush();
    frameTime = System.currentTimeMillis();
    if (frameTime != lastFrameTime) {
      // Long division of milliseconds: a 30 ms gap gives 1000 / 30 = 33. The inequality check
      // avoids division by zero when two frames share a millisecond.
      framePerSecond = 1000 / (frameTime - lastFrameTime);
      if (framePerSecond > 90) {
        framePerSecond = 80;
      }
    }
    lastFrameTime = frameTime;
    if (requestRender) {
      glSurfaceView.requestRender();
    }
  }

  public void onScale(float scale) {
    // A factor above 1 narrows the view: 90 / 1.5 gives 60, while 30 / 1.5 gives 20, which is
    // raised to 25.
    float newfov = getFieldOfView() / scale;
    if (newfov > MAX_FIELD_OF_VIEW) {
      newfov = MAX_FIELD_OF_VIEW;
    } else if (newfov < MIN_FIELD_OF_VIEW) {
      newfov = MIN_FIELD_OF_VIEW;
    }
    setFieldOfView(newfov);
  }

  public boolean onShowPress(float screenx, float screeny) {
    List<ArrowMesh> intersected = findArrowsAt(screenx, screeny);
    if (intersected.size() > 0) {
      // Element 0 is the most recently added arrow under the point.
      intersected.get(0).setPressed();
      return true;
    }
    return false;
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    gl.glViewport(0, 0, width, height);
    viewWidth = width;
    viewHeight = height;
    // With a zero height the previous aspect ratio is kept.
    if (height != 0) {
      aspectRatio = (float) width / height;
    }
    setFieldOfView(MAX_FIELD_OF_VIEW);
    applyProjection(gl);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // black background
    gl.glClearDepthf(1.0f);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    // The context is new here, so the cube and each arrow get a chance to rebuild their GL
    // resources.
    if (displayedCube != null) {
      displayedCube.onSurfaceCreated(gl, config); // Surface is created
    }
    for (ListIterator<ArrowMesh> itr = arrows.listIterator(); itr.hasNext(); ) {
      itr.next().onSurfaceCreated(gl, config);
    }
  }

  public boolean onTap(float screenx, float screeny) {
    // Without a listener, taps are never consumed, even over an arrow.
    if (listener != null) {
      List<ArrowMesh> intersected = findArrowsAt(screenx, screeny);
      if (intersected.size() > 0) {
        listener.onWayArrowClicked(intersected.get(0).getId());
        return true;
      }
    }
    return false;
  }

  /**
   * Afterwards arrows is null, so setFieldOfView, addArrowMeshes and the hit tests must not be
   * called again.
   */
  public void release() {
    glSurfaceView = null;
    for (ArrowMesh arrow : arrows) {
      arrow.onDestroy();
    }
    arrows.clear();
    arrows = null;
    listener = null;
    if (displayedCube != null) {
      displayedCube.release();
      displayedCube = null;
    }
    if (pendingCube != null) {
      pendingCube.release();
      pendingCube = null;
    }
  }

  public void setFieldOfView(float fieldOfView) {
    this.fieldOfView = fieldOfView;
    // Every arrow is told about the new angle before the redraw is requested.
    for (ArrowMesh arrow : arrows) {
      arrow.onFieldOfViewChanged(fieldOfView);
    }
    if (glSurfaceView != null) {
      glSurfaceView.requestRender();
    }
  }

  public void setListener(PanoramicSurfaceViewListener listener) {
    this.listener = listener;
  }


  public synchronized void setPitch(float p) {
    // GeomUtils first folds the angle into signed form, and then it is bounded to plus or minus
    // MAX_PITCH.
    float signedPitch = GeomUtils.normaliseToSignedAngle(p);
    pitch = GeomUtils.boundSignedAngle(signedPitch, -MAX_PITCH, MAX_PITCH);
  }

  public synchronized void setVelocityPitch(float velocityPitch) {
    this.velocityPitch = velocityPitch;
  }

  public synchronized void setVelocityYaw(float velocityYaw) {
    this.velocityYaw = velocityYaw;
  }

  public synchronized void setYaw(float y) {
    yaw = GeomUtils.normaliseToUnsignedAngle(y);
    if (glSurfaceView != null) {
      glSurfaceView.requestRender();
    }
  }

  /* Arrows hit by the screen point, last added first */
  private List<ArrowMesh> findArrowsAt(float screenx, float screeny) {
    List<ArrowMesh> intersected = new ArrayList<ArrowMesh>();
    for (ArrowMesh arrow : arrows) {
      if (arrow.intersect(viewWidth, viewHeight, screenx, screeny)) {
        // Inserting at the front makes later-added arrows come first, so callers pick the topmost
        // one.
        intersected.add(0, arrow);
      }
    }
    return intersected;
  }

  public void loadPanorama(PanoramicProviderAbstract provider) {
    // A previous load still in progress is released, so only the latest provider can reach the
    // screen.
    if (pendingCube != null) {
      pendingCube.release();
    }
    pendingCube = new Cube(provider, this);
    pendingCube.load();
  }

  private void deleteFreeTextures(GL10 gl) {
    synchronized (freeTextureIds) {
      for (int[] ids : freeTextureIds) {
        if (ids[0] != -1) {
          gl.glDeleteTextures(ids.length, ids, 0);
        }
      }
      gl.glFlush();
      freeTextureIds.clear();
    }
  }

  /**
   * Called with the lock held by addArrowMeshes.
   */
  private void releaseArrows() {
    for (ArrowMesh arrow : arrows) {
      arrow.onDestroy();
    }
    arrows.clear();
  }
}
