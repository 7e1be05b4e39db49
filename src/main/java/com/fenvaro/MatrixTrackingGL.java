/*
 * Mirrors the OpenGL ES 1.x matrix state on the Java side. Each call goes on to the wrapped GL10,
 * and each call that changes a matrix first applies the same change, through
 * android.opengl.Matrix, to a local model-view, projection or texture copy. The mode last given to
 * glMatrixMode chooses which copy current() edits, so every matrix call has to pass through this
 * wrapper for the copies to stay in step with GL. The x-suffixed variants convert their 16.16
 * fixed-point arguments to float before applying them. getMatrix copies out the model-view or
 * projection copy, which is how MatrixGrabber reads them.
 */
package com.fenvaro;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 that passes every call on to the wrapped one and keeps its own copy of the model-view and
 * projection matrices, which GL ES 1.x can't be asked for; MatrixGrabber reads them.
 */
public class MatrixTrackingGL implements GL10 {

  /**
   * The wrapped context gets every call; the fields below only shadow its matrix state and are
   * never passed back to it.
   */
  private final GL10 gl;
  /**
   * Starts as GL_MODELVIEW, the same initial mode GL has, so transforms issued before any
   * glMatrixMode call land in the model-view copy.
   */
  private int matrixMode = GL_MODELVIEW;
  /**
   * All three copies start as identity, matching GL's initial matrices. They are edited in place
   * and never reassigned, so current() can hand out the array itself.
   */
  private final float[] modelView = identity();
  private final float[] projection = identity();
  /**
   * getMatrix never returns this matrix, but it is tracked so that transforms issued in GL_TEXTURE
   * mode stay out of the model-view copy.
   */
  private final float[] texture = identity();
  /**
   * One stack per mode mirrors glPushMatrix and glPopMatrix; each entry is a 16-float snapshot,
   * with the newest at the head.
   */
  private final Deque<float[]> modelViewStack = new ArrayDeque<>();
  private final Deque<float[]> projectionStack = new ArrayDeque<>();
  private final Deque<float[]> textureStack = new ArrayDeque<>();

  public MatrixTrackingGL(GL gl) {
    // A context that isn't a GL10 fails here with a ClassCastException, not on its first call.
    this.gl = (GL10) gl;
  }

  /**
   * Returns a new 4x4 identity in column-major order, the layout that both GL and
   * android.opengl.Matrix use.
   */
  private static float[] identity() {
    float[] m = new float[16];
    Matrix.setIdentityM(m, 0);
    return m;
  }

  /**
   * Picks the array that matrix calls edit from matrixMode: GL_TEXTURE gives texture,
   * GL_PROJECTION gives projection, and any other value, GL_MODELVIEW included, gives modelView.
   */
  private float[] current() {
    if (matrixMode == GL_TEXTURE) {
      return texture;
    }
    return matrixMode == GL_PROJECTION ? projection : modelView;
  }

  /**
   * Converts 16.16 fixed point to float by dividing by 2^16: 65536 becomes 1.0, 32768 becomes 0.5
   * and -98304 becomes -1.5.
   */
  private static float fixed(int x) {
    return x / 65536f;
  }

  /**
   * Reads 16 fixed-point values starting at offset into a new float array. The source needs at
   * least offset + 16 entries, or an ArrayIndexOutOfBoundsException is thrown.
   */
  private static float[] fromFixed(int[] m, int offset) {
    float[] result = new float[16];
    for (int i = 0; i < 16; i++) {
      result[i] = fixed(m[offset + i]);
    }
    return result;
  }

  /**
   * Computes current = current × m, the order in which GL combines a new matrix with the one in
   * place, so m acts on vertices before the existing transform. Matrix.multiplyMM does not allow
   * its result to overlap an input, so the product goes to a scratch array and is then copied
   * back.
   */
  private void multiply(float[] m) {
    float[] result = new float[16];
    Matrix.multiplyMM(result, 0, current(), 0, m, 0);
    System.arraycopy(result, 0, current(), 0, 16);
  }

