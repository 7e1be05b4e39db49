/*
 * Reads only the payload segment of a JWT, decoding it from base64url and parsing its JSON into a
 * JsonWebToken; any failure is rethrown as MalformedJWT.
 */
package com.calvevel.account.utils.jwt

import android.util.Base64
import com.google.gson.Gson
import com.calvevel.account.network.jwt.JsonWebToken
import com.calvevel.account.utils.exception.MalformedJWT
import java.nio.charset.StandardCharsets

object JsonWebTokenUtils {

    @JvmStatic
    fun decodeJwt(jwt: String): JsonWebToken {
        val parts = jwt.split(".")
        // A string with no dot gives a single part, so it is rejected before parts[1] is read.
        if (parts.size < 2) {
            throw MalformedJWT()
        }

        val charset = StandardCharsets.UTF_8
        return try {
            val payloadBytes = Base64.decode(parts[1], Base64.URL_SAFE)
            val payload = String(payloadBytes, charset)
            Gson().fromJson(payload, JsonWebToken::class.java)
        } catch (ignored: Exception) {
            throw MalformedJWT()
        }
    }
}
