/*
 * Factory returning a new NotNullSingleValueVar delegate on each call.
 */
package com.calvevel.mappygps.utils.extensions

object DelegatesExt {
    fun <T> notNullSingleValue(): NotNullSingleValueVar<T> = NotNullSingleValueVar()
}
