package com.calvevel.app.map.layer;

import com.calvevel.app.ui.popup.CommonPopUp;
import com.calvevel.map.MapView;

/**
 * Layer used to display the background poi popup in the calvevel map view
 */
public class BackgroundPoiPopupLayer implements MapLayer {

	/** Whether the layer is loaded or not */
	boolean mIsLoaded = false;

	private MapView mMapView;

	/**
	 * Constructor
	 * 
	 * @param mapView
	 *            The map view
	 */
	public BackgroundPoiPopupLayer(final MapView mapView) {
		mMapView = mapView;
	}

	@Override
	public void load() {
		// Loading only sets the flag; nothing is added to the map view here.
		mIsLoaded = true;
	}

	@Override
	public void clear() {
		// Popups are removed through CommonPopUp before the layer is marked unloaded.
		CommonPopUp.removeAllPopUp(mMapView);
		mIsLoaded = false;
	}

	@Override
	public void closeCurrentPopup() {
		mMapView.getController().closeBackgroundPopUp();
	}

	@Override
	public boolean isLoaded() {
		return mIsLoaded;
	}

}
