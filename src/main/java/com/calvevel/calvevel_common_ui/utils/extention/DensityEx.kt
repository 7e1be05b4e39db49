package com.calvevel.calvevel_common_ui.utils.extention

import android.content.res.Resources
import android.util.TypedValue

/**
 * Density conversions with the system display metrics, for code that has no context at hand.
 */
fun dpToPx(dp: Number): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)

fun Float.dpToPx(): Float = dpToPx(this)

fun spToPx(sp: Number): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics)
