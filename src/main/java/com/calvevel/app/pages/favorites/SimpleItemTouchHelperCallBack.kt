/*
 * ItemTouchHelper callback for a list: it reports the swipe and drag switches given at
 * construction, blocks every gesture on the leading fixed rows, and turns moves and swipes into
 * adapter calls by adapter position.
 */
package com.calvevel.app.pages.favorites

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Hands the swipes (and, when enabled, long-press drags) of a list's rows to its adapter; the first
 * fixedItemsCount rows can be neither swiped nor moved.
 */
class SimpleItemTouchHelperCallBack(
    private val adapter: ItemTouchHelperAdapter,
    private val itemViewSwipeEnabled: Boolean,
    private val longPressDragEnabled: Boolean,
    private val fixedItemsCount: Int
) : ItemTouchHelper.Callback() {

    override fun isItemViewSwipeEnabled(): Boolean = itemViewSwipeEnabled

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    /**
     * Flags 0 disable both drag and swipe; e.g. with fixedItemsCount 2, rows 0 and 1 stay put,
     * while row 2 can be dragged up or down and swiped toward start or end.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.bindingAdapterPosition < fixedItemsCount) 0
        else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing a target in the fixed area keeps dragged rows below it; true tells
        // ItemTouchHelper the adapter has moved the row.
        if (target.bindingAdapterPosition < fixedItemsCount) return false
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is read when the swipe ends, after any earlier moves.
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }
}
