/*
 * Removes each overlay of type PopUp from the given map view and leaves all other overlays in
 * place.
 */
package com.calvevel.app.ui.popup;

import com.calvevel.map.MapView;
import com.calvevel.map.Overlay;
import com.calvevel.map.PopUp;

import java.util.List;

public class CommonPopUp {
	public static void removeAllPopUp(MapView mapView) {
		List<Overlay> overlays = mapView.getOverlays();
		
		for (Overlay over : overlays) {
			if (over instanceof PopUp) {
				mapView.removeOverlay(over);
			}
		}
	}
}
