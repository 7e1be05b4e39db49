/*
 * Combines the listeners of the bubble, header and VDE holders with attach and detach events whose
 * item may be null.
 */
package com.calvevel.app.pages.bubblemenu.content

import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem

interface BubbleMenuContentAdapterListener : BubbleMenuViewLayout.Listener, BubbleMenuHeaderLayout.Listener, BubbleMenuVdeViewHolder.Listener {
    fun onBubbleMenuItemAttached(item: CategoriesMenuItem?)
    fun onBubbleMenuItemDetached(item: CategoriesMenuItem?)
}
