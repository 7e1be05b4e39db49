/*
 * Success case of Resource that wraps the loaded value.
 */
package com.calvevel.mytrips.data

data class Success<T>(override val data: T) : Resource<T>(data)
