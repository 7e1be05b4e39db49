/*
 * Turns a location's complete tab JSON into a map from tab title to the displayable CalvevelBlock
 * list of one app, and moves that map through a Parcel. The JSON constructor walks every tab. It
 * expands table blocks and unknown content widgets row by row through fromTableBlock and
 * fromContentWidgetBlock, and sends every other block through toCalvevelBlock. It then drops nulls
 * and blocks whose type is UNKNOWN. writeToParcel and the Parcel constructor share one layout:
 * appId, entry count, then each key with its typed block list. Equality and hash cover appId and
 * the whole map.
 */
@file:JvmName("CalvevelApplicationContentKt")

package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import com.calvevel.webservices.resource.json.location.blocks.BlockJson
import com.calvevel.webservices.resource.json.location.blocks.LocationCompleteTabJson
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockContentWidget
import java.io.Serializable
import kotlin.jvm.JvmField
import androidx.annotation.VisibleForTesting

class CalvevelApplicationContent : Parcelable, Serializable {
    val appId: String
    val calvevelBlocks: MutableMap<String, List<CalvevelBlock>>

    constructor(appId: String) {
        this.appId = appId
        calvevelBlocks = mutableMapOf()
    }

    constructor(completeTabJson: LocationCompleteTabJson, poiId: String) : this(completeTabJson.appId) {
        completeTabJson.tabs.forEach {
            // A tab with a null title throws here, and a later tab with the same title replaces
            // the earlier one's blocks. The fold appends each block's results in source order.
            calvevelBlocks[it.title!!] = it.blocks.fold(mutableListOf<CalvevelBlock?>()) { list, block ->
                list.addAll(
                        when {
                            block.type == BlockJson.Type.Table -> block.fromTableBlock(poiId, appId)
                            // Content widgets that CalvevelBlockContentWidget does not know are shown
                            // through their alternative table instead. Known ones become a single
                            // block.
                            block.type == BlockJson.Type.ContentWidget && !CalvevelBlockContentWidget.isKnown(block.id) -> block.fromContentWidgetBlock(poiId, appId)
                            else -> listOfNotNull(block.toCalvevelBlock(poiId, appId))
                        }
                )
                list
            }
                    .filterNotNull()
                    .filter { calvevelBlock -> calvevelBlock.type != CalvevelBlock.TYPE.UNKNOWN }
                    .toMutableList()
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: appId, entry count, then for each entry its
     * key and a list rebuilt with CalvevelBlock.CREATOR. A null appId or key throws.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        repeat(parcel.readInt()) {
            val key = parcel.readString()!!
            val blocks = mutableListOf<CalvevelBlock>()
            parcel.readTypedList(blocks, CalvevelBlock.CREATOR)
            calvevelBlocks[key] = blocks
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalvevelApplicationContent) return false

        if (appId != other.appId) return false
        if (calvevelBlocks != other.calvevelBlocks) return false

        return true
    }

    override fun hashCode() = 31 * appId.hashCode() + calvevelBlocks.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(appId)
            writeInt(calvevelBlocks.count())
            calvevelBlocks.forEach {
                writeString(it.key)
                writeTypedList(it.value)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelApplicationContent> {
            override fun createFromParcel(parcel: Parcel) = CalvevelApplicationContent(parcel)

            override fun newArray(size: Int) = arrayOfNulls<CalvevelApplicationContent>(size)
        }
    }

}

@VisibleForTesting
internal fun BlockJson.fromContentWidgetBlock(poiId: String, appId: String) = alt?.fromTableBlock(poiId, appId) ?: emptyList()

/**
 * Flattens a table row by row into one list, converting each cell with toCalvevelBlock and
 * dropping the ones it rejects, so a table of [[Text "a", HorizontalRule]] yields one block. A
 * null table gives an empty list.
 */
@VisibleForTesting
internal fun BlockJson.fromTableBlock(poiId: String, appId: String): List<CalvevelBlock> = table
        ?.fold(mutableListOf<CalvevelBlock>(), { list, lines ->
            list.addAll(lines.mapNotNull { it.toCalvevelBlock(poiId, appId) })
            list
        }) ?: emptyList()

/**
 * Returns null for blocks with nothing to show: Text whose trimmed text is null or empty, Title
 * with a blank title and no illustrationUrl, and every HorizontalRule. A Title with a blank title
 * but an illustration is kept.
 */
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
