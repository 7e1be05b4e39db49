/*
 * Sizes a full-screen header view so that it covers the status bar area plus the header bar. Both
 * entry points set the header height to headerHeight plus statusBarHeight and give its
 * status_bar_container child the status bar height, which is 0 when there is no status bar. They
 * then invalidate the header.
 */
package com.calvevel.app.util

import android.view.View
import com.calvevel.app.R
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil

class HeaderUtil {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun initFullScreenHeaderWithStatusBar(
            header: View,
            headerHeight: Int = header.resources.getDimensionPixelSize(R.dimen.fragment_header_bar_size),
            statusBarHeight: Int = ScreenSizeUtil.getStatusBarHeight(header.resources)
        ) {
            setHeaderAndStatusBarHeight(header, headerHeight, statusBarHeight)
            header.invalidate()
        }

        @JvmStatic
        @JvmOverloads
        fun initFullScreenHeaderWithoutStatusBar(
            header: View,
            headerHeight: Int = header.resources.getDimensionPixelSize(R.dimen.fragment_header_bar_size)
        ) {
            setHeaderAndStatusBarHeight(header, headerHeight, 0)
            header.invalidate()
        }

        private fun setHeaderAndStatusBarHeight(
            view: View,
            headerHeight: Int,
            statusBarHeight: Int
        ) {
            // Requires the header to already have layoutParams and a status_bar_container child.
            // The header's params are changed in place.
            view.layoutParams.height = headerHeight + statusBarHeight
            val statusBarContainer =
                view.findViewById<View>(R.id.status_bar_container)
            statusBarContainer.layoutParams.apply {
                this.height = statusBarHeight
                // Assigning the params back through View.setLayoutParams makes the container
                // request a layout with its new height.
                statusBarContainer.layoutParams = this
            }
        }
    }
}
