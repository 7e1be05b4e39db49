/*
 * Converts favorites between the domain Favorite and FavoriteDto. In both directions a blank poiId
 * or label is normalised to null, so an empty string is never sent or stored.
 */
package com.calvevel.account.utils.factory

import com.calvevel.account.model.Favorite
import com.calvevel.account.network.useraccount.dto.FavoriteDto
import com.calvevel.account.utils.exception.MissingUUIDException

internal fun Favorite.toDto(stripId: Boolean = false): FavoriteDto {
    // With stripId the dto carries no uuid.
    val uuid = if (stripId) null else this.uuid
    val poiId = if (this.poiId.isNullOrBlank()) null else this.poiId
    val label = if (this.label.isNullOrBlank()) null else this.label
    // The when has no else, so each Favorite.Type value must have a wire string here.
    val favoriteType = when (this.type) {
        Favorite.Type.HOME -> FavoriteDto.TYPE_HOME
        Favorite.Type.WORK -> FavoriteDto.TYPE_WORK
        Favorite.Type.OTHER -> FavoriteDto.TYPE_OTHER
    }

    return FavoriteDto(
        uuid = uuid,
        poiId = poiId,
        label = label,
        address = this.address,
        showHome = this.showHome,
        type = favoriteType
    )
}


internal fun FavoriteDto.toFavorite(): Favorite {
    // A dto lacking uuid throws MissingUUIDException instead of producing a model.
    val uuid = this.uuid ?: throw MissingUUIDException()
    val poiId = if (this.poiId.isNullOrBlank()) null else this.poiId
    val label = if (this.label.isNullOrBlank()) null else this.label
    // Any type string other than home or work becomes OTHER.
    val favoriteType = when (this.type) {
        FavoriteDto.TYPE_HOME -> Favorite.Type.HOME
        FavoriteDto.TYPE_WORK -> Favorite.Type.WORK
        else -> Favorite.Type.OTHER
    }

    return Favorite(
        uuid = uuid,
        poiId = poiId,
        label = label,
        address = this.address,
        showHome = this.showHome,
        type = favoriteType
    )
}
