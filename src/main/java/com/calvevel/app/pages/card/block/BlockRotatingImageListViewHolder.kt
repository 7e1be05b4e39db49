/*
 * Feeds a block's image list to a rotating carousel. The list is stored in the carousel's tag and
 * reused to skip setupCarousel when the same list instance is bound again.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.view.rotatingcarousel.RotatingCarouselViewPager
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.block.CalvevelBlock
import com.calvevel.webservices.resource.model.block.CalvevelBlockImage
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

internal class BlockRotatingImageListViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater) : BlockViewHolder(layoutInflater, R.layout.block_rotating_image_list, parent) {

    private val carousel: RotatingCarouselViewPager = itemView.findViewById(R.id.block_rotating_images_carousel)

    override fun bind(parentFragment: Fragment?, location: CalvevelLocation?, userPosition: LatLng?, rubricId: String?, appId: String?, block: CalvevelBlock?) {
        val imageList: List<CalvevelBlockImage>? = block?.calvevelBlockImageList?.blockImageList
        // A missing block or list becomes an empty list, so the carousel is still set up, with no
        // images.
        val images: List<CalvevelBlockImage> = imageList ?: listOf()
        // This is a reference check: an equal list held in a new instance triggers a new setup.
        // Because Kotlin's listOf() returns a shared empty instance, repeated empty binds are
        // skipped.
        if (carousel.tag !== images) {
            carousel.tag = images
            carousel.setupCarousel(images)
        }
    }
}
