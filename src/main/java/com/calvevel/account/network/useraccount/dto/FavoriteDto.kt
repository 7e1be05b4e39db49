/*
 * Describes a saved favorite place exchanged as JSON through Gson; the companion constants and the
 * Type annotation list the values lint accepts for type.
 */
package com.calvevel.account.network.useraccount.dto

import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class FavoriteDto(
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("poiID")
    val poiId: String?,
    @SerializedName("label")
    val label: String?,
    @SerializedName("address")
    val address: String,
    @SerializedName("showHome")
    val showHome: Boolean,
    @SerializedName("type")
    @Type
    val type: String?,
) {
    companion object {
        const val TYPE_HOME = "HOME"
        const val TYPE_WORK = "WORK"
        const val TYPE_OTHER = "OTHER"
    }

    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(TYPE_HOME, TYPE_WORK, TYPE_OTHER)
    annotation class Type
}
