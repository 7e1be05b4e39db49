/*
 * Callbacks for moving or swiping away rows, given as adapter positions.
 */
package com.calvevel.app.pages.favorites

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
}
