/*
 * Pairs an optional application content wrapper with an optional block.
 */
package com.calvevel.app.pages.card.block

import com.calvevel.webservices.resource.model.block.CalvevelBlock

data class ApplicationBlockItem(
    val applicationContentWrapper: CalvevelApplicationContentWrapper?,
    val block: CalvevelBlock?
)
