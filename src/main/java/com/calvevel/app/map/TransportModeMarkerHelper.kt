/*
 * Renders a public transport line badge into a Bitmap for use as a map marker. getPopup stores the
 * caller's callback and configures the icon inside a view inflated without a parent. The icon
 * signals readiness through its own TransportModeMarkerCallback. At that point the view is
 * measured, drawn into a bitmap and handed to the stored callback.
 */
package com.calvevel.app.map

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringDef
import com.calvevel.app.R
import com.calvevel.app.util.ViewRenderUtil
import com.calvevel.app.view.PublicTransportIcon
import com.calvevel.app.view.TransportModeMarkerCallback

/**
 * Helper allowing to transform a public transport line details into a bitmap.
 */
class TransportModeMarkerHelper(context: Context) {
    companion object {
        const val ITEM_BUS = "bus"
        const val ITEM_SUBWAY = "metro"
        const val ITEM_RER = "rer"
        const val ITEM_TRAIN = "train"
        const val ITEM_TRAM = "tram"
    }

    /**
     * Lets lint restrict mode arguments to the five string constants; with SOURCE retention the
     * annotation is not kept in compiled code.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(ITEM_BUS, ITEM_TRAIN, ITEM_SUBWAY, ITEM_RER, ITEM_TRAM)
    annotation class TransportMode

    /**
     * Holds only the latest caller: a second getPopup call before the first icon is ready replaces
     * it, so both results reach the newer callback.
     */
    private lateinit var callback: TransportMarkerHelperCallback

    private val popupView: View = LayoutInflater.from(context).inflate(R.layout.public_transport_line_marker, null)
    private val unknownTransportIcon: PublicTransportIcon = popupView.findViewById(R.id.unknown_public_transport_icon)

    fun getPopup(
        @TransportMode mode: String,
        label: String,
        iconUrl: String,
        callback: TransportMarkerHelperCallback
    ) {
        this.callback = callback
        applyLine(mode, label, iconUrl)
    }

    private fun applyLine(transportMode: String, line: String, iconUrl: String) {
        val callback = object : TransportModeMarkerCallback {
            override fun onMarkerReady() {
                notifyMarkerReady()
            }
        }
        // An icon URL takes precedence over the text label. When both are empty nothing is
        // configured and the callback is never called.
        if (!TextUtils.isEmpty(iconUrl)) {
            unknownTransportIcon.setBrandedLine(transportMode, iconUrl, callback)
        } else if (!TextUtils.isEmpty(line)) {
            unknownTransportIcon.setUnknownLine(transportMode, line, callback)
        }
    }

    private fun notifyMarkerReady() {
        callback.onMarkerReady(renderPopupToBitmap())
    }

    private fun renderPopupToBitmap(): Bitmap {
        // The height is measured for the computed width, so the width must be found first.
        val width = ViewRenderUtil.getWidth(popupView)
        val height = ViewRenderUtil.getHeight(popupView, width)
        return ViewRenderUtil.toBitmap(popupView, width, height)
    }
}
