/*
 * Lets RxJava map() parse each CalvevelResponse through the request's own parseResponse.
 */
package com.calvevel.services.requests

import io.reactivex.functions.Function

class ResponseParser<T, R>(private val request: CalvevelInternalRequest<T>) : Function<CalvevelResponse, T> {

    override fun apply(it: CalvevelResponse): T {
        return request.parseResponse(it)
    }
}
