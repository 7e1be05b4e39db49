/*
 * Adapts RubricColorsStore.fromCache into a (File) -> RubricColorsStore function that
 * CacheManager.fromCache can take as its reader.
 */
package com.calvevel.webservices.resource.json

import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore

import java.io.File

internal object RubricColorsFromCache :
    (File) -> RubricColorsStore {
    override fun invoke(file: File): RubricColorsStore = RubricColorsStore.fromCache(file)
}
