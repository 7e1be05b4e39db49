/*
 * Holds a saved place: id, optional POI id and label, address, home-display flag and kind.
 */
package com.calvevel.account.model

data class Favorite(
    val uuid: String,
    val poiId: String?,
    val label: String?,
    val address: String,
    val showHome: Boolean,
    val type: Type,
) {
    enum class Type {
        HOME,
        WORK,
        OTHER,
    }
}
