package com.calvevel.mappygps.viewmodel.navigation.model

import androidx.annotation.IntRange

/**
 * Manage information relative to the thumb in the seekBar animated control zone
 * @param message of the box to display in the seekBar
 * @param progress of the thumb between 0 and 100
 */
data class ControlZone(
    val message: String?,
    @IntRange(from = 0, to = 100)
    val progress: Int
)
