/*
 * Pairs a Drawable with the text that describes it for accessibility.
 */
package com.calvevel.mappygps

import android.graphics.drawable.Drawable

data class BottomSheetIcon(
    val iconDrawable: Drawable,
    val contentDescription: String
)
