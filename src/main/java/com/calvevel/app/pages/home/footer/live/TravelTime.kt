/*
 * Holds an optional travel time and unit, falling back to localized default strings when either is
 * null. The defaults are resource ids, resolved only when getTime or getUnit is called with a
 * context, so null and non-null values can mix; for example, a time with a null unit shows that
 * time with the default unit string.
 */
package com.calvevel.app.pages.home.footer.live

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.calvevel.app.R

class TravelTime (
    @VisibleForTesting val time: String? = null,
    @VisibleForTesting val unit: String? = null
)
{
    @LiveMenuItemView.TimeParts
    private val defaultTime = R.string.live_default_time
    @LiveMenuItemView.TimeParts
    private val defaultTimeUnit = R.string.live_default_time_unit
    fun  getTime(context: Context): String {
       return time ?: context.getString(defaultTime)
    }
    fun  getUnit(context: Context): String {
        return unit ?: context.getString(defaultTimeUnit)
    }
}
