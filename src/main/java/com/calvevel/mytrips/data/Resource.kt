/*
 * Base of Success and Error; data is nullable here but non-null in both subclasses.
 */
package com.calvevel.mytrips.data

sealed class Resource<T>(open val data: T?)
