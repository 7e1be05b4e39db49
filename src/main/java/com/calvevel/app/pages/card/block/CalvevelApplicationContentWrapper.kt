package com.calvevel.app.pages.card.block

import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelApplicationContent

/**
 * An application content as the card lists it: its tabs are the rubrics of the selector, and only
 * the blocks of the selected rubric are displayed. The display stat waits until the page's own
 * stats were sent (statsDisplayed), then goes once.
 */
class CalvevelApplicationContentWrapper(
    val applicationContent: CalvevelApplicationContent,
    val isFirst: Boolean,
    statsDisplayed: Boolean
) {
    var shouldSendTag: Boolean = statsDisplayed
    var wasSelected: Boolean = false
    var selectedRubricPosition: Int = 0

    val rubricTitles: List<String> = applicationContent.calvevelBlocks.keys.toList()

    val hasElement: Boolean
        get() = applicationContent.calvevelBlocks.values.any { it.isNotEmpty() }

    private val displayedBlocks: List<CalvevelBlock>
        get() = rubricTitles.getOrNull(selectedRubricPosition)?.let { applicationContent.calvevelBlocks[it] } ?: emptyList()

    val displayedBlocksCount: Int
        get() = displayedBlocks.size

    fun getBlockAt(position: Int): CalvevelBlock? = displayedBlocks.getOrNull(position)
}
