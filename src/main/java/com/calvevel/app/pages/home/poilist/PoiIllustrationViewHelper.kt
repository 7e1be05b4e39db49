/*
 * Fills a POI's illustration using two image views. illustrationImage gets a remote picture loaded
 * with Glide, and defaultIllustrationImage shows a tinted, padded icon picked from rubric or
 * category mappings. displayDefaultIllustration uses a panoramic outdoor picture when the location
 * has a pano id. When an id may exist, it fetches the id first; otherwise it falls back to the
 * mapped icon. A successful Glide load hides the default view. A failed load goes either back to
 * the pano path or to the icon, depending on the flag passed to displayPreviewImage.
 */
package com.calvevel.app.pages.home.poilist

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.util.glide.GlideUtils
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.requests.GetPanoramicIdRequest
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.model.block.CalvevelBlockOutdoor
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.model.dao.CalvevelPanoId

class PoiIllustrationViewHelper(private val illustrationImage: AutoMappedImageView, private val defaultIllustrationImage: AutoMappedImageView, private val defaultPadding: Int) {
    private fun showRubricIllustration(location: CalvevelLocation) {
        val resSources = arrayOf(location.rubricId, location.rubricParent)

        // On a mapping match, the remote image is cleared so only the icon shows. With no match,
        // the default view is emptied while illustrationImage and the default view's visibility
        // are left as they are.
        if (setImageFromMappings(arrayOf<AutoMappedImageView.FILE>(AutoMappedImageView.FILE.rubrics, AutoMappedImageView.FILE.categories), resSources)) {
            illustrationImage.setImageBitmap(null)
            defaultIllustrationImage.visibility = View.VISIBLE
            defaultIllustrationImage.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)
            defaultIllustrationImage.setTintRes(R.color.cui_grey_5_1)
        } else {
            defaultIllustrationImage.setImageBitmap(null)
        }
    }

    /**
     * Resets only illustrationImage. The default view keeps its image, visibility and padding.
     */
    fun clear() {
        illustrationImage.clearTint()
        illustrationImage.setPadding(0, 0, 0, 0)
        illustrationImage.setImageDrawable(null)
    }

    fun displayDefaultIllustration(location: CalvevelLocation) {
        // A known pano id yields an outdoor picture URL. It is loaded with defaultOnFailure false,
        // so a failure goes to the rubric icon instead of coming back here, which prevents a loop.
        if (location.hasPano()) {
            val illustration = CalvevelBlockOutdoor(
                location.panoId!!,
                location.coordinate
            ).url
            displayPreviewImage(location, illustration ?: "", false)
        } else if (location.couldGetPano()) {
            // The request is asynchronous, so the picture is chosen only when it answers. On
            // failure the location is flagged through cannotGetPano before the rubric icon is
            // shown.
            CalvevelDownloadManager.getPanoramicId(
                GetPanoramicIdRequest.Params(location),
                object: RequestListener<CalvevelPanoId> {
                    override fun onRequestSuccess(result: CalvevelPanoId) {
                        // Re-enters this method so its branches are checked again against the
                        // location's state after the request.
                        displayDefaultIllustration(location)
                    }

                    override fun onRequestFailure(throwable: Throwable) {
                        location.cannotGetPano()
                        showRubricIllustration(location)
                    }
                }
            )
        } else {
            showRubricIllustration(location)
        }
    }

    fun displayPreviewImage(location: CalvevelLocation, illustrationUrl: String, defaultOnFailure: Boolean) {
        // Once the view's context is destroyed, no load starts and no fallback icon is shown
        // either.
        if (GlideUtils.isDestroyed(illustrationImage.context)) return

        Glide.with(illustrationImage)
            .load(URLHelper.formatUrl(illustrationUrl))
            .addListener(object : com.bumptech.glide.request.RequestListener<Drawable> {
                private fun refreshIllustration(defaultOnFailure: Boolean, viewHelper: PoiIllustrationViewHelper, selectedLocation: CalvevelLocation) {
                    if (defaultOnFailure) {
                        viewHelper.displayDefaultIllustration(selectedLocation)
                    } else {
                        viewHelper.showRubricIllustration(selectedLocation)
                    }
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    val viewHelper: PoiIllustrationViewHelper = this@PoiIllustrationViewHelper
                    // The fallback is posted to the image view instead of running inside Glide's
                    // failure callback. Returning true tells Glide the failure is handled, so
                    // Glide does not apply its own error result to the target.
                    illustrationImage.post { refreshIllustration(defaultOnFailure, viewHelper, location) }
                    return true
                }

                // Returning false lets Glide put the drawable into illustrationImage itself. This
                // callback only removes padding and hides the default icon.
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    illustrationImage.setPadding(0, 0, 0, 0)
                    defaultIllustrationImage.setImageBitmap(null)
                    defaultIllustrationImage.visibility = View.GONE
                    return false
                }
            })
            .into(illustrationImage)
    }

    /**
     * Mappings are tried in this order: rubrics with rubricId, rubrics with rubricParent,
     * categories with rubricId, then categories with rubricParent. The first match wins, and null
     * sources are passed through as they are.
     */
    private fun setImageFromMappings(files: Array<AutoMappedImageView.FILE>, sources: Array<out String?>): Boolean {
        for (file in files) {
            for (source in sources) {
                if (defaultIllustrationImage.setImageFromMapping(file, source)) {
                    return true
                }
            }
        }
        return false
    }
}
