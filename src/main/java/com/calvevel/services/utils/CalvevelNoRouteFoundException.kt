package com.calvevel.services.utils

/**
 * The routes call answered, with no route.
 */
class CalvevelNoRouteFoundException(message: String) : Exception(message)
