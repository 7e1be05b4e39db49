/*
 * Binds an image-list block as one cover image plus a button, showing the first entry whose URL is
 * neither null nor empty. Tapping the row opens ImageListActivity with the whole filtered list.
 * The image view's tag holds the URL last requested, so rebinding a recycled holder to the same
 * first URL keeps the current bitmap instead of downloading again. When no entry survives the
 * filter, both views are hidden and the row's click listener is removed.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.pages.card.imagelist.ImageListActivity
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.app.util.CalvevelClickListener
import com.calvevel.common.model.LatLng
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

internal class BlockImageListCatalogViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) :
    BlockViewHolder(layoutInflater, R.layout.block_image_catalog, parent) {

    private val imageView: ImageView = itemView.findViewById(R.id.block_image_catalog_img)
    private val button: Button = itemView.findViewById(R.id.block_image_catalog_button)

    /**
     * Returns without touching the view when the URL is null or equals the tag, so the image
     * already shown stays. Otherwise it clears the old bitmap so a recycled row does not show the
     * previous block's picture while the new one loads.
     */
    private fun loadImageIfChanged(imageView: ImageView, imageUrl: String?) {
        if (imageUrl == null) {
            return
        }
        if (imageUrl == imageView.tag) {
            return
        }
        imageView.setImageBitmap(null)
        downloadImage(imageView, imageUrl)
    }

    private fun downloadImage(imageView: ImageView, imageUrl: String) {
        imageView.setImageBitmap(null)
        // The tag is written before the load starts, so the next bind compares against this URL
        // even if the download has not finished.
        imageView.tag = imageUrl
        CalvevelBitmapDownloader.with(imageView).load(imageUrl).into(imageView, true)
    }

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        // A block with no image-list content returns here and leaves the views as they were last
        // bound.
        val blockImageList = block?.calvevelBlockImageList ?: return

        val images = blockImageList.blockImageList.filterNot { it.imageUrl.isNullOrEmpty() }
        when {
            images.isNotEmpty() -> {
                button.visibility = View.VISIBLE
                imageView.visibility = View.VISIBLE

                val imageUrl = images.first().imageUrl
                loadImageIfChanged(imageView, imageUrl)
                // The listener captures the filtered list, so the activity only receives entries
                // that have a URL.
                itemView.setOnClickListener(object : CalvevelClickListener() {
                    override fun performClick(v: View) {
                        v.context.startActivity(ImageListActivity.getIntent(v.context, images))
                    }
                })
            }
            else -> {
                Logger.w("Empty block imageList.")
                // Clearing the listener keeps a recycled row from opening another block's images.
                itemView.setOnClickListener(null)
                button.visibility = View.GONE
                imageView.visibility = View.GONE
            }
        }

    }

}
