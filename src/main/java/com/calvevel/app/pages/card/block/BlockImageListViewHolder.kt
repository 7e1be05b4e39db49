/*
 * Binds an image-list block as a mosaic of up to three images: a main image, a top mini image and
 * a bottom mini image. Entries with null or empty URLs are dropped first. When the remaining count
 * is above three, the total is shown over the bottom image. Each image view's tag caches the URL
 * last requested, so a rebind only downloads images whose URL changed. Tapping the row opens
 * ImageListActivity with the whole filtered list.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.pages.card.imagelist.ImageListActivity
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

internal class BlockImageListViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_image_list, parent) {

    private val mainImage: ImageView = itemView.findViewById(R.id.block_image_main)
    private val miniTopImage: ImageView = itemView.findViewById(R.id.block_image_mini_top)
    private val miniBottomImage: ImageView = itemView.findViewById(R.id.block_image_mini_bottom)
    private val miniBottomOverlay: View = itemView.findViewById(R.id.block_image_mini_bottom_overlay)
    private val countText: TextView = itemView.findViewById(R.id.block_image_count)
    /**
     * The three slots are filled in this order by index, and the main image takes index 0.
     */
    private val miniImages: Array<ImageView> = arrayOf(mainImage, miniTopImage, miniBottomImage)

    /**
     * A null URL hides the slot. A URL equal to the tag only makes the slot visible again, because
     * the bitmap is already loaded. Any other URL clears the old bitmap and starts a download.
     */
    private fun loadImageIfChanged(image: ImageView, imageUrl: String?) {
        if (imageUrl == null) {
            image.visibility = View.GONE
            return
        }
        if (imageUrl == image.tag) {
            image.visibility = View.VISIBLE
            return
        }
        image.setImageBitmap(null)
        image.visibility = View.VISIBLE
        downloadImage(image, imageUrl)
    }

    private fun downloadImage(imageView: ImageView, imageUrl: String) {
        imageView.setImageBitmap(null)
        // The tag is set before loading so later binds can tell whether this URL is already
        // requested.
        imageView.tag = imageUrl
        CalvevelBitmapDownloader.with(imageView).load(imageUrl).into(imageView, true)
    }

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val blockImageList = block?.calvevelBlockImageList ?: return

        val images = blockImageList.blockImageList.filterNot { it.imageUrl.isNullOrEmpty() }
        val size = images.size
        when {
            size > 0 -> {
                // All views are made visible first, and the loop below hides any slot beyond the
                // image count.
                mainImage.visibility = View.VISIBLE
                miniTopImage.visibility = View.VISIBLE
                miniBottomImage.visibility = View.VISIBLE
                miniBottomOverlay.visibility = View.VISIBLE
                // Example: with 2 images, the main and top slots load URLs 0 and 1, and the bottom
                // slot is hidden.
                miniImages.forEachIndexed { index, imageView ->
                    if (index < size) {
                        loadImageIfChanged(imageView, images[index].imageUrl)
                    } else {
                        imageView.visibility = View.GONE
                    }
                }
                // Example: with 5 images, all three slots load and the count text reads "5", the
                // total rather than the number of hidden images. With exactly 3 images the overlay
                // is hidden.
                if (size > 3) {
                    countText.text = size.toString()
                    miniBottomOverlay.visibility = View.VISIBLE
                } else {
                    miniBottomOverlay.visibility = View.GONE
                }
                // The click handler captures the filtered list, so it is replaced on every bind
                // with this block's images.
                itemView.setOnClickListener(object : CalvevelClickListener() {
                    override fun performClick(v: View) {
                        v.context.startActivity(ImageListActivity.getIntent(v.context, images))
                    }
                })
            }
            else -> {
                Logger.w("Empty block imageList.")
                // The listener is removed and every view hidden, so a recycled row shows nothing
                // and opens nothing.
                itemView.setOnClickListener(null)
                mainImage.visibility = View.GONE
                miniTopImage.visibility = View.GONE
                miniBottomImage.visibility = View.GONE
                miniBottomOverlay.visibility = View.GONE
            }
        }
    }

}