  /** Copies the tracked matrix of the mode (GL_MODELVIEW or GL_PROJECTION). */
  public void getMatrix(int mode, float[] out) {
    // Any mode other than GL_PROJECTION, GL_TEXTURE included, yields the model-view copy. out must
    // hold at least 16 floats and gets a copy, so later GL calls don't change what the caller
    // read.
    System.arraycopy(mode == GL_PROJECTION ? projection : modelView, 0, out, 0, 16);
  }

  @Override
  public void glMatrixMode(int mode) {
    // The mode is stored without a check; an unknown value makes current() fall back to modelView.
    matrixMode = mode;
    gl.glMatrixMode(mode);
  }

  @Override
  public void glLoadIdentity() {
    // Resets the selected copy in place, so earlier references from current() still see the same
    // array.
    Matrix.setIdentityM(current(), 0);
    gl.glLoadIdentity();
  }

  @Override
  public void glLoadMatrixf(float[] m, int offset) {
    // Copies the values out, so the tracked matrix does not follow later changes the caller makes
    // to its own array.
    System.arraycopy(m, offset, current(), 0, 16);
    gl.glLoadMatrixf(m, offset);
  }

  @Override
  public void glLoadMatrixf(FloatBuffer m) {
    // Reads through a duplicate, which leaves the caller's buffer position where it was, so the
    // wrapped GL then reads the same 16 values.
    m.duplicate().get(current(), 0, 16);
    gl.glLoadMatrixf(m);
  }

  @Override
  public void glMultMatrixf(float[] m, int offset) {
    // Moves the 16 values starting at offset into a zero-based array, because multiply reads its
    // argument from index 0.
    float[] copy = new float[16];
    System.arraycopy(m, offset, copy, 0, 16);
    multiply(copy);
    gl.glMultMatrixf(m, offset);
  }

  @Override
  public void glMultMatrixf(FloatBuffer m) {
    float[] copy = new float[16];
    m.duplicate().get(copy, 0, 16);
    multiply(copy);
    gl.glMultMatrixf(m);
  }

  @Override
  public void glRotatef(float angle, float x, float y, float z) {
    // Matrix.rotateM post-multiplies the array in place by a rotation of angle degrees about (x,
    // y, z), as glRotatef does.
    Matrix.rotateM(current(), 0, angle, x, y, z);
    gl.glRotatef(angle, x, y, z);
  }

  @Override
  public void glScalef(float x, float y, float z) {
    Matrix.scaleM(current(), 0, x, y, z);
    gl.glScalef(x, y, z);
  }

  @Override
  public void glTranslatef(float x, float y, float z) {
    // Post-multiplies in place: starting from identity, glTranslatef(1, 2, 3) sets entries 12, 13
    // and 14 to 1, 2 and 3, the column-major translation column.
    Matrix.translateM(current(), 0, x, y, z);
    gl.glTranslatef(x, y, z);
  }

