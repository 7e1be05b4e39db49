/*
 * Turns the selected transport mode into two positions: one in the slider adapter and one in the
 * content that goes with it. Row 0 means favorites or no selection.
 */
package com.calvevel.app.pages.options

import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

data class MultiPathOptionsSelectedIndexes(val sliderIndex: Int, val contentIndex: Int) {

    companion object {
        private const val DEFAULT_SLIDER_INDEX = 0
        private const val DEFAULT_CONTENT_INDEX = 0
        private const val SLIDER_OFFSET = 2
        private const val FIRST_CONTENT_INDEX = 1

        fun getIndices(
            allTransportModes: List<TransportModeStoreJson>,
            selectedTransportMode: TransportModeStoreJson?
        ): MultiPathOptionsSelectedIndexes {
            val sliderIndex: Int
            val contentIndex: Int
            if (selectedTransportMode != null) {
                // Position of the selected mode, the first one if it is not in the list
                val index = allTransportModes.indices
                    .firstNotNullOfOrNull { if (allTransportModes[it] == selectedTransportMode) it else null } ?: 0
                // The slider's first two rows are favorites and the separator, while content uses
                // only index 0 for no selection. With modes [A, B, C] and B selected, index 1
                // gives slider 3 and content 2. A mode missing from the list maps to index 0,
                // giving slider 2 and content 1, the same as the first mode. A null selection
                // gives 0 and 0.
                sliderIndex = index + SLIDER_OFFSET
                contentIndex = index + FIRST_CONTENT_INDEX
            } else {
                sliderIndex = DEFAULT_SLIDER_INDEX
                contentIndex = DEFAULT_CONTENT_INDEX
            }
            return MultiPathOptionsSelectedIndexes(sliderIndex, contentIndex)
        }
    }

}
