/*
 * Caches a RubricColorsStore in the file rubric_colors.json through the shared CacheManager
 * helpers, with RubricColorsFromCache turning the stored file back into a store.
 */
package com.calvevel.webservices.resource.json

import android.content.Context

import com.calvevel.webservices.resource.json.rubrics.RubricColorsStore

internal object RubricColorsCacheManager :
    ICacheManager<RubricColorsStore> {
    private const val FILE_NAME = "rubric_colors.json"

    override fun clear(context: Context): Boolean = CacheManager.clear(context, FILE_NAME)

    override fun getFromCache(context: Context): RubricColorsStore? =
        CacheManager.fromCache(
            context,
            FILE_NAME,
            RubricColorsFromCache,
        )

    override fun save(
        context: Context,
        data: RubricColorsStore,
    ) {
        // Writes to the same FILE_NAME that getFromCache and clear use, so the three stay paired.
        CacheManager.toCache(context, data, FILE_NAME)
    }
}