  @Override
  public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
    float[] m = new float[16];
    // Builds the perspective matrix for the same bounds and multiplies it onto the current matrix,
    // so it composes with what is already loaded instead of replacing it.
    Matrix.frustumM(m, 0, left, right, bottom, top, near, far);
    multiply(m);
    gl.glFrustumf(left, right, bottom, top, near, far);
  }

  @Override
  public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
    float[] m = new float[16];
    // Composes the orthographic matrix onto the current one, just as glFrustumf does with its
    // perspective matrix.
    Matrix.orthoM(m, 0, left, right, bottom, top, near, far);
    multiply(m);
    gl.glOrthof(left, right, bottom, top, near, far);
  }

  @Override
  public void glPushMatrix() {
    (matrixMode == GL_PROJECTION ? projectionStack : matrixMode == GL_TEXTURE ? textureStack : modelViewStack).push(current().clone());
    gl.glPushMatrix();
  }

  @Override
  public void glPopMatrix() {
    Deque<float[]> stack = matrixMode == GL_PROJECTION ? projectionStack : matrixMode == GL_TEXTURE ? textureStack : modelViewStack;
    // On an empty stack the tracked matrix is left as it is, and the call still goes on to GL.
    if (!stack.isEmpty()) {
      System.arraycopy(stack.pop(), 0, current(), 0, 16);
    }
    gl.glPopMatrix();
  }

  @Override
  public void glActiveTexture(int a0) {
    // From here on, calls that don't touch a matrix are forwarded unchanged; only the x-suffixed
    // matrix calls further down also update the copies.
    gl.glActiveTexture(a0);
  }

  @Override
  public void glAlphaFunc(int a0, float a1) {
    gl.glAlphaFunc(a0, a1);
  }

  @Override
  public void glAlphaFuncx(int a0, int a1) {
    gl.glAlphaFuncx(a0, a1);
  }

  @Override
  public void glBindTexture(int a0, int a1) {
    gl.glBindTexture(a0, a1);
  }

  @Override
  public void glBlendFunc(int a0, int a1) {
    gl.glBlendFunc(a0, a1);
  }

  @Override
  public void glClear(int a0) {
    gl.glClear(a0);
  }

  @Override
  public void glClearColor(float a0, float a1, float a2, float a3) {
    gl.glClearColor(a0, a1, a2, a3);
  }

  @Override
  public void glClearColorx(int a0, int a1, int a2, int a3) {
    gl.glClearColorx(a0, a1, a2, a3);
  }

  @Override
  public void glClearDepthf(float a0) {
    gl.glClearDepthf(a0);
  }

  @Override
  public void glClearDepthx(int a0) {
    gl.glClearDepthx(a0);
  }

  @Override
  public void glClearStencil(int a0) {
    gl.glClearStencil(a0);
  }

  @Override
  public void glClientActiveTexture(int a0) {
    gl.glClientActiveTexture(a0);
  }

  @Override
  public void glColor4f(float a0, float a1, float a2, float a3) {
    gl.glColor4f(a0, a1, a2, a3);
  }

  @Override
  public void glColor4x(int a0, int a1, int a2, int a3) {
    gl.glColor4x(a0, a1, a2, a3);
  }

  @Override
  public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {
    gl.glColorMask(a0, a1, a2, a3);
  }

  @Override
  public void glColorPointer(int a0, int a1, int a2, Buffer a3) {
    gl.glColorPointer(a0, a1, a2, a3);
  }

  @Override
  public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) {
    gl.glCompressedTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  @Override
  public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
    gl.glCompressedTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
  }

  @Override
  public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
    gl.glCopyTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  @Override
  public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
    gl.glCopyTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
  }

  @Override
  public void glCullFace(int a0) {
    gl.glCullFace(a0);
  }

  @Override
  public void glDeleteTextures(int a0, int[] a1, int a2) {
    gl.glDeleteTextures(a0, a1, a2);
  }

  @Override
  public void glDeleteTextures(int a0, IntBuffer a1) {
    gl.glDeleteTextures(a0, a1);
  }

  @Override
  public void glDepthFunc(int a0) {
    gl.glDepthFunc(a0);
  }

  @Override
  public void glDepthMask(boolean a0) {
    gl.glDepthMask(a0);
  }

  @Override
  public void glDepthRangef(float a0, float a1) {
    gl.glDepthRangef(a0, a1);
  }

  @Override
  public void glDepthRangex(int a0, int a1) {
    gl.glDepthRangex(a0, a1);
  }

  @Override
  public void glDisable(int a0) {
    gl.glDisable(a0);
  }

  @Override
  public void glDisableClientState(int a0) {
    gl.glDisableClientState(a0);
  }

  @Override
  public void glDrawArrays(int a0, int a1, int a2) {
    gl.glDrawArrays(a0, a1, a2);
  }

  @Override
  public void glDrawElements(int a0, int a1, int a2, Buffer a3) {
    gl.glDrawElements(a0, a1, a2, a3);
  }

  @Override
  public void glEnable(int a0) {
    gl.glEnable(a0);
  }

  @Override
  public void glEnableClientState(int a0) {
    gl.glEnableClientState(a0);
  }

  @Override
  public void glFinish() {
    gl.glFinish();
  }

  @Override
  public void glFlush() {
    gl.glFlush();
  }

  @Override
  public void glFogf(int a0, float a1) {
    gl.glFogf(a0, a1);
  }

  @Override
  public void glFogfv(int a0, float[] a1, int a2) {
    gl.glFogfv(a0, a1, a2);
  }

  @Override
  public void glFogfv(int a0, FloatBuffer a1) {
    gl.glFogfv(a0, a1);
  }

  @Override
  public void glFogx(int a0, int a1) {
    gl.glFogx(a0, a1);
  }

  @Override
  public void glFogxv(int a0, int[] a1, int a2) {
    gl.glFogxv(a0, a1, a2);
  }

  @Override
  public void glFogxv(int a0, IntBuffer a1) {
    gl.glFogxv(a0, a1);
  }

  @Override
  public void glFrontFace(int a0) {
    gl.glFrontFace(a0);
  }

  @Override
  public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) {
    float[] m = new float[16];
    // Each fixed-point bound is converted before the matrix is built, so a near plane of 65536
    // becomes 1.0 and one of 6553600 becomes 100.0.
    Matrix.frustumM(m, 0, fixed(a0), fixed(a1), fixed(a2), fixed(a3), fixed(a4), fixed(a5));
    multiply(m);
    gl.glFrustumx(a0, a1, a2, a3, a4, a5);
  }

  @Override
  public void glGenTextures(int a0, int[] a1, int a2) {
    gl.glGenTextures(a0, a1, a2);
  }

  @Override
  public void glGenTextures(int a0, IntBuffer a1) {
    gl.glGenTextures(a0, a1);
  }

  @Override
  public int glGetError() {
    // Errors come only from the wrapped GL; the tracked copies neither raise nor clear them.
    return gl.glGetError();
  }

  @Override
  public void glGetIntegerv(int a0, int[] a1, int a2) {
    gl.glGetIntegerv(a0, a1, a2);
  }

  @Override
  public void glGetIntegerv(int a0, IntBuffer a1) {
    gl.glGetIntegerv(a0, a1);
  }

  @Override
  public String glGetString(int a0) {
    return gl.glGetString(a0);
  }

  @Override
  public void glHint(int a0, int a1) {
    gl.glHint(a0, a1);
  }

  @Override
  public void glLightModelf(int a0, float a1) {
    gl.glLightModelf(a0, a1);
  }

  @Override
  public void glLightModelfv(int a0, float[] a1, int a2) {
    gl.glLightModelfv(a0, a1, a2);
  }

  @Override
  public void glLightModelfv(int a0, FloatBuffer a1) {
    gl.glLightModelfv(a0, a1);
  }

  @Override
  public void glLightModelx(int a0, int a1) {
    gl.glLightModelx(a0, a1);
  }

  @Override
  public void glLightModelxv(int a0, int[] a1, int a2) {
    gl.glLightModelxv(a0, a1, a2);
  }

  @Override
  public void glLightModelxv(int a0, IntBuffer a1) {
    gl.glLightModelxv(a0, a1);
  }

  @Override
  public void glLightf(int a0, int a1, float a2) {
    gl.glLightf(a0, a1, a2);
  }

  @Override
  public void glLightfv(int a0, int a1, float[] a2, int a3) {
    gl.glLightfv(a0, a1, a2, a3);
  }

  @Override
  public void glLightfv(int a0, int a1, FloatBuffer a2) {
    gl.glLightfv(a0, a1, a2);
  }

  @Override
  public void glLightx(int a0, int a1, int a2) {
    gl.glLightx(a0, a1, a2);
  }

  @Override
  public void glLightxv(int a0, int a1, int[] a2, int a3) {
    gl.glLightxv(a0, a1, a2, a3);
  }

  @Override
  public void glLightxv(int a0, int a1, IntBuffer a2) {
    gl.glLightxv(a0, a1, a2);
  }

  @Override
  public void glLineWidth(float a0) {
    gl.glLineWidth(a0);
  }

  @Override
  public void glLineWidthx(int a0) {
    gl.glLineWidthx(a0);
  }

  @Override
  public void glLoadMatrixx(int[] a0, int a1) {
    // The converted values are copied into the existing array rather than replacing it, so the
    // field stays the object that current() returns.
    System.arraycopy(fromFixed(a0, a1), 0, current(), 0, 16);
    gl.glLoadMatrixx(a0, a1);
  }

  @Override
  public void glLoadMatrixx(IntBuffer a0) {
    int[] m = new int[16];
    // The duplicate keeps the caller's buffer position, so GL still reads the 16 ints from where
    // they start.
    a0.duplicate().get(m, 0, 16);
    System.arraycopy(fromFixed(m, 0), 0, current(), 0, 16);
    gl.glLoadMatrixx(a0);
  }

  @Override
  public void glLogicOp(int a0) {
    gl.glLogicOp(a0);
  }

  @Override
  public void glMaterialf(int a0, int a1, float a2) {
    gl.glMaterialf(a0, a1, a2);
  }

  @Override
  public void glMaterialfv(int a0, int a1, float[] a2, int a3) {
    gl.glMaterialfv(a0, a1, a2, a3);
  }

  @Override
  public void glMaterialfv(int a0, int a1, FloatBuffer a2) {
    gl.glMaterialfv(a0, a1, a2);
  }

  @Override
  public void glMaterialx(int a0, int a1, int a2) {
    gl.glMaterialx(a0, a1, a2);
  }

  @Override
  public void glMaterialxv(int a0, int a1, int[] a2, int a3) {
    gl.glMaterialxv(a0, a1, a2, a3);
  }

  @Override
  public void glMaterialxv(int a0, int a1, IntBuffer a2) {
    gl.glMaterialxv(a0, a1, a2);
  }

  @Override
  public void glMultMatrixx(int[] a0, int a1) {
    // Converts the fixed-point matrix first, then post-multiplies it onto the current matrix, as
    // glMultMatrixf does.
    multiply(fromFixed(a0, a1));
    gl.glMultMatrixx(a0, a1);
  }

  @Override
  public void glMultMatrixx(IntBuffer a0) {
    int[] m = new int[16];
    // Reads the 16 ints through a duplicate, as glLoadMatrixx(IntBuffer) does, so the forwarded
    // buffer still starts at the same position.
    a0.duplicate().get(m, 0, 16);
    multiply(fromFixed(m, 0));
    gl.glMultMatrixx(a0);
  }

  @Override
  public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) {
    gl.glMultiTexCoord4f(a0, a1, a2, a3, a4);
  }

  @Override
  public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) {
    gl.glMultiTexCoord4x(a0, a1, a2, a3, a4);
  }

  @Override
  public void glNormal3f(float a0, float a1, float a2) {
    gl.glNormal3f(a0, a1, a2);
  }

  @Override
  public void glNormal3x(int a0, int a1, int a2) {
    gl.glNormal3x(a0, a1, a2);
  }

  @Override
  public void glNormalPointer(int a0, int a1, Buffer a2) {
    gl.glNormalPointer(a0, a1, a2);
  }

  @Override
  public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) {
    float[] m = new float[16];
    // Converts the fixed-point bounds the same way as glFrustumx, then composes the orthographic
    // matrix onto the current one.
    Matrix.orthoM(m, 0, fixed(a0), fixed(a1), fixed(a2), fixed(a3), fixed(a4), fixed(a5));
    multiply(m);
    gl.glOrthox(a0, a1, a2, a3, a4, a5);
  }

  @Override
  public void glPixelStorei(int a0, int a1) {
    gl.glPixelStorei(a0, a1);
  }

  @Override
  public void glPointSize(float a0) {
    gl.glPointSize(a0);
  }

  @Override
  public void glPointSizex(int a0) {
    gl.glPointSizex(a0);
  }

  @Override
  public void glPolygonOffset(float a0, float a1) {
    gl.glPolygonOffset(a0, a1);
  }

  @Override
  public void glPolygonOffsetx(int a0, int a1) {
    gl.glPolygonOffsetx(a0, a1);
  }

  @Override
  public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) {
    gl.glReadPixels(a0, a1, a2, a3, a4, a5, a6);
  }

  @Override
  public void glRotatex(int a0, int a1, int a2, int a3) {
    // The angle and the axis are all fixed point: an a0 of 5898240 is 90 degrees, and an axis of
    // (0, 0, 65536) is the z axis.
    Matrix.rotateM(current(), 0, fixed(a0), fixed(a1), fixed(a2), fixed(a3));
    gl.glRotatex(a0, a1, a2, a3);
  }

  @Override
  public void glSampleCoverage(float a0, boolean a1) {
    gl.glSampleCoverage(a0, a1);
  }

  @Override
  public void glSampleCoveragex(int a0, boolean a1) {
    gl.glSampleCoveragex(a0, a1);
  }

  @Override
  public void glScalex(int a0, int a1, int a2) {
    // Each scale factor is converted from fixed point, so 131072 doubles that axis and 32768
    // halves it.
    Matrix.scaleM(current(), 0, fixed(a0), fixed(a1), fixed(a2));
    gl.glScalex(a0, a1, a2);
  }

  @Override
  public void glScissor(int a0, int a1, int a2, int a3) {
    gl.glScissor(a0, a1, a2, a3);
  }

  @Override
  public void glShadeModel(int a0) {
    gl.glShadeModel(a0);
  }

  @Override
  public void glStencilFunc(int a0, int a1, int a2) {
    gl.glStencilFunc(a0, a1, a2);
  }

  @Override
  public void glStencilMask(int a0) {
    gl.glStencilMask(a0);
  }

  @Override
  public void glStencilOp(int a0, int a1, int a2) {
    gl.glStencilOp(a0, a1, a2);
  }

  @Override
  public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) {
    gl.glTexCoordPointer(a0, a1, a2, a3);
  }

  @Override
  public void glTexEnvf(int a0, int a1, float a2) {
    gl.glTexEnvf(a0, a1, a2);
  }

  @Override
  public void glTexEnvfv(int a0, int a1, float[] a2, int a3) {
    gl.glTexEnvfv(a0, a1, a2, a3);
  }

  @Override
  public void glTexEnvfv(int a0, int a1, FloatBuffer a2) {
    gl.glTexEnvfv(a0, a1, a2);
  }

  @Override
  public void glTexEnvx(int a0, int a1, int a2) {
    gl.glTexEnvx(a0, a1, a2);
  }

  @Override
  public void glTexEnvxv(int a0, int a1, int[] a2, int a3) {
    gl.glTexEnvxv(a0, a1, a2, a3);
  }

  @Override
  public void glTexEnvxv(int a0, int a1, IntBuffer a2) {
    gl.glTexEnvxv(a0, a1, a2);
  }

  @Override
  public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
    gl.glTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
  }

  @Override
  public void glTexParameterf(int a0, int a1, float a2) {
    gl.glTexParameterf(a0, a1, a2);
  }

  @Override
  public void glTexParameterx(int a0, int a1, int a2) {
    gl.glTexParameterx(a0, a1, a2);
  }

  @Override
  public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
    gl.glTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
  }

  @Override
  public void glTranslatex(int a0, int a1, int a2) {
    // Converts each offset from fixed point, so 65536 moves one unit along that axis, the same as
    // glTranslatef with 1.0.
    Matrix.translateM(current(), 0, fixed(a0), fixed(a1), fixed(a2));
    gl.glTranslatex(a0, a1, a2);
  }

  @Override
  public void glVertexPointer(int a0, int a1, int a2, Buffer a3) {
    gl.glVertexPointer(a0, a1, a2, a3);
  }

  @Override
  public void glViewport(int a0, int a1, int a2, int a3) {
    // The viewport is not recorded; only the three matrices are tracked.
    gl.glViewport(a0, a1, a2, a3);
  }
}
