package com.calvevel.services.requests

import okhttp3.Response

/**
 * Wraps an OkHttp response; its body stays unread until getJsonBody is called.
 */
data class CalvevelResponse(private val response: Response) {
    val code: Int = response.code

    fun getHeader(name: String): String? = response.header(name)

    /**
     * OkHttp lets a body be consumed only once, so read this at most once.
     */
    val jsonBody: String?
        get() = response.body?.string()

    val isSuccess: Boolean
        get() = code in 200..299
}
