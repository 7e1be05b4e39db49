/*
 * Maps the screen's dpi to one of six density labels, then derives a POI asset suffix, a POI asset
 * URL and the ratio of the dpi to its bucket's base dpi. densityDpi, density, poiAssetSuffix and
 * ratio act as lazily filled caches: each public getter computes on first use and returns the
 * stored value afterwards, so a dpi passed later does not change a result already cached.
 */
package com.calvevel.utils

import android.content.res.Resources
import androidx.annotation.StringDef
import androidx.annotation.VisibleForTesting

object CalvevelDensity {
    const val LDPI = "ldpi"
    const val MDPI = "mdpi"
    const val HDPI = "hdpi"
    const val XHDPI = "xhdpi"
    const val XXHDPI = "xxhdpi"
    const val XXXHDPI = "xxxhdpi"

    // Density_DPI of each density bucket
    @VisibleForTesting
    const val DENSITY_LDPI = 120.0
    @VisibleForTesting
    const val DENSITY_MDPI = 160.0
    @VisibleForTesting
    const val DENSITY_HDPI = 240.0
    @VisibleForTesting
    const val DENSITY_XHDPI = 320.0
    @VisibleForTesting
    const val DENSITY_XXHDPI = 480.0
    @VisibleForTesting
    const val DENSITY_XXXHDPI = 640.0

    /**
     * -1 marks the value as unread, and the getter then reads the system display metrics once.
     * Assigning a value beforehand overrides the device reading.
     */
    var densityDpi = -1
        get() {
            if (field == -1) {
                field = Resources.getSystem().displayMetrics.densityDpi
            }
            return field
        }

    @VisibleForTesting
    var density : String? = null

    @VisibleForTesting
    var poiAssetSuffix: String? = null

    // Ratio of the screen dpi to the base dpi of its density bucket
    private var ratio: Double = 0.0

    @Retention(AnnotationRetention.BINARY)
    @StringDef(LDPI, MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI)
    annotation class DENSITY

    // Picks the density bucket matching the given dpi and computes the ratio to that bucket's base dpi
    private fun computeDensity(dpi: Int) {
        // Each branch takes the next bucket up when dpi is above a base, so a base value stays in
        // its own bucket. 420 gives xxhdpi with ratio 420/480 = 0.875, 160 gives mdpi with ratio
        // 1.0, and anything at or below 120 is ldpi over a base of 120.
        val dpiDouble = dpi.toDouble()
        var densityDpiBase = DENSITY_LDPI
        if (dpiDouble > DENSITY_XXHDPI) {
            densityDpiBase = DENSITY_XXXHDPI
            density = XXXHDPI
        } else if (dpiDouble > DENSITY_XHDPI) {
            densityDpiBase = DENSITY_XXHDPI
            density = XXHDPI
        } else if (dpiDouble > DENSITY_HDPI) {
            densityDpiBase = DENSITY_XHDPI
            density = XHDPI
        } else if (dpiDouble > DENSITY_MDPI) {
            densityDpiBase = DENSITY_HDPI
            density = HDPI
        } else if (dpiDouble > DENSITY_LDPI) {
            densityDpiBase = DENSITY_MDPI
            density = MDPI
        } else {
            density = LDPI
        }

        ratio = dpiDouble / densityDpiBase
    }

    @DENSITY
    @JvmStatic
    @JvmOverloads
    fun getDensityLabel(density: Int = densityDpi): String {
        // The argument is only used when no label is cached yet.
        if (null == CalvevelDensity.density) {
            computeDensity(density)
        }
        return CalvevelDensity.density!!
    }

    // Suffix of the POI asset matching the density of the device
    @VisibleForTesting
    fun getPoiAssetUrlSuffix(): String? {
        // ldpi yields null, which leaves the cache empty, so this lookup reruns on each call.
        if (poiAssetSuffix == null) {
            val suffix: String?
            when (getDensityLabel(densityDpi)) {
                XXXHDPI -> suffix = "-4"
                XXHDPI -> suffix = "-3"
                XHDPI -> suffix = "-2"
                HDPI -> suffix = "-1.5"
                MDPI -> suffix = "-1"
                else -> suffix = null
            }
            poiAssetSuffix = suffix
        }
        return poiAssetSuffix
    }

    // It will construct POI asset url according to density of the device:
    @JvmStatic
    fun getPoiAssetUrlFromDensity(url: String?): String {
        if (url.isNullOrEmpty()) { return "" }

        // The suffix goes right before the last dot, so on xxhdpi "icon.png" becomes "icon-3.png".
        // A URL with no dot, or any URL on an ldpi device, comes back unchanged.
        val indexLast = url.lastIndexOf('.')
        return if (indexLast == -1) {
            url
        } else {
            val poiAssetSuffix = getPoiAssetUrlSuffix()
            if (null == poiAssetSuffix) {
                url
            } else {
                val sb = StringBuilder(url)
                sb.insert(indexLast, poiAssetSuffix)
                sb.toString()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getRatio(density: Int = densityDpi): Double {
        // 0.0 doubles as the not-computed marker. computeDensity also rewrites the cached label.
        if (0.0 == ratio) {
            computeDensity(density)
        }
        return ratio
    }
}
