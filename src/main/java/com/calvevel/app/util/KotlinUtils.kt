/*
 * Applies callback only to a non-null input and otherwise yields null.
 */
package com.calvevel.app.util

fun <T, R> whenNotNull(input: T?, callback: (T) -> R): R? = input?.let(callback)
