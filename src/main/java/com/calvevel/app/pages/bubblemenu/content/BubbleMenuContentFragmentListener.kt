/*
 * Lists the callbacks the bubble menu content page sends to its host. They cover VDE close and
 * click, item selection, header filter, microphone, clear and external search actions, usage
 * stats, scroll, touch and ready events, and item attach and detach.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.Context

import com.calvevel.app.common.CalvevelBasePageFragmentListener
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.webservices.resource.model.dao.CalvevelVde

interface BubbleMenuContentFragmentListener : CalvevelBasePageFragmentListener {
    fun onVDEClose()
    fun onCategoryMenuVDEClicked(calvevelVde: CalvevelVde)
    // User interactions
    fun onBubbleMenuItemSelected(context: Context, item: CategoriesMenuItem)
    // Header events
    fun onHeaderFilterClicked(vde: CalvevelVde?)
    fun onHeaderMicrophoneClicked(vde: CalvevelVde?)
    fun clearFilter()
    fun onExternalSearchClick()

    fun sendUsageStats()
    fun onBubbleMenuScrolled(firstIsOnTop: Boolean)
    fun onBubbleMenuTouchedByUser()
    fun onBubbleMenuFragmentReady()
    /**
     * Unlike the adapter listener's versions, these take a non-null item.
     */
    fun onBubbleMenuItemAttached(item: CategoriesMenuItem)
    fun onBubbleMenuItemDetached(item: CategoriesMenuItem)
}
