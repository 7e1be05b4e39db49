package com.calvevel.mappygps

/**
 * Returned by CalvevelGPSHostInterface.getBottomSheetIcon, whose default null means no element.
 */
data class BottomSheetElement(
    val iconDescription: BottomSheetIcon,
    val iconContent: BottomSheetContent
)
