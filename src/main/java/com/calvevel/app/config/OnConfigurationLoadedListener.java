/*
 * Callback with a single method that signals some work has finished.
 */
package com.calvevel.app.config;

public interface OnConfigurationLoadedListener {
	public void OnFinish();
}
