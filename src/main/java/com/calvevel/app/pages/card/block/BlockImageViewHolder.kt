/*
 * Shows a single block image loaded with Glide as a bitmap and sizes the view from the bitmap's
 * proportions. It also attaches a click that opens the block's link and sends a click statistic.
 * Loads complete asynchronously, so a generation counter is bumped on every bind and each load
 * captures its own value. A result is applied only if no later bind has happened, which stops a
 * slow load from overwriting a recycled row. The layout change and the bitmap are applied together
 * on the view's thread through itemView.post.
 */
package com.calvevel.app.pages.card.block

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.utils.URLHelper
import com.calvevel.utils.intents.IntentUtils
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockImage
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

internal class BlockImageViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_image, parent) {

    private val imageView: ImageView = itemView.findViewById(R.id.block_image)

    /**
     * This counter increases on every bind. Each Glide callback compares it with the value it
     * captured to detect stale results.
     */
    private var bindGeneration = 0

    @SuppressLint("CheckResult")
    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // The counter is incremented before the early returns below, so pending loads from earlier
        // binds are discarded even when this bind shows nothing.
        val generation = ++bindGeneration
        val image = block?.calvevelBlockImage ?: return
        if (rubricId == null) return

        if (image.hasImage()) {
            val url = URLHelper.formatUrl(image.imageUrl!!)
            Glide.with(imageView).asBitmap().listener(
                    object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            // Returning false leaves failure handling to Glide, and the view keeps
                            // whatever it showed before.
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            if (resource != null) {
                                // The bitmap is applied only if this is still the latest bind.
                                // Returning true tells Glide the listener has consumed the
                                // resource.
                                itemView.post { if (generation == bindGeneration) updateImageLayout(this@BlockImageViewHolder, image, resource) }
                                return true
                            }
                            return false
                        }
                    }).load(Uri.parse(url)).submit()
        } else {
            // Without an image the drawable is cleared, but the layout height set by an earlier
            // bind is kept.
            imageView.setImageDrawable(null)
        }
        if (image.hasLink()) {
            imageView.setOnClickListener(object : CalvevelClickListener() {
                override fun performClick(v: View) {
                    val context = itemView.context
                    // Characters at or below the space character are trimmed from both ends of the
                    // link. The statistic is sent only when the URL was actually opened.
                    if (IntentUtils.openExternalUrl(context, image.linkUrl!!.trim { it <= ' ' }))
                        StatsBuilder().setRubric(rubricId).setAppId(appId).sendClickStat(v.id)
                }
            })
        } else {
            imageView.setOnClickListener(null)
        }
    }

    /**
     * The holder argument is always this instance, passed from the post callback.
     */
    private fun updateImageLayout(holder: BlockImageViewHolder, image: CalvevelBlockImage, bitmap: Bitmap) {
        val params = holder.imageView.layoutParams
        when (image.aspect) {
            CalvevelBlockImage.ASPECT.NORMAL -> {
                val width = bitmap.width
                val height = bitmap.height
                val viewWidth = holder.imageView.measuredWidth
                val maxHeight = holder.imageView.resources.getDimensionPixelSize(R.dimen.block_image_normal_max_height)
                // Integer arithmetic keeps the bitmap's aspect ratio at the measured width, capped
                // at the maximum height. Example: view width 1080 with an 800x600 bitmap gives
                // 1080*600/800 = 810, and if the maximum is 600 the height becomes 600.
                val viewHeight = (viewWidth * height / width).coerceAtMost(maxHeight)
                params.height = viewHeight
            }
            else -> {
                // Don't limit height
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // Reassigning layoutParams makes the new height take effect.
        holder.imageView.layoutParams = params
        holder.imageView.setImageBitmap(bitmap)
    }

}
