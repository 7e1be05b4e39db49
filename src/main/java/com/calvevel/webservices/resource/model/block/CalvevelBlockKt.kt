@file:JvmName("CalvevelBlockKt")

package com.calvevel.webservices.resource.model.block

import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.json.location.blocks.BlockJson

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockKeyValue]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockKeyValueList(): List<CalvevelBlockKeyValue> =
        keyValue?.let { blockKeyValueJsonList ->
            blockKeyValueJsonList.map { blockKeyValueJson ->
                CalvevelBlockKeyValue(blockKeyValueJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockOffer]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockOfferList(): List<CalvevelBlockOffer> =
        offers?.run {
            // A null offers list yields an empty list rather than null, and elements keep their
            // order.
            map { offerJson ->
                CalvevelBlockOffer(offerJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockPrice]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockPriceList(): List<CalvevelBlockPrice> =
        sections?.run {
            // Null sections likewise yield an empty list.
            map { sectionJson ->
                CalvevelBlockPrice(sectionJson)
            }
        } ?: emptyList()

/**
 * Converts a [BlockJson] to a [List] of [CalvevelBlockText]
 */
@VisibleForTesting
fun BlockJson.toCalvevelBlockTextList(): List<CalvevelBlockText> =
        list?.run {
            // Reads the same list field that CalvevelBlockImageList maps to images. A null list
            // yields an empty list.
            map { textJson ->
                CalvevelBlockText(textJson)
            }
        } ?: emptyList()
