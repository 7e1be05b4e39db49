/*
 * Turns a list of route components into view items through the view's builder calls, and requests
 * remote images only after building. Each bind cancels pending downloads, calls startBuilding,
 * adds an item per component, calls build, then hands every queued remote image to the view and
 * empties the queue. The newLine flag carries across components: it is true at the start and after
 * a new-line component, and each other matched component resets it.
 */
package com.calvevel.app.pages.multipath.widget.components

import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.utils.json.route.Components

class CalvevelComponentsPresenter(private val view: CalvevelComponentsView) {

    private var newLine: Boolean = true
    @VisibleForTesting
    val componentImageDownloaderList = ArrayList<RemoteImageItemHolder>()


    fun onClearRequested() {
        cancelRemotesImages()
    }

    fun onComponentsBound(components: List<Components>, @IntRange(from = 1L) intervalMultiplier: Int) {
        cancelRemotesImages()

        view.startBuilding()
        newLine = true
        // Stretching is allowed only when exactly one component is bound, and the flag reaches
        // every remote image, fallbacks included.
        val canBeStretch = components.size == 1

        for (component in components) {
            bindComponent(component, intervalMultiplier, canBeStretch)
        }

        view.build()

        downloadRemotesImages()
    }

    /**
     * Binds each fallback in order and merges their ranges: start comes from the first fallback
     * that returned a holder, end from the last. For example, (4,6) and (6,9) give (4,9); with no
     * holders, or start not before end, it returns null.
     */
    private fun bindFallbacks(component: Components, intervalMultiplier: Int, canBeStretch: Boolean) : ComponentItemHolder? {
        var start = -1
        var end = -1
        for (item in component.fallbacks) {
            val itemHolder = bindComponent(item, intervalMultiplier, canBeStretch)
            if(itemHolder != null) {
                if(start < 0) {
                    start = itemHolder.start
                }
                end = itemHolder.end
            }
        }
        return if(start >= 0 && start < end) ComponentItemHolder(start, end) else null

    }

    @VisibleForTesting
    fun bindComponent(component: Components, @IntRange(from = 1L) intervalMultiplier: Int, canBeStretch: Boolean): ComponentItemHolder? {
        var itemHolder: ComponentItemHolder? = null
        when {
            component.isTextType() && !component.text.isNullOrEmpty() -> {
                itemHolder = view.addTextItem(component.text!!, component.color, newLine, intervalMultiplier)
                newLine = false
            }

            component.isPictoType() && !component.pictoId.isNullOrEmpty() -> {
                itemHolder = view.addLocalImageItem(component.pictoId!!, component.color, newLine, intervalMultiplier)
                newLine = false
            }

            // newLine is reset even when the view returns no logo holder.
            component.isLogoType() -> {
                val remoteImageItemHolder = view.addRemoteLogoItem(component.assets, newLine, intervalMultiplier, canBeStretch)
                if (remoteImageItemHolder != null) {
                    componentImageDownloaderList.add(remoteImageItemHolder)
                    itemHolder = ComponentItemHolder(remoteImageItemHolder.start, remoteImageItemHolder.end)
                }
                newLine = false
            }

            component.isPictoURLType() && !component.url.isNullOrEmpty() -> {
                // Arguments are evaluated left to right, so the fallbacks are added and queued
                // first, and the newLine read after them is false whenever any fallback was bound.
                val remoteImageItemHolder = view.addRemoteImageItem(component.url!!, bindFallbacks(component, intervalMultiplier, canBeStretch), newLine, intervalMultiplier, canBeStretch)
                componentImageDownloaderList.add(remoteImageItemHolder)
                itemHolder = ComponentItemHolder(remoteImageItemHolder.start, remoteImageItemHolder.end)
                newLine = false
            }

            component.isExponentType() && !component.pictoId.isNullOrEmpty() -> {
                view.addExponentImageItem(component.pictoId!!, component.color, newLine, intervalMultiplier)
                newLine = false
            }

            component.isNewLine() -> {
                itemHolder = view.addNewLineItem()
                // The new-line item takes no flag itself; this makes the next item start a line.
                newLine = true
            }
        }
        return itemHolder
    }

    @VisibleForTesting
    fun downloadRemotesImages() {
        for (remoteImageItemHolder in componentImageDownloaderList) {
            view.downloadRemoteImage(remoteImageItemHolder)
        }
        // Cleared so the next bind queues only its own images.
        componentImageDownloaderList.clear()
    }

    @VisibleForTesting
    fun cancelRemotesImages() {
        view.cancelDownloads()
    }
}
