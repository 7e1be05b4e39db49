/*
 * Fills a vertical container with one row per service entry, or one row per pair of entries, each
 * showing the entry's label and an image fetched with Glide. bind clears and rebuilds the rows
 * only when handed a block object different from the last one, and uses the container's tag to
 * record that object. Each image first loads from the density-adjusted URL. A failed or blank
 * result posts a second attempt with the plain formatted URL, and if that also fails the icon is
 * hidden or the text's drawable is removed. One-column rows load into an ImageView, while
 * two-column cells fetch a bitmap and set it as the TextView's left drawable.
 */
package com.calvevel.app.pages.card.block

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.common.model.LatLng
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockService
import com.calvevel.webservices.resource.model.block.CalvevelBlockServiceList
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

/**
 * Renders a CalvevelBlockServiceList as rows of icon plus label, in one or two columns depending on
 * the list's aspect.
 */
class BlockServiceListViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater)
    : BlockViewHolder(layoutInflater, R.layout.block_service_list, parent) {

    /**
     * Its tag holds the last bound block, and every child view is a row created by bind.
     */
    private val listContainer: LinearLayout = itemView.findViewById(R.id.block_service_list)
    private val inflater = layoutInflater


    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?,
                      rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // This is a reference comparison: binding the same block object again keeps the rows and
        // any in-flight image loads, while an equal but distinct object rebuilds them.
        if (listContainer.tag === block) {
            return // block already bound
        }
        // The tag is recorded before the null checks, so a block with no service list is still
        // remembered and leaves the container empty.
        listContainer.tag = block

        listContainer.removeAllViews()

        val formatList = block?.calvevelBlockServiceList ?: return
        // Any other aspect value leaves the container with no rows.
        when (formatList.aspect) {
            CalvevelBlockServiceList.ASPECT.TWO_COLUMNS -> addTwoColumnItems(formatList)
            CalvevelBlockServiceList.ASPECT.ONE_COLUMN -> addOneColumnItems(formatList)
            else -> {
            }
        }
    }

    private fun addOneColumnItems(serviceList: CalvevelBlockServiceList) {
        for (service in serviceList.items) {
            // attachToRoot is false, so the row gets the container's layout params but is attached
            // only by the addView below.
            val item = inflater.inflate(R.layout.block_service_list_item_one_column, listContainer, false)
            val icon = item.findViewById<ImageView>(R.id.block_service_list_one_column_image)
            loadServiceImage(icon, service)
            item.findViewById<TextView>(R.id.block_service_list_one_column_text).text = service.label
            listContainer.addView(item)
        }
    }

    private fun addTwoColumnItems(serviceList: CalvevelBlockServiceList) {
        val items: List<CalvevelBlockService> = serviceList.items
        // Walks the list two entries at a time: with 5 items the rows hold (0,1), (2,3) and (4,
        // hidden).
        var i = 0
        val n = items.size

        while (i < n) {
            val service = items.get(i)

            val item = inflater.inflate(R.layout.block_service_list_item_two_columns, listContainer, false)

            val text1 = item.findViewById<TextView>(R.id.block_service_list_text_a)
            text1.text = service.label
            loadTextDrawable(text1, service)

            val text2 = item.findViewById<TextView>(R.id.block_service_list_text_b)

            val i2 = i + 1
            if (i2 < n) {
                val service2 = items.get(i2)
                text2.text = service2.label
                loadTextDrawable(text2, service2)
            } else {
                // Only the last row of an odd-length list reaches this branch; each row is freshly
                // inflated, so no earlier visibility needs restoring.
                text2.visibility = View.GONE
            }

            listContainer.addView(item)

            i = i2 + 1
        }
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    private fun hideViewLater(view: View) {
        // Posting moves the change out of the Glide callback that calls this and onto the view's
        // message queue.
        itemView.post { hideView(view) }
    }

    private fun clearDrawables(text: TextView) {
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    // Retries once with the plain URL, then hides the image
    private fun applyImage(image: ImageView, service: CalvevelBlockService, fromCache: Boolean = true) {
        // fromCache is true only on the first attempt, so a second failure reaches the else branch
        // and retries stop.
        if (fromCache) {
            postImageLoad(image, service, false)
        } else {
            hideViewLater(image)
        }
    }

    // Retries once with the plain URL, then removes the drawable
    private fun applyText(text: TextView, service: CalvevelBlockService, fromCache: Boolean = true) {
        if (fromCache) {
            postTextLoad(text, service, false)
        } else {
            text.post { clearDrawables(text) }
        }
    }

    private fun loadServiceImage(image: ImageView, service: CalvevelBlockService, fromCache: Boolean = true) {

        val url = service.imageUrl

        // With no URL there is nothing to load: the icon is hidden at once and no request is made.
        if (url.isNullOrEmpty()) {
            image.visibility = View.GONE
            return
        }

        // The first attempt asks CalvevelDensity for a density-specific asset URL; the retry uses
        // only the formatted URL.
        val formattedUrl = if (fromCache) {
            CalvevelDensity.getPoiAssetUrlFromDensity(URLHelper.formatUrl(url))
        } else {
            URLHelper.formatUrl(url)
        }

        // When GlideUtils.isDestroyed reports the context as destroyed, no request starts and the
        // view keeps its current state.
        if (!GlideUtils.isDestroyed(itemView.context)) {
            Glide.with(image).asBitmap().listener(object : RequestListener<Bitmap> {

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    // Returning true tells Glide the failure is handled, so the target's own error
                    // handling is skipped.
                    applyImage(image, service, fromCache)
                    return true
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // A blank bitmap is treated like a failure, and returning true keeps Glide
                    // from showing it; false lets Glide display the bitmap.
                    if (isBlankBitmap(resource)) {
                        applyImage(image, service, fromCache)
                        return true
                    } else {
                        return false
                    }
                }
            }).load(Uri.parse(formattedUrl)).into(image)
        }
    }

    // Blank means equal to an empty bitmap, or before N entirely white or entirely transparent
    private fun isBlankBitmap(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return true
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The new bitmap has the same size and config, with all-zero pixels. sameAs compares
            // those, and the comparison bitmap is recycled right afterwards.
            val empty = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
            bitmap.sameAs(empty).also { empty.recycle() }
        } else {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            pixels.all { it == Color.WHITE } || pixels.all { it == Color.TRANSPARENT }
        }
    }

    private fun loadTextDrawable(text: TextView, service: CalvevelBlockService, fromCache: Boolean = true) {

        val url = service.imageUrl
        if (url.isNullOrEmpty()) {
            clearDrawables(text)
            return
        }

        val formattedUrl = if (fromCache) {
            CalvevelDensity.getPoiAssetUrlFromDensity(URLHelper.formatUrl(url))
        } else {
            URLHelper.formatUrl(url)
        }

        if (!GlideUtils.isDestroyed(text.context)) {
            // submit() loads with no view target, so the bitmap reaches the TextView only through
            // this listener.
            Glide.with(text).asBitmap().listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    applyText(text, service, fromCache)
                    return true
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    val bitmap = resource
                    bitmap?.let {
                        val drawable = BitmapDrawable(text.resources, bitmap)
                        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                        // The drawable is set as the left compound drawable through a post to the
                        // view's queue; returning true below tells Glide the result is handled.
                        text.post { setTextDrawable(text, drawable) }
                    } ?: applyText(text, service, fromCache)

                    return true
                }
            }).load(Uri.parse(formattedUrl)).submit()
        }
    }

    private fun setTextDrawable(text: TextView, drawable: BitmapDrawable) {
        text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun postImageLoad(image: ImageView, service: CalvevelBlockService, fromCache: Boolean = true) {
        // Glide does not allow a new load to start from inside its own request callbacks, so the
        // retry is posted to run after the callback returns.
        itemView.post { loadServiceImage(image, service, fromCache) }
    }

    private fun postTextLoad(text: TextView, service: CalvevelBlockService, fromCache: Boolean = true) {
        itemView.post { loadTextDrawable(text, service, fromCache) }
    }
}
