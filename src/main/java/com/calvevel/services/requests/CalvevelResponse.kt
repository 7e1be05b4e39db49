package com.calvevel.services.requests

import okhttp3.Response

/**
 * Wraps an OkHttp response; its body stays unread until getJsonBody is called.
 */
data class CalvevelResponse(private val response: Response) {
    val code: Int = response.code

    fun getHeader(name: String): String? = response.header(name)

    fun getJsonBody(): String? {
        // OkHttp lets a body be consumed only once, so call this at most once.
        return response.body?.string()
    }

    fun isSuccess(): Boolean = code in 200..299
}
