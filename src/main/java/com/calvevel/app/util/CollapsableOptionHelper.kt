/*
 * Turns a title view into a toggle that flips an icon horizontally and asks a callback to show or
 * hide a container. `expandOption` sets the flag to true, `collapseOption` sets it to false, and
 * each passes that same value to `onVisibilityChangeRequested`. The initial state is applied
 * without animation, and clicks animate. `release` must be called to drop the click listener.
 */
package com.calvevel.app.util

import android.view.View

class CollapsableOptionHelper(
    private val optionTitleContainer: View,
    private val collapsableContainer: View? = null,
    private val collapseIcon: View,
    collapsed: Boolean,
    val callback: CollapsableCallback?
) {

    private val expandedScale = 1f
    private val collapsedScale = -1f

    private var collapsed: Boolean = false

    init {
        // The listener keeps a reference to this helper until `release` clears it.
        optionTitleContainer.setOnClickListener { toggleCollapsed() }

        if (collapsed) expandOption(false) else collapseOption(false)
    }

    fun release() {
        optionTitleContainer.setOnClickListener(null)
    }

    fun toggleCollapsed() {
        // A true flag leads to `collapseOption`, and a false flag leads to `expandOption`.
        if (collapsed) collapseOption(true) else expandOption(true)
    }

    private fun collapseOption(animate: Boolean) {
        collapsed = false
        updateIconScale(animate)
        callback?.onVisibilityChangeRequested(collapsableContainer, false)
    }

    private fun expandOption(animate: Boolean) {
        collapsed = true
        updateIconScale(animate)
        callback?.onVisibilityChangeRequested(collapsableContainer, true)
    }

    private fun updateIconScale(animate: Boolean) {
        // A scale of -1 mirrors the icon horizontally, and 1 restores it.
        val targetScale = if (collapsed) collapsedScale else expandedScale

        if (animate) {
            collapseIcon.animate().scaleX(targetScale).start()
        } else {
            collapseIcon.scaleX = targetScale
        }
    }

    interface CollapsableCallback {
        fun onVisibilityChangeRequested(collapsableView: View?, collapsed: Boolean)
    }
}
