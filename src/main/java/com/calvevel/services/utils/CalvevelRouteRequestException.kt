package com.calvevel.services.utils

/**
 * A route could not be requested: the transports or the routes call failed.
 */
class CalvevelRouteRequestException(message: String, cause: Throwable? = null) : Exception(message, cause)
