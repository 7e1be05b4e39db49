/*
 * Chooses and applies the icon for a suggestion row. A brand icon URL is loaded remotely with
 * Glide; if that fails, the local icon replaces it. Otherwise the icon comes from the image
 * mapping, by sub-type id when there is one and by suggestion type when there is not. Mapping
 * failures and unlisted types fall back to the default icon. setImageList separately shows or
 * hides a row of remote icons.
 */
package com.calvevel.app.util.suggest

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.VisibleForTesting
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvevel.app.R
import com.calvevel.app.pages.multipath.widget.components.CalvevelComponentsTextView
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView.FILE
import com.calvevel.utils.Logger
import com.calvevel.utils.URLHelper
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.utils.json.route.Components

object SuggestionIconHelper {

    /**
     * Cleared once an icon has been applied, either by a finished remote load or by the local
     * fallback.
     */
    @VisibleForTesting
    var loading = false

    private const val DEFAULT_ICON = "default-suggest"
    private const val GEOLOCATION_ICON = "geolocation"
    private const val HISTORY_ICON = "history"
    private const val FAVORITE_ICON = "favori"
    private const val BAG_ICON = "sacoche"
    private const val HOME_ICON = "maison"

    @JvmStatic
    fun setSuggestionIcon(iconImageView: AutoMappedImageView, suggestion: Suggestion) {
        if (suggestion.hasBrandIconUrl()) {
            // The tint and the previous bitmap are cleared before the remote load starts.
            iconImageView.clearTint()
            iconImageView.setImageBitmap(null)
            Glide.with(iconImageView)
                    .load(URLHelper.formatUrl(suggestion.brandIconUrl))
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                        ): Boolean {
                            Logger.e("loading failed " + suggestion.brandIconUrl)
                            // Clearing the URL on the suggestion makes later binds of the same
                            // object skip the remote load and go straight to the local icon.
                            suggestion.brandIconUrl = null
                            setIconForSuggestion(suggestion, iconImageView)
                            // Returning true tells Glide the failure is handled, so it does not
                            // run its own failure handling on the target.
                            return true
                        }

                        override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                        ): Boolean {
                            loading = false
                            // Returning false lets Glide put the drawable into the view itself.
                            return false
                        }

                    })
                    .into(iconImageView)
        } else {
            // Cancels any Glide request still pending on this view, so an earlier brand load
            // cannot later overwrite the local icon.
            Glide.with(iconImageView).clear(iconImageView)
            setIconForSuggestion(suggestion, iconImageView)
        }
    }

    /**
     * A non-empty subTypeId takes precedence over the suggestion type.
     */
    private fun setIconForSuggestion(suggestion: Suggestion, iconImageView: AutoMappedImageView) {
        val subTypeId = suggestion.subTypeId
        if (subTypeId.isNotEmpty()) {
            setVectorMappingIcon(suggestion, subTypeId, iconImageView)
        } else {
            setTypeIcon(suggestion, iconImageView)
        }
        loading = false
    }

    /**
     * Returns whether the view is shown: it is visible with one remote component per icon URL, or
     * gone when there are none.
     */
    @JvmStatic
    fun setImageList(iconListView: CalvevelComponentsTextView, suggestion: Suggestion): Boolean {
        if (suggestion.hasIconUrl()) {
            iconListView.visibility = View.VISIBLE
            val remoteComponents = suggestion.iconUrls
                    .map { Components.buildRemoteImageComponents(it) }

            iconListView.bindComponents(remoteComponents)

            return true
        }
        iconListView.visibility = View.GONE
        return false
    }

    private fun setVectorMappingIcon(suggestion: Suggestion,
                                     subTypeId: String,
                                     iconImageView: AutoMappedImageView) {
        // Address, search and unknown suggestions look the sub-type up in the suggest mapping
        // file; every other type looks it up in rubrics.
        val fileName = when (suggestion.type) {
            Suggestion.Type.address,
            Suggestion.Type.search,
            Suggestion.Type.unknown -> FILE.suggest
            else -> FILE.rubrics
        }
        iconImageView.setImageFromMapping(fileName, subTypeId, object : AutoMappedImageView.CallBack{
            override fun onMappingSuccess() {
                //do nothing
            }

            // An id missing from the mapping falls back to the default icon.
            override fun onMappingError() {
                setDefaultIcon(iconImageView)
            }

        })
    }

    /**
     * Filled and empty home share one icon, as do filled and empty work.
     */
    private fun setTypeIcon(suggestion: Suggestion, iconImageView: AutoMappedImageView) {
        when (suggestion.type) {
            Suggestion.Type.address,
            Suggestion.Type.search,
            Suggestion.Type.unknown,
            Suggestion.Type.store_chain -> setDefaultIcon(iconImageView)
            Suggestion.Type.myLocation ->
                iconImageView.setImageFromMapping(FILE.generic, GEOLOCATION_ICON)
            Suggestion.Type.localHistory ->
                iconImageView.setImageFromMapping(FILE.generic, HISTORY_ICON)
            Suggestion.Type.favoritesHome,
            Suggestion.Type.favoritesEmptyHome ->
                iconImageView.setImageFromMapping(FILE.rubrics, HOME_ICON)
            Suggestion.Type.favoritesWork,
            Suggestion.Type.favoritesEmptyWork ->
                iconImageView.setImageFromMapping(FILE.generic, BAG_ICON)
            Suggestion.Type.favoritesOther ->
                iconImageView.setImageFromMapping(FILE.generic, FAVORITE_ICON)
            // Contacts use a bundled drawable instead of the mapping.
            Suggestion.Type.contact ->
                iconImageView.setImageResource(R.drawable.cui_vector_ic_person)
            else -> {
                // Any other type is logged and shown with the default icon.
                Logger.w("Unknown type : " + suggestion.type)
                setDefaultIcon(iconImageView)
            }
        }
    }

    private fun setDefaultIcon(iconImageView: AutoMappedImageView) {
        iconImageView.setImageFromMapping(FILE.generic, DEFAULT_ICON)
    }

}
