/*
 * Keeps one in-memory rubric colour store, loaded from the network and saved to a cache.
 * getRubricColorsStore answers from memory or starts one request. Success saves and keeps the
 * result. Failure falls back to the cache, then to memory, then to onError. getColor reads only
 * memory and returns null until a load succeeds.
 */
package com.calvevel.webservices.resource.json.rubrics

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.RubricColorsCacheManager

object RubricColorsHelper {
	@VisibleForTesting
	var rubricColorsRequesting = false

	@VisibleForTesting
	var rubricColorsStore: RubricColorsStore? = null
	@VisibleForTesting
	internal var cacheManager: RubricColorsCacheManager = RubricColorsCacheManager
		@VisibleForTesting set

	fun fetch(context: Context) = getRubricColorsStore(context, null)

	fun getColor(rubricId: String) = rubricColorsStore?.getColor(rubricId)

	@VisibleForTesting
	@Suppress("DEPRECATION")
	fun onGetRubricColorsListError(context: Context, throwable: Throwable, listener: Listener?) {
		rubricColorsRequesting = false
		Logger.w(throwable)
		listener?.run {
			// The cache is read only when a listener is given, and a cached store replaces the
			// in-memory one.
			cacheManager.getFromCache(context)?.let {
				rubricColorsStore = it
				onResultRubricColor(it)
			} ?: rubricColorsStore?.let { onResultRubricColor(it) } ?: onError()
		}
	}

	@VisibleForTesting
	@Suppress("DEPRECATION")
	fun onGetRubricColorsListSuccess(context: Context, result: RubricColorsStore, listener: Listener?) {
		cacheManager.save(context, result)
		rubricColorsStore = result
		rubricColorsRequesting = false
		listener?.onResultRubricColor(result)
	}

	fun reinitialize(context: Context) {
		// Clearing the cache too means a failed refetch cannot restore the old colours.
		rubricColorsStore = null
		cacheManager.clear(context)
		fetch(context)
	}

	@VisibleForTesting
	@Suppress("DEPRECATION")
	fun getRubricColorsStore(context: Context, listener: Listener?) {
		// While a request is in flight, later calls are dropped and their listener is never called
		// back.
		if (!rubricColorsRequesting) {
			rubricColorsStore?.let { listener?.onResultRubricColor(it); return }

			rubricColorsRequesting = true
			CalvevelDownloadManager.getRubricColorsList(object : RequestListener<RubricColorsStore> {
				override fun onRequestFailure(throwable: Throwable) = onGetRubricColorsListError(context, throwable, listener)
				override fun onRequestSuccess(result: RubricColorsStore) = onGetRubricColorsListSuccess(context, result, listener)
			})
		}
	}

	@VisibleForTesting
	interface Listener {
		fun onResultRubricColor(result: RubricColorsStore)

		fun onError()
	}
}
