/*
 * Treats a null collection and a zero-size collection alike as empty.
 */
package com.calvevel.app.util

object CollectionUtil {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.size == 0
}
