/*
 * Shows either a tinted vector icon from the generic drawable mapping or a downloaded provider
 * image, hiding the other view so one is visible. The fillIcon overloads choose from the route's
 * provider images and the views given, then setVectorIcon or loadProviderImage fill the image. The
 * view tag holds the last requested provider URL so repeat binds skip the download.
 */
package com.calvevel.app.pages.multipath.helper

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.calvevel.app.R
import com.calvevel.app.routes.CalvevelMultiPathProviderHolder
import com.calvevel.app.util.CalvevelBitmapDownloader
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.multipath.MultiPathTransportModeGroup

object MultiPathIconHelper {

  @JvmStatic
  fun bindIconWithProvider(vectorIcon: AutoMappedImageView, route: CalvevelMultiPathRoute) {
    // The tint is cleared because bindIconWithTransportGroup may have tinted this same view grey.
    vectorIcon.clearTint()
    loadProviderImage(vectorIcon, route)
  }

  @JvmStatic
  fun bindIconWithTransportGroup(vectorIcon: AutoMappedImageView, group: MultiPathTransportModeGroup) {
    vectorIcon.setTintRes(R.color.cui_grey_3)
    setVectorIcon(vectorIcon, group.icon)
  }

  fun fillIcon(vectorIcon: AutoMappedImageView, providerIcon: ImageView, group: MultiPathTransportModeGroup, provider: CalvevelMultiPathProviderHolder) {
    if (provider.routes.isNotEmpty()) {
      // Passing null as the vector view keeps it visible, so the row shows both the first route's
      // provider image and the group vector icon.
      showProviderIcon(null, providerIcon, provider.routes[0].calvevelMultiPathRoute)
    } else {
      providerIcon.visibility = View.GONE
    }
    showVectorIcon(vectorIcon, null, group.icon)
  }

  @JvmStatic
  fun fillIcon(vectorIcon: AutoMappedImageView, providerIcon: ImageView?, transportModeGroup: MultiPathTransportModeGroup) = showVectorIcon(vectorIcon, providerIcon, transportModeGroup.icon)

  @JvmStatic
  fun fillIcon(vectorIcon: AutoMappedImageView, providerIcon: ImageView?, iconDrawableKey: String?) = showVectorIcon(vectorIcon, providerIcon, iconDrawableKey)

  @JvmStatic
  fun fillIcon(vectorIcon: AutoMappedImageView?, providerIcon: ImageView?, route: CalvevelMultiPathRoute) {
    when {
      // The provider image is used only when the route has images and a provider view exists;
      // otherwise the vector view shows route.icon, and with only a provider view that view is
      // hidden.
      route.hasImagesProvider && providerIcon != null -> {
        showProviderIcon(vectorIcon, providerIcon, route)
      }
      // set  default image
      vectorIcon != null -> showVectorIcon(vectorIcon, providerIcon, route.icon)
      providerIcon != null -> providerIcon.visibility = View.GONE
      else -> {
      }
    }
  }

  @JvmStatic
  fun fillIcon(vectorIcon: AutoMappedImageView?, providerIcon: ImageView?, routes: List<CalvevelMultiPathRoute>) {
    when {
      routes.isNotEmpty() -> {
        // Only the first route decides the icons; an empty list just hides the provider view.
        fillIcon(vectorIcon, providerIcon, routes[0])
      }
      providerIcon != null -> providerIcon.visibility = View.GONE
      else -> {
      }
    }
  }

  private fun showVectorIcon(vectorIcon: AutoMappedImageView, providerIcon: ImageView?, iconDrawableKey: String?) {
    // The identity check keeps a view passed as both icons from being hidden.
    if (vectorIcon != providerIcon && providerIcon != null) {
      providerIcon.visibility = View.GONE
    }
    vectorIcon.visibility = View.VISIBLE
    setVectorIcon(vectorIcon, iconDrawableKey)
  }

  private fun showProviderIcon(vectorIcon: AutoMappedImageView?, providerIcon: ImageView, route: CalvevelMultiPathRoute) {
    if (vectorIcon != providerIcon && vectorIcon != null) {
      vectorIcon.visibility = View.GONE
    }
    providerIcon.visibility = View.VISIBLE
    loadProviderImage(providerIcon, route)
  }

  private fun setVectorIcon(vectorIcon: AutoMappedImageView, iconDrawableKey: String?) {
    vectorIcon.setImageBitmap(null)
    // Clearing the tag makes a later loadProviderImage into this view see a differing URL and
    // download again.
    vectorIcon.tag = null
    vectorIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
    vectorIcon.setImageFromMapping(AutoMappedImageView.FILE.generic, iconDrawableKey)
  }

  private fun loadProviderImage(providerIcon: ImageView, route: CalvevelMultiPathRoute) {
    // The image is picked for the view's screen density; with none, the drawable and tag are
    // cleared.
    when (val providerImagesByDensity = route.getProviderImagesByDensity(providerIcon.resources.displayMetrics.densityDpi)) {
      null -> {
        providerIcon.setImageDrawable(null)
        providerIcon.tag = null
      }
      else -> {
        val providerIconUrl = providerImagesByDensity.image
        when {
          // A URL equal to the tag was already requested for this view, so nothing is redone;
          // otherwise the old bitmap is cleared first so it does not show while the new one loads.
          providerIconUrl != providerIcon.tag -> {
            providerIcon.setImageBitmap(null)
            CalvevelBitmapDownloader.with(providerIcon.context)
              .load(providerIconUrl)
              .with(Bitmap.Config.ARGB_8888)
              .into(providerIcon)
            providerIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
            providerIcon.tag = providerIconUrl
          }
          else -> {
          }
        }
      }
    }
  }
}
