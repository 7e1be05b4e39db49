/*
 * Shows a panoramic preview image with a loading spinner and an optional icon. The data comes from
 * the block's outdoor part or, failing that, is built from the location's pano id and coordinate.
 * bind shows or hides the container and starts a download only when the url differs from the one
 * stored in previewImage's tag. Download callbacks compare against that tag, so a result for an
 * earlier url is ignored after a rebind. A successful load reveals the preview and makes the
 * container open the outdoor view at the stored coordinates; a failed load reveals it without a
 * click listener.
 */
package com.calvevel.app.pages.card.block

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.calvevel_common_ui.views.CalvevelProgressBar
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockOutdoor
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

class BlockOutdoorViewHolder constructor(parent: ViewGroup,
                                         layoutInflater: LayoutInflater,
                                         forAddress: Boolean,
                                         addPaddingLeftRightTop: Boolean,
                                         private val showIcon: Boolean,
                                         private val listener: BlockOutdoorViewHolder.Listener)
    : BlockViewHolder(layoutInflater, R.layout.block_panoramic_preview, parent) {

    /**
     * Set only by bind and read by setOpenOutdoorListener to get the coordinates.
     */
    private var outdoor: CalvevelBlockOutdoor? = null
    private val panoramicContainer: View
    private val panoramicIcon: ImageView
    private val progressBar: CalvevelProgressBar
    private val previewImage: ImageView

    init {
        panoramicContainer = itemView.findViewById(R.id.block_panoramic_container)
        panoramicIcon = itemView.findViewById<ImageView>(R.id.block_panoramic_icon)
        progressBar = itemView.findViewById<CalvevelProgressBar>(android.R.id.progress)
        previewImage = itemView.findViewById<ImageView>(R.id.block_panoramic_preview)
        // Overrides the layout's height in code; forAddress picks which dimension is used.
        previewImage.layoutParams.height = previewImage.resources.getDimensionPixelSize(
                if (forAddress) R.dimen.block_panoramic_preview_for_address else R.dimen.block_panoramic_preview_for_poi)
        if (addPaddingLeftRightTop) {
            val resources = panoramicContainer.context.resources
            val horizontalPadding = resources.getDimensionPixelSize(R.dimen.block_horizontal_padding)
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.block_panoramic_vertical_padding)
            // The bottom also gets the vertical padding, not only the left, right and top.
            panoramicContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * With the icon, the icon fades in and the spinner fade starts when that animation starts, so
     * both run together; without the icon only the spinner fades.
     */
    internal fun revealPreview() {
        if (showIcon) {
            panoramicIcon.animate().alpha(1f).withStartAction { onIconRevealed() }.start()
        } else {
            fadeOutProgressBar()
        }
    }

    private fun onIconRevealed() {
        fadeOutProgressBar()
    }

    private fun fadeOutProgressBar() {
        // The spinner becomes GONE only after its fade ends, so it stops taking layout space
        // without a visible jump.
        progressBar.animate().alpha(0f).withEndAction { hideProgressBar() }.start()
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    public override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val blockOutdoor = block?.calvevelBlockOutdoor

        // && binds tighter than ||, so the preview shows when the location has a pano or the block
        // has an outdoor part.
        if (location != null && location.hasPano() || blockOutdoor != null) {
            // The block's outdoor part wins; the fallback runs only when it is null, which by the
            // condition means location is non-null and hasPano is true.
            outdoor = blockOutdoor ?: CalvevelBlockOutdoor(location!!.panoId!!, location.coordinate)

            val url = outdoor?.url
            // A new url resets the spinner and hides the icon, and clears the click listener so no
            // tap works until the new image loads. A null url or the url already requested only
            // reveals the preview; a listener set earlier stays in place.
            if (url != null && url != previewImage.tag) {
                progressBar.visibility = View.VISIBLE
                progressBar.alpha = 1f
                panoramicIcon.alpha = 0f
                panoramicContainer.visibility = View.VISIBLE
                panoramicContainer.setOnClickListener(null)
                loadPreviewImage(url)
            } else {
                panoramicContainer.visibility = View.VISIBLE
                revealPreview()
            }
        } else {
            panoramicContainer.visibility = View.GONE
        }
    }

    internal fun setOpenOutdoorListener() {
        val outdoor = outdoor
        if (outdoor != null) {
            val lat = outdoor.latitude
            val lng = outdoor.longitude
            if (lat != null && lng != null) {
                panoramicContainer.setOnClickListener(object : CalvevelClickListener() {
                    public override fun performClick(v: View) {
                        listener.openOutdoor(LatLng(lat, lng))
                    }
                })
            }
        }
    }

    private fun loadPreviewImage(url: String) {
        // Set before the request starts so both callbacks can tell whether they are still current.
        previewImage.tag = url
        val downloader = CalvevelBitmapDownloader.with(previewImage.context)
        downloader.load(url).into(previewImage, object : CalvevelBitmapDownloader.BitmapDownloadListener() {
            public override fun onBitmapLoaded(bitmap: Bitmap) {
                // The holder may have been rebound to another url while this one downloaded; only
                // the current url reveals the preview and installs the listener.
                if (url == previewImage.tag) {
                    revealPreview()
                    setOpenOutdoorListener()
                }
            }

            // A failure still reveals the preview so the spinner goes away, but no click listener
            // is set.
            public override fun onBitmapFailed() {
                if (url == previewImage.tag) {
                    Logger.w("Failed to download image : " + url)
                    revealPreview()
                }
            }
        }, true)
    }

    interface Listener {
        fun openOutdoor(position: LatLng)
    }
}
