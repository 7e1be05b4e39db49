/*
 * Lists map marker kinds with their shadow and foreground drawables, their icon size dimension,
 * and a vertical offset for placing the bitmap. The from function picks the round marker variant
 * for a location by its premium flag.
 */
package com.calvevel.app.util

import android.graphics.Bitmap
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.calvevel.app.R
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

enum class TypeMarker(@DrawableRes val drawableBackgroundShadow: Int, @DrawableRes val drawableBackground: Int, @DimenRes val size: Int) {
    PIN(R.drawable.marqueur_fiche_contour, R.drawable.marqueur_fiche_centre, R.dimen.map_marker_pin_like_icon_size),
    MARKER_BRAND(-1, -1, R.dimen.map_marker_brand_icon_size),
    MARKER_PREMIUM(R.drawable.map_marker_premium_shadow, R.drawable.map_marker_premium_foreground, R.dimen.map_marker_premium_round_icon_size),
    MARKER(R.drawable.map_marker_shadow, R.drawable.map_marker_foreground, R.dimen.map_marker_round_icon_size),
    MARKER_POI(-1, R.drawable.poi_rubric_default, R.dimen.map_marker_round_icon_size);

    fun getOffsetY(bitmap: Bitmap): Int {
        return when (this) {
            // Only PIN is shifted, by a ninth of the bitmap height: a 90 px bitmap gives 10, and
            // integer division drops any remainder.
            PIN -> bitmap.height / 9
            else -> 0
        }
    }

    companion object {
        fun from(location: CalvevelLocation): TypeMarker {
            return if (location.isPremium) MARKER_PREMIUM else MARKER
        }
    }
}
