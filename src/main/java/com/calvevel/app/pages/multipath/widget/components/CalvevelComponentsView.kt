/*
 * Builder contract called by the components presenter: startBuilding, then the add calls in
 * display order, then build, after which queued remote images go to downloadRemoteImage. Each add
 * returns the item's start and end range. addRemoteLogoItem may return null, and
 * addRemoteImageItem receives its fallbacks' merged range or null.
 */
package com.calvevel.app.pages.multipath.widget.components

import androidx.annotation.IntRange
import com.calvevel.webservices.resource.utils.json.route.ComponentAsset

interface CalvevelComponentsView {

    fun startBuilding()

    fun build()

    fun addNewLineItem(): ComponentItemHolder

    fun addExponentImageItem(iconId: String, color: String?, newLine: Boolean = false, @IntRange(from = 1L) intervalMultiplier: Int = 1): ComponentItemHolder

    fun addLocalImageItem(iconId: String, color: String?, newLine: Boolean = false, @IntRange(from = 1L) intervalMultiplier: Int = 1): ComponentItemHolder

    fun addRemoteImageItem(url: String, fallback:ComponentItemHolder?, newLine: Boolean = false, @IntRange(from = 1L) intervalMultiplier: Int = 1, canBeStretch: Boolean): RemoteImageItemHolder

    fun addRemoteLogoItem(assets: List<ComponentAsset>, newLine: Boolean = false, @IntRange(from = 1L) intervalMultiplier: Int = 1, canBeStretch: Boolean): RemoteImageItemHolder?

    fun addTextItem(text: CharSequence, color: String?, newLine: Boolean, @IntRange(from = 1L) intervalMultiplier: Int = 1): ComponentItemHolder

    fun downloadRemoteImage(remoteImageItemHolder: RemoteImageItemHolder)

    /**
     * Called before every rebuild and when clearing.
     */
    fun cancelDownloads()
}
