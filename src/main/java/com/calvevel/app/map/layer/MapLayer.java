package com.calvevel.app.map.layer;

/**
 * Defines behavior for a specific map layer.
 */
public interface MapLayer {

	/** Loads the layer */
	void load();

	/** Clears the layer */
	void clear();

	/** Closes the current popup */
	void closeCurrentPopup();

	/**
	 * Checks if the layer is loaded
	 * 
	 * @return <code>true</code> if the layer is loaded else <code>false</code>
	 */
	boolean isLoaded();

}
