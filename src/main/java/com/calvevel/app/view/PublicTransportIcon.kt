/*
 * Shows a public transport line as an optional mode icon plus either a downloaded line image or a
 * plain text line name, inflated from a layout into this LinearLayout. Every constructor runs
 * initView, which binds the four child views and, when the pti_small attribute is set, shrinks the
 * unknown-mode badge and the text sizes. setBrandedLine and setUnknownLine each switch the child
 * visibilities for their own display mode and notify an optional TransportModeMarkerCallback once
 * the content is ready. Both methods bump the lineRequest counter, so a late image download from
 * an earlier call is ignored.
 */
package com.calvevel.app.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.utils.CalvevelDensity

class PublicTransportIcon : LinearLayout {
    private lateinit var brandedModeIcon: ImageView
    private lateinit var unknownModeIcon: TextView
    private lateinit var brandedLineName: ImageView
    private lateinit var lineName: TextView
    /**
     * Incremented on every setBrandedLine or setUnknownLine call; a download callback applies its
     * result only while this still equals the value captured when the download started.
     */
    private var lineRequest = 0

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, R.layout.view_public_transport_icon, this)
        brandedModeIcon = findViewById<View>(R.id.public_transport_branded_mode_icon) as ImageView
        unknownModeIcon = findViewById<View>(R.id.public_transport_unknown_mode_icon) as TextView
        brandedLineName = findViewById<View>(R.id.public_transport_line_branded_icon) as ImageView
        lineName = findViewById<View>(R.id.public_transport_line_name) as TextView

        // Without attributes the layout's default sizes stay and no styled attributes are read.
        if (attrs == null) {
            return
        }
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicTransportIcon, defStyleAttr, 0)
        val small = a.getBoolean(R.styleable.PublicTransportIcon_pti_small, false)
        a.recycle()

        // These sizes are pixel values from dimension resources, so the text sizes are set with
        // COMPLEX_UNIT_PX to avoid scaling them by density a second time.
        if (small) {
            val sizeIcon: Int = context.resources.getDimensionPixelSize(R.dimen.public_transport_mode_icon_small)
            unknownModeIcon.layoutParams.width = sizeIcon
            unknownModeIcon.layoutParams.height = sizeIcon
            val textSize: Float = context.resources.getDimensionPixelSize(R.dimen.public_transport_mode_text_small).toFloat()
            unknownModeIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            val lineSize = context.resources.getDimensionPixelSize(R.dimen.public_transport_line_text_small).toFloat()
            lineName.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineSize)
        }
    }

    /**
     * JvmOverloads gives Java callers a two-argument overload that passes a null callback.
     */
    @JvmOverloads
    fun setBrandedLine(mode: String?, iconUrl: String, imageCallback: TransportModeMarkerCallback? = null) {
        lineName.visibility = View.GONE
        if (TextUtils.isEmpty(mode)) {
            unknownModeIcon.visibility = View.GONE
            brandedModeIcon.visibility = View.GONE
        } else {
            // Known mode strings map to drawables; any other non-empty mode yields -1 and falls
            // back to the text badge.
            val resMode = when (mode) {
                "metro" -> R.drawable.public_transport_metro_icon
                "rer" -> R.drawable.public_transport_rer_icon
                "bus" -> R.drawable.public_transport_bus_icon
                "tram" -> R.drawable.public_transport_tram_icon
                "train" -> R.drawable.public_transport_train_icon
                else -> -1
            }

            if (resMode > 0) {
                unknownModeIcon.visibility = View.GONE
                brandedModeIcon.visibility = View.VISIBLE
                brandedModeIcon.setImageResource(resMode)
            } else {
                brandedModeIcon.visibility = View.GONE
                unknownModeIcon.visibility = View.VISIBLE
                // The badge shows only the first character of the mode, so "ferry" shows "f".
                unknownModeIcon.text = mode?.substring(0, 1)
            }
        }
        val markerRect = CalvevelBitmapDownloader.with(context).load(CalvevelDensity.getPoiAssetUrlFromDensity(iconUrl))
                .with(Bitmap.Config.ARGB_8888)
        // Captures this call's request number; if setBrandedLine or setUnknownLine runs again
        // before the bitmap arrives, the check in onBitmapLoaded drops the stale result.
        val request = ++lineRequest
        markerRect.into(brandedLineName, object : CalvevelBitmapDownloader.BitmapDownloadListener() {
            override fun onBitmapLoaded(bitmap: Bitmap) {
                if (request != lineRequest) return
                // brandedLineName becomes visible only after a successful load; on failure it
                // keeps its previous visibility and the callback is not called.
                brandedLineName.visibility = View.VISIBLE
                imageCallback?.onMarkerReady()
            }

            override fun onBitmapFailed() {}
        })
    }

    @JvmOverloads
    fun setUnknownLine(mode: String?, name: String?, imageCallback: TransportModeMarkerCallback? = null) {
        // Bumping the counter invalidates any pending branded download, so it cannot reveal
        // brandedLineName over this text name.
        lineRequest++
        brandedLineName.visibility = View.GONE
        brandedModeIcon.visibility = View.GONE
        if (TextUtils.isEmpty(mode)) {
            unknownModeIcon.visibility = View.GONE
        } else {
            unknownModeIcon.visibility = View.VISIBLE
            unknownModeIcon.text = mode?.substring(0, 1)
        }
        lineName.visibility = View.VISIBLE
        lineName.text = name
        // The callback fires synchronously here because nothing has to load.
        imageCallback?.onMarkerReady()
    }

}
