package com.calvevel.services

/**
 * Told of each web service call: its start, and its end when a response came.
 */
interface RequestInterceptor {

    fun onRequestStart(tag: Any?, url: String)

    fun onRequestEnd(tag: Any?, url: String, method: String, responseCode: Int, body: String)
}
