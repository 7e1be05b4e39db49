/*
 * Failure case of Resource that carries fallback data and a message.
 */
package com.calvevel.mytrips.data

data class Error<T>(override val data: T, val errorMessage: String) : Resource<T>(data)
