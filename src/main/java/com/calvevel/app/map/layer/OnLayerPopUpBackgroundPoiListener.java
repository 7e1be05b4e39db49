package com.calvevel.app.map.layer;

import com.calvevel.map.tiles.BGSubPoi;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when a background poi
 * popup is tapped
 */
public interface OnLayerPopUpBackgroundPoiListener {

	/**
	 * Call when a background poi popup has been clicked
	 * 
	 * @param bgSubPois
	 *            the background sub pois
	 */
	void onClick(List<BGSubPoi> bgSubPois);

}
