/*
 * Loads map-marker bitmaps and hands them to a Callback, either a branded marker fetched by Glide
 * from one or two URLs or a rubric marker built synchronously from a vector icon and color. A
 * branded load starts up to two Glide requests that may finish in either order: the first to
 * arrive parks its bitmap in a field, and the second reports both together. Each load increments
 * loadId and clears both fields, so targets from an earlier load report nothing. After
 * closeMarker, targets also report nothing.
 */
package com.calvevel.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.app.util.glide.SimpleTarget
import com.calvevel.calvevel_common_ui.mapping.VectorMappingUtil
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.rubrics.RubricColorsHelper

class PoiMarkerHelper(private var callback: Callback?) {

    /**
     * Set by closeMarker and cleared at the start of each load; while true, targets drop their
     * results.
     */
    private var closed: Boolean = false
    /**
     * Despite its name, holds the default-URL image when it arrives before the selected one.
     */
    private var selectedBitmap: Bitmap? = null
    /**
     * Holds the selected-URL image when it arrives before the default one, until the default
     * target pairs it.
     */
    private var defaultBitmap: Bitmap? = null
    /**
     * Incremented by each new load; a target only reports when it belongs to the latest load.
     */
    private var loadId: Int = 0

    /**
     * The target captures loadId when built, so it must be created after the load increments it.
     * With a default marker pending, the first arrival is parked; otherwise it reports with what
     * the default target parked, or with null.
     */
    private fun getSelectedTarget(hasDefaultMarker: Boolean): SimpleTarget<Bitmap> {
        return object : SimpleTarget<Bitmap>() {
            private val requestLoadId = loadId

            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (!closed && requestLoadId == loadId) {
                    callback?.onMarkerLoadingFailed()
                    selectedBitmap = null
                }
            }

            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                if (!closed && requestLoadId == loadId) {
                    if (hasDefaultMarker && selectedBitmap == null) {
                        defaultBitmap = bitmap
                    } else {
                        callback?.onBrandedMarkerLoaded(bitmap, selectedBitmap)
                        selectedBitmap = null
                    }
                }
            }
        }
    }

    private val defaultTarget: SimpleTarget<Bitmap>
        /**
         * This is a getter, so each access builds a new target that captures the current loadId.
         */
        private get() = object : SimpleTarget<Bitmap>() {
            private val requestLoadId = loadId

            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (!closed && requestLoadId == loadId) {
                    callback?.onMarkerLoadingFailed()
                    defaultBitmap = null
                }
            }

            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                if (!closed && requestLoadId == loadId) {
                    // Non-null means the selected image came first, so it goes in as the first
                    // argument.
                    if (defaultBitmap != null) {
                        callback?.onBrandedMarkerLoaded(defaultBitmap!!, bitmap)
                        defaultBitmap = null
                    } else {
                        selectedBitmap = bitmap
                    }
                }
            }
        }

    /**
     * Leaves loadId unchanged, but closed alone silences pending targets until the next load.
     */
    fun closeMarker() {
        closed = true
        selectedBitmap = null
        defaultBitmap = null
    }

    fun loadBrandedMarker(context: Context, selectedMarkerUrl: String, defaultMarkerUrl: String?) {
        selectedBitmap = null
        defaultBitmap = null
        closed = false
        loadId++

        val markerWidth = context.resources.getDimensionPixelSize(TypeMarker.MARKER_BRAND.size)

        // When the context is destroyed, nothing is requested and the callback is never called.
        if (!GlideUtils.isDestroyed(context)) {
            Glide.with(context)
                    .asBitmap()
                    .load(selectedMarkerUrl)
                    .into(getSelectedTarget(defaultMarkerUrl != null))

            if (defaultMarkerUrl != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(defaultMarkerUrl)
                        .override(markerWidth)
                        .into(defaultTarget)
            }
        }
    }

    fun loadRubricMarker(context: Context, rubricId: String?, parentRubric: String?, typeMarker: TypeMarker) {
        selectedBitmap = null
        defaultBitmap = null
        closed = false
        // Also silences any branded load still in flight.
        loadId++
        var icon = 0
        // The icon falls back from rubricId to parentRubric to the default icon, and 0 means not
        // found at each step.
        if (!rubricId.isNullOrEmpty()) {
            icon = VectorMappingUtil.getRubricIcon(context, rubricId)
        }
        if (icon == 0 && !parentRubric.isNullOrEmpty()) {
            icon = VectorMappingUtil.getRubricIcon(context, parentRubric)
        }
        if (icon == 0) {
            icon = VectorMappingUtil.getDefaultRubricIcon(context)
        }

        if (icon == 0) {
            Logger.w("No default rubric is found, all hope is lost, rubricId was $rubricId and parentRubric $parentRubric")
        } else {
            // The color comes from rubricId whenever it is set, even if the icon came from
            // parentRubric.
            var color: String? = null
            if (!rubricId.isNullOrEmpty()) {
                color = RubricColorsHelper.getColor(rubricId)
            } else if (!parentRubric.isNullOrEmpty()) {
                color = RubricColorsHelper.getColor(parentRubric)
            }
            deliverRubricMarker(context, icon, color, typeMarker)
        }
    }

    /**
     * Runs synchronously. If any built bitmap is recycled, it logs and returns without calling the
     * callback.
     */
    private fun deliverRubricMarker(context: Context, rubricIcon: Int, colorString: String?, typeMarker: TypeMarker) {
        val markerBitmaps = BitmapUtils.getRubricMarkerBitmap(context, rubricIcon, colorString, typeMarker)
        var markerIsRecycled = false
        for (bitmap in markerBitmaps) {
            if (bitmap.isRecycled) {
                markerIsRecycled = true
                break
            }
        }
        if (markerIsRecycled) {
            Logger.w("marker of $rubricIcon is recycled")
            return
        }
        callback?.onRubricMarkerLoaded(markerBitmaps)
    }

    interface Callback {
        fun onBrandedMarkerLoaded(selectedBitmap: Bitmap, defaultBitmap: Bitmap?)
        fun onMarkerLoadingFailed()
        fun onRubricMarkerLoaded(bitmap: Array<Bitmap>)
    }
}
