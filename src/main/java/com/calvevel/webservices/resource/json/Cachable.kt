/*
 * Contract for objects that write themselves into a given cache file.
 */
package com.calvevel.webservices.resource.json

import java.io.File
import java.io.IOException

interface Cachable {
    @Throws(IOException::class)
    fun toCache(file: File)
}
