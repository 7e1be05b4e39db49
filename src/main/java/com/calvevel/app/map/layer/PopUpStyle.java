package com.calvevel.app.map.layer;

import android.graphics.Color;
import android.graphics.Paint;

import com.calvevel.map.Style;

/**
 * Helper class used to set a style for the popups displayed on a
 * <code>MapView</code> object
 */
public class PopUpStyle {

	/**
	 * Set-up the style for the popups
	 */
	public static void set() {
		Style style = Style.getInstance();
		Paint popupStrokePaint = style.getPopUpStrokePaint();

		// Changes the shared Style instance, so every popup drawn afterwards gets this light grey
		// stroke.
		popupStrokePaint.setColor(Color.rgb(237, 237, 237));
	}

}
