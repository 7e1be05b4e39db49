package com.calvevel.app.pages.bubblemenu.header

import com.calvevel.app.common.CalvevelBasePageFragmentListener

/**
 * Callback that handles [BubbleMenuHeaderFragment] actions.
 */
interface BubbleMenuHeaderFragmentListener : CalvevelBasePageFragmentListener {
    /**
     * Called when the filter along with the search when confirmed.
     *
     * @param query keyboard query
     */
    fun search(query: String)

    /**
     * Called when the filter text changes.
     *
     * @param filter new filter text, non-null but might be empty
     */
    fun onFilterChanged(filter: String)

    /**
     * Called when back is pressed.
     */
    fun performBack()

    /**
     * Called when the [BubbleMenuHeaderFragment] is fully displayed
     */
    fun onBubbleHeaderReady()
}
