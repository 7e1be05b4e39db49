@file:JvmName("CalvevelApplicationContentKt")

package com.calvevel.webservices.resource.model.dao

import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import com.calvevel.webservices.resource.model.block.CalvevelBlock

@VisibleForTesting
internal fun BlockJson.fromContentWidgetBlock(poiId: String, appId: String) = alt?.fromTableBlock(poiId, appId) ?: emptyList()

@VisibleForTesting
internal fun BlockJson.fromTableBlock(poiId: String, appId: String): List<CalvevelBlock> = table
        ?.fold(mutableListOf<CalvevelBlock>(), { list, lines ->
            list.addAll(lines.mapNotNull { it.toCalvevelBlock(poiId, appId) })
            list
        }) ?: emptyList()

@VisibleForTesting
internal fun BlockJson.toCalvevelBlock(poiId: String, appId: String): CalvevelBlock? {
    if (type == BlockJson.Type.Text && text?.trim().isNullOrEmpty()) {
        return null
    }

    if (type == BlockJson.Type.Title &&
            title?.trim().isNullOrEmpty() &&
            illustrationUrl == null) {
        return null
    }

    if (type == BlockJson.Type.HorizontalRule) {
        return null
    }

    return CalvevelBlock(this, poiId, appId)
}
