/*
 * Draws a PanoramicMesh with OpenGL ES 1.x from a camera at the center, turned by a pitch and a
 * yaw. Gesture code sets the orientation and velocities from the UI thread while onDrawFrame reads
 * them on the render thread, so the setters and the per-frame update share the instance lock. Each
 * frame applies and decays any fling velocity, and while motion is left it asks the view for
 * another frame. The measured frame rate is exposed so flings can be turned into per-frame steps.
 */
package com.calvevel.panoramic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import com.calvevel.panoramic.utils.GeomUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PanoramicRenderer implements GLSurfaceView.Renderer {
	
	private static final String TAG = PanoramicRenderer.class.getSimpleName();

	public static final float FIELD_OF_VIEW_DEFAULT = 70.0f;
	/**
	 * toggleZoom switches between these two: a field of view at or below 35 counts as zoomed and
	 * returns to 70, anything wider goes to 35.
	 */
	public static final float FIELD_OF_VIEW_ZOOMED = 35.0f;
	public static final float PITCH_MAX = 45.0f;
	private final GLSurfaceView view;
	private final PanoramicMesh mesh;
	private float viewPortRatio;
	
	private float yaw;
	private float pitch;
	private float velocityYaw;
	private float velocityPitch;
	/**
	 * Factor each velocity is multiplied by per frame; at 0.85 a velocity of 1.0 keeps moving for
	 * 15 frames, until 0.85 to the 15th power, about 0.087, drops below the 0.1 cutoff.
	 */
	private float friction;
	private float fieldOfView;
	private long lastFrameTimestamp;
	private long currentFrameTimestamp;
	private float framePerSecond;
	
	PanoramicRenderer(Context context, GLSurfaceView view, int maxTileLevel){
		this.view = view;
		mesh = new PanoramicMesh(maxTileLevel);
		this.yaw = 0.0f;
		this.pitch = 0.0f;
		this.velocityYaw = 0.0f;
		this.velocityPitch = 0.0f;
		this.friction = 0.85f;
		this.fieldOfView = FIELD_OF_VIEW_DEFAULT;
		this.lastFrameTimestamp = 0L;
		this.currentFrameTimestamp = 0L;
		this.framePerSecond = 0.0f;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		gl.glViewport(0, 0, width, height);
		// Width over height for the perspective projection; a 1080 by 1920 surface gives 0.5625.
		viewPortRatio = (float)width/height;
		configureProjection(gl);
	}
	
	private void configureProjection(GL10 gl) {
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
        GLU.gluPerspective(gl, fieldOfView, viewPortRatio, 0.1f, 100.0f);
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		
		// The projection is rebuilt every frame so that a field-of-view change from toggleZoom or
		// setFieldOfView shows on the next draw.
		configureProjection(gl);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// The eye sits just in front of the origin looking at it with y up, so the mesh is seen
		// from inside, close to its center.
		GLU.gluLookAt(gl, 0, 0, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		
		// While some velocity is still above the cutoff, another frame is requested so the
		// decaying motion keeps animating.
		if(updateOrientationAndVelocity()){
			view.requestRender();
		}
		
		gl.glRotatef(pitch, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(yaw, 0.0f, 1.0f, 0.0f);

		mesh.draw(gl);

		// Frame rate from the gap between two frames; 16 ms gives 1000 / 16 = 62.5 in float
		// arithmetic.
		currentFrameTimestamp = System.currentTimeMillis();
		if (currentFrameTimestamp != lastFrameTimestamp) {
			framePerSecond = 1000.0f/(currentFrameTimestamp - lastFrameTimestamp);
		} else {
			Log.w(TAG, "Two frames within the same currentTimeMillis: fps measurement won't be accurate");
		}
		
		Log.d("fps", String.format("%05.2f", framePerSecond));
		lastFrameTimestamp = currentFrameTimestamp;
	}

	void addTile(Tile tile) {
		mesh.addTile(tile);
	}

	void addTiles(Set<Tile> updatedTiles) {
		mesh.addTiles(updatedTiles);
	}
	
	public float getFramePerSecond() {
		return framePerSecond;
	}
	
	public float getYaw() {
		return yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public float getVelocityYaw() {
		return velocityYaw;
	}

	public float getVelocityPitch() {
		return velocityPitch;
	}

	public float getFriction() {
		return friction;
	}

	public float getFieldOfView() {
		return fieldOfView;
	}
	
	/**
	 * Called from gestures on the UI thread and from updateOrientationAndVelocity on the render
	 * thread; the lock is reentrant, so the nested call from the synchronized update is allowed.
	 */
	public synchronized void setYaw(float yaw) {
		this.yaw = GeomUtils.positiveAngle(yaw);
	}

	/**
	 * Pitch is passed through positiveAngle and then clamped by normalizePitch, so both drags and
	 * flings stay within the tilt limit.
	 */
	public synchronized void setPitch(float pitch) {
		this.pitch = GeomUtils.positiveAngle(pitch);
		normalizePitch();
	}
	
	public synchronized void setVelocityYaw(float velocityYaw) {
		this.velocityYaw = velocityYaw;
	}

	public synchronized void setVelocityPitch(float velocityPitch) {
		this.velocityPitch = velocityPitch;
	}

	public void setFriction(float friction) {
		this.friction = friction;
	}

	public void setFieldOfView(float fieldOfView) {
		this.fieldOfView = fieldOfView;
	}
	
	private boolean isZoomed() {
		return fieldOfView <= FIELD_OF_VIEW_ZOOMED;
	}

	private synchronized boolean updateOrientationAndVelocity() {
		
		boolean modified = false;
		
		// Below 0.1 a velocity is zeroed rather than decayed further, so the momentum ends and no
		// more frames are requested.
		if(Math.abs(velocityYaw) > 0.1f) {
			setYaw(yaw + velocityYaw);
			velocityYaw *= friction;
			modified = true;
		} else {
			velocityYaw = 0.0f;
		}
		
		if(Math.abs(velocityPitch) > 0.1f) {
			setPitch(pitch + velocityPitch);
			velocityPitch *= friction;
			modified = true;
		} else {
			velocityPitch = 0.0f;
		}

		return modified;
	}
	
	/**
	 * If the signed angle from negativeAngle goes above 45, pitch is set to 45; if it goes below
	 * -45, it is set to 315 (360 - 45), the same limit in the positive form setPitch stores.
	 */
	private void normalizePitch() {
		
		final float negativePitch = GeomUtils.negativeAngle(pitch);
		
		if(Math.abs(negativePitch) > PITCH_MAX) {
			if(negativePitch < 0.0f) {
				pitch = 360.0f - PITCH_MAX;
			} else {
				pitch = PITCH_MAX;
			}
		}
	}
	
	private void destroyTiles(Map<TileIdentifier.TileFace, List<Bitmap>> textures) {
		
		for(final List<Bitmap> side : textures.values()) {
			for(final Bitmap bitmap : side) {
				// Null entries are skipped, so a face may hold empty tile slots.
				if(bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * With the activity's 60-degree landscape value, the first double tap zooms to 35 and the
	 * second returns to 70, not to 60.
	 */
	public void toggleZoom() {
		setFieldOfView((isZoomed() ? FIELD_OF_VIEW_DEFAULT : FIELD_OF_VIEW_ZOOMED));
	}

}
