/*
 * Inflates the green footer layout as a RecyclerView row and hands all behavior to a
 * FooterContainer built once from the separator, debug-menu and listener options. bind() and
 * notifyIsDisplayed() both report the row as shown, but only notifyIsDisplayed() passes a delay,
 * which defaults to 0 here.
 */
package com.calvevel.app.pages.multipath.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.FooterContainer

class FooterViewHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    displaySeparator: Boolean = true,
    displayDebugMenu: Boolean = false,
    listener: FooterContainer.Listener?
) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.green_footer, parent, false)) {

    val container = FooterContainer(itemView, displaySeparator, displayDebugMenu, listener)

    fun bind() {
        container.notifyIsDisplayed()
    }

    fun isAnimatedShare(): Boolean {
        return container.isShareAnimated()
    }

    fun isOnScreen() = container.isOnScreen()

    fun notifyIsDisplayed(delay: Long = 0) = container.notifyIsDisplayed(delay)
}
