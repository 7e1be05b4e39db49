/*
 * Gson-mapped token claims: subject, legacy id, name and picture, where only legacy id and picture
 * are nullable.
 */
package com.calvevel.account.network.jwt

import com.google.gson.annotations.SerializedName

data class JsonWebToken(
    @SerializedName("sub")
    val sub: String,
    @SerializedName("legacy_id")
    val legacyId: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("picture")
    val picture: String?
)
