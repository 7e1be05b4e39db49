package com.fenvaro;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The model-view and projection matrices of a MatrixTrackingGL, read at one moment.
 */
public class MatrixGrabber {

  public final float[] mViewMatrix = new float[16];
  public final float[] mProjMatrix = new float[16];

  public void getCurrentState(GL gl) {
    ((MatrixTrackingGL) gl).getMatrix(GL10.GL_MODELVIEW, mViewMatrix);
    ((MatrixTrackingGL) gl).getMatrix(GL10.GL_PROJECTION, mProjMatrix);
  }
}
