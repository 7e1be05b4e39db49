/*
 * Hosts a full-screen PanoramicSurfaceView and passes the activity's pause and resume on to it.
 * The view's field of view follows the screen orientation, set once at creation and again on every
 * configuration change.
 */
package com.calvevel.panoramic;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class ExampleActivity extends Activity {

	private static final float FIELD_OF_VIEW_LANDSCAPE = 60.0f;
	private static final float FIELD_OF_VIEW_PORTRAIT = 80.0f;
	private PanoramicSurfaceView panoramicSurfaceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		panoramicSurfaceView = new PanoramicSurfaceView(this);
		// Applied before setContentView, so the first frame already uses the field of view for the
		// starting orientation.
		updateFieldOfView(getResources().getConfiguration().orientation);
		setContentView(panoramicSurfaceView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		panoramicSurfaceView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		panoramicSurfaceView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateFieldOfView(newConfig.orientation);
	}

	/**
	 * Portrait gets the wider 80-degree view and any other orientation gets 60, so a square or
	 * undefined orientation counts as landscape.
	 */
	private void updateFieldOfView(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			panoramicSurfaceView.setFieldOfView(FIELD_OF_VIEW_PORTRAIT);
		} else {
			panoramicSurfaceView.setFieldOfView(FIELD_OF_VIEW_LANDSCAPE);
		}
	}
}
