package com.calvevel.app.common;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * Common graphic and display helper.
 * 
 */
public class GraphicUtils {
	/**
	 * Screen density value for MDPI screens.
	 */
	private static final float MDPI_REFERENCE_DENSITY = DisplayMetrics.DENSITY_MEDIUM;


	/**
	 * Convert a dp (density independant value) to its device specific pixel value.
	 * 
	 * @param dpValue
	 * @param resources
	 * @return The equivalent pixel value.
	 */
	public static int convertDpToPixel(float dpValue, Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Example: at 240 dpi, 10 dp gives (240 / 160) * 10 = 15 px. The cast truncates any
		// fraction.
		return (int) ((metrics.densityDpi / MDPI_REFERENCE_DENSITY) * dpValue);
	}

	/**
	 * Set a TextView to Small Caps using setAllCaps, available from API 14.
	 * 
	 * @param textView
	 *            TextView to set in SmallCaps.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void setTextSmallCaps(TextView textView) {
		// The runtime check stops older devices from calling setAllCaps; on those the text stays
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(true);
		}
	}

	/**
	 * 
	 * @param textView
	 *            TextView to set in italic font.
	 */
    public static void setTextItalic(TextView textView, String text) {
        // text is inserted into the HTML as it is, so any markup in it is interpreted. A
        // non-breaking space is appended inside the italic span.
        String htmlText = "<i>" + text + "&nbsp;</i>";
        textView.setText(Html.fromHtml(htmlText));
    }
}
