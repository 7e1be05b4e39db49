package com.fenvaro;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An arrow lying on the ground in the direction of a reachable panorama: a textured square below
 * the eye, at its heading. It is drawn with its selected picture for a moment after a press, and
 * tells whether a screen point falls on it from the view's last yaw, pitch and field of view.
 */
public class ArrowMesh {

  /** Distance of the arrow from the eye along the ground, and its height below the eye. */
  private static final float DISTANCE = 0.5f;
  private static final float DEPTH = 0.3f;
  private static final float HALF_SIZE = 0.08f;
  private static final long PRESS_MILLIS = 300;

  private final String id;
  private final float yaw;
  private final Bitmap bitmap;
  private final Bitmap selectedBitmap;
  private final float[] center;
  private final FloatBuffer vertices;
  private final FloatBuffer textureCoordinates;
  private float fieldOfView;
  private float viewYaw;
  private float viewPitch;
  private long pressedUntil;
  /** Normal and selected texture ids, -1 until uploaded on the GL thread. */
  private final int[] textureIds = {-1, -1};

  public ArrowMesh(float fieldOfView, String id, float yaw, Bitmap bitmap, Bitmap selectedBitmap, TextureCrop crop) {
    this.fieldOfView = fieldOfView;
    this.id = id;
    this.yaw = yaw;
    this.bitmap = bitmap;
    this.selectedBitmap = selectedBitmap;
    double heading = Math.toRadians(yaw);
    center = new float[] {(float) (Math.sin(heading) * DISTANCE), -DEPTH, (float) (-Math.cos(heading) * DISTANCE)};
    // The square's corners, turned so that the arrow points away from the eye.
    float[] corners = new float[12];
    float[][] local = {{-HALF_SIZE, HALF_SIZE}, {HALF_SIZE, HALF_SIZE}, {-HALF_SIZE, -HALF_SIZE}, {HALF_SIZE, -HALF_SIZE}};
    for (int i = 0; i < 4; i++) {
      float side = local[i][0];
      float ahead = local[i][1];
      corners[i * 3] = center[0] + (float) (side * Math.cos(heading) + ahead * Math.sin(heading));
      corners[i * 3 + 1] = center[1];
      corners[i * 3 + 2] = center[2] + (float) (side * Math.sin(heading) - ahead * Math.cos(heading));
    }
    vertices = buffer(corners);
    textureCoordinates = buffer(new float[] {crop.left, crop.top, crop.right, crop.top, crop.left, crop.bottom,
        crop.right, crop.bottom});
  }

  static FloatBuffer buffer(float[] values) {
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values).position(0);
    return buffer;
  }

  public String getId() {
    return id;
  }

  public void setPressed() {
    pressedUntil = SystemClock.uptimeMillis() + PRESS_MILLIS;
  }

  public boolean isPressed() {
    return SystemClock.uptimeMillis() < pressedUntil;
  }

  public void onFieldOfViewChanged(float fieldOfView) {
    this.fieldOfView = fieldOfView;
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    textureIds[0] = -1;
    textureIds[1] = -1;
  }

  public void draw(GL10 gl, float yaw, float pitch) {
    viewYaw = yaw;
    viewPitch = pitch;
    int index = isPressed() ? 1 : 0;
    if (textureIds[index] == -1) {
      int[] ids = new int[1];
      gl.glGenTextures(1, ids, 0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, index == 1 ? selectedBitmap : bitmap, 0);
      textureIds[index] = ids[0];
    }
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoordinates);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisable(GL10.GL_BLEND);
  }

  /**
   * Projects the arrow's centre as the renderer's rotations do (yaw about the vertical axis, then
   * pitch), and checks the point against the arrow's size on screen.
   */
  public boolean intersect(int viewWidth, int viewHeight, float screenX, float screenY) {
    if (viewWidth == 0 || viewHeight == 0) {
      return false;
    }
    double yawRadians = Math.toRadians(viewYaw);
    double pitchRadians = Math.toRadians(viewPitch);
    double x = center[0] * Math.cos(yawRadians) + center[2] * Math.sin(yawRadians);
    double z = -center[0] * Math.sin(yawRadians) + center[2] * Math.cos(yawRadians);
    double y = center[1] * Math.cos(pitchRadians) - z * Math.sin(pitchRadians);
    z = center[1] * Math.sin(pitchRadians) + z * Math.cos(pitchRadians);
    if (z >= 0) {
      return false;
    }
    double focal = (viewHeight / 2.0) / Math.tan(Math.toRadians(fieldOfView / 2));
    double pixelX = viewWidth / 2.0 + x / -z * focal;
    double pixelY = viewHeight / 2.0 - y / -z * focal;
    double halfSize = HALF_SIZE / -z * focal;
    return Math.abs(screenX - pixelX) <= halfSize && Math.abs(screenY - pixelY) <= halfSize;
  }

  /** The textures are deleted on the GL thread at the next frame. */
  public void onDestroy() {
    for (int textureId : textureIds) {
      if (textureId != -1) {
        PanoramicRenderer.addFreeTextureIds(new int[] {textureId});
      }
    }
  }
}
