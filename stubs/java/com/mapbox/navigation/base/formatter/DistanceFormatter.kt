// Stand-in for the Mapbox Navigation SDK's distance formatter interface.
package com.mapbox.navigation.base.formatter

import android.text.SpannableString

interface DistanceFormatter {
    fun formatDistance(distance: Double): SpannableString
}
