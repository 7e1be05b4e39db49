package com.fenvaro;

import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Picking ray through a screen point, given as the points unprojected at window depths 0 and 1.
 */
public class Ray {
  public float[]  nearPoint;
  public float[]  farPoint;

  public Ray(MatrixGrabber mg, int viewWidth, int viewHeight, float x,
      float y) {
    int[] view = { 0, 0, viewWidth, viewHeight };
    // transform the screen point to free-space world coordinates
    // get points x,y,z = 0,0,0 and 0,0,1. This will give the look dir.
    float[] far = new float[3];
    float[] near = new float[3];
    float[] point = new float[4];
    float[] nPoint = new float[4];

    // Screen y grows downward while GL window y grows upward, so y is flipped.
    y = view[3] - y;
    int farResult = GLU.gluUnProject(x, y, 1.0f, mg.mViewMatrix, 0, mg.mProjMatrix, 0, view,
        0, point, 0);
    Matrix.multiplyMV(nPoint, 0, mg.mViewMatrix, 0, point, 0);
    // Components are divided by w. If unprojecting fails, the point stays at the origin.
    if (farResult == GL10.GL_TRUE) {
      far[0] = nPoint[0] / nPoint[3];
      far[1] = nPoint[1] / nPoint[3];
      far[2] = nPoint[2] / nPoint[3];
    }
    int nearResult = GLU.gluUnProject(x, y, 0.0f, mg.mViewMatrix, 0, mg.mProjMatrix, 0, view,
        0, point, 0);
    Matrix.multiplyMV(nPoint, 0, mg.mViewMatrix, 0, point, 0);
    if (nearResult == GL10.GL_TRUE) {
      near[0] = nPoint[0] / nPoint[3];
      near[1] = nPoint[1] / nPoint[3];
      near[2] = nPoint[2] / nPoint[3];
    }
    // near holds the depth 0 result and far the depth 1 result.
    nearPoint = near;
    farPoint = far;
  }
}
