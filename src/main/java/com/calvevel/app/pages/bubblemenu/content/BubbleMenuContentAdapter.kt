/*
 * Shows bubble rows read from a database cursor in a RecyclerView, with an optional header row and
 * an optional VDE row ahead of them. Every position is turned into a cursor row by subtracting
 * those leading rows, and the same layout decides the view type, the stable id and the holder.
 * Filter and favorites calls swap the cursor and refresh the whole list. updateVde and removeVde
 * insert, change or remove only the VDE row. Attach, detach and recycle events of bubble holders
 * go to the listener, and attached items are tracked so that a rebind announces them again.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.database.Cursor
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.IntDef
import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuDataBase
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.webservices.resource.model.dao.CalvevelVde

/**
 * onlyFavorites decides which cursor init loads, and withVDE is the first value of calvevelVde.
 */
class BubbleMenuContentAdapter(
    private val inflater: LayoutInflater,
    categoriesMenuDataBase: CategoriesMenuDataBase,
    @property:VisibleForTesting val withInnerHeader: Boolean,
    @property:VisibleForTesting var withInnerVde: Boolean,
    val withVDE: CalvevelVde?,
    onlyFavorites: Boolean = false,
    private val listener: BubbleMenuContentAdapterListener
) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    @IntDef(HEADER, VDE, BUBBLE)
    annotation class Type

    private var cursor: Cursor? = null
    @VisibleForTesting
    var hasVde: Boolean = false
    var calvevelVde: CalvevelVde? = withVDE
    /**
     * Holds the VDE last handed to the VDE holder; updateVde compares calvevelVde with it to
     * decide whether that row needs rebinding.
     */
    private var boundVde: CalvevelVde? = null
    private var nightMode: Boolean = false
    // Items currently attached to the window
    private val attachedItems = ArrayList<CategoriesMenuItem>()

    init {
        // getItemId gives the header id 0, the VDE id 1 and each bubble an id taken from its
        // item's hashCode.
        setHasStableIds(true)
        if (onlyFavorites) {
            applyOnlyFavoriteFilter(categoriesMenuDataBase)
        } else {
            loadCursor(categoriesMenuDataBase)
        }
    }

    private fun loadCursor(base: CategoriesMenuDataBase, filter: String? = null) {
        // The previous cursor is closed before it is replaced, so only one cursor is open at a
        // time.
        cursor?.close()
        // Passes the filter and MAX_RESULTS (100) to the database.
        cursor = base.getCategoriesMenuCursor(filter, MAX_RESULTS)
    }

    fun applyFilter(categoriesMenuDataBase: CategoriesMenuDataBase, filter: String?) {
        loadCursor(categoriesMenuDataBase, filter)
        notifyDataSetChanged()
    }

    fun applyOnlyFavoriteFilter(categoriesMenuDataBase: CategoriesMenuDataBase) {
        cursor?.close()
        cursor = categoriesMenuDataBase.onlyFavoriteCategoriesMenuCursor
        notifyDataSetChanged()
    }

    val bubbleCount: Int
        get() = cursor?.takeIf { !it.isClosed }?.count ?: 0

    /**
     * For example, with a header, a VDE row and 10 bubbles the count is 12.
     */
    override fun getItemCount(): Int = bubbleCount + (if (withInnerHeader) 1 else 0) + (if (hasVde) 1 else 0)

    override fun getItemId(position: Int): Long = when (getItemViewType(position)) {
        HEADER -> 0
        VDE -> 1
        // A bubble's id depends on CategoriesMenuItem's hashCode for the row at that position.
        BUBBLE -> getItemAt(position).hashCode().toLong()
        else -> 0
    }

    override fun getItemViewType(position: Int): Int = when {
        withInnerHeader && position == 0 -> HEADER
        // The VDE row sits at 1 when a header is present and at 0 otherwise, the same index
        // removeVde and updateVde notify.
        hasVde && position == (if (withInnerHeader) 1 else 0) -> VDE
        else -> BUBBLE
    }

    fun hasVdeValid(): Boolean = calvevelVde?.isValid() ?: false

    fun manageDayMode(isNightMode: Boolean) {
        nightMode = isNightMode
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BubbleMenuViewHolder -> {
                val itemAt = getItemAt(position)
                holder.bind(itemAt, nightMode, listener)
                // When an item that is already on screen is bound again, for example after
                // notifyDataSetChanged, the listener is told about it again.
                if (attachedItems.contains(itemAt)) {
                    listener.onBubbleMenuItemAttached(itemAt)
                }
            }
            is BubbleMenuHeaderViewHolder -> {
                holder.bind(listener)
            }
            is BubbleMenuVdeViewHolder -> {
                // Records which VDE was bound so that updateVde can detect a change later.
                boundVde = calvevelVde
                holder.bind(boundVde, listener)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, @Type itemType: Int): RecyclerView.ViewHolder {
        return when (itemType) {
            HEADER -> BubbleMenuHeaderViewHolder(inflater, viewGroup)
            VDE -> BubbleMenuVdeViewHolder(inflater, viewGroup)
            BUBBLE -> BubbleMenuViewHolder(inflater, viewGroup)
            else -> throw IllegalArgumentException("unknown view type")
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is BubbleMenuViewHolder) {
            val item = holder.getItem()
            // A null item is not tracked, but the listener is still called with whatever getItem
            // returns.
            item?.let { attachedItems.add(item) }
            listener.onBubbleMenuItemAttached(holder.getItem())
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is BubbleMenuViewHolder) {
            val item = holder.getItem()
            item?.let { attachedItems.remove(it) }
            listener.onBubbleMenuItemDetached(holder.getItem())
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is BubbleMenuViewHolder) {
            // Recycled bubble holders are also reported as detached.
            listener.onBubbleMenuItemDetached(holder.getItem())
        }
        super.onViewRecycled(holder)
    }

    /**
     * Closes the cursor, so bubbleCount drops to 0 before the refresh.
     */
    fun release() {
        cursor?.close()
        notifyDataSetChanged()
    }

    fun removeVde() {
        if (hasVde) {
            hasVde = false
            notifyItemRemoved(if (withInnerHeader) 1 else 0)
        }
    }

    /**
     * Returns true only when the VDE row is newly inserted. When the row exists and the VDE is
     * still valid, the row is rebound if the VDE differs from boundVde. When the row exists and
     * the VDE is no longer valid, the row is removed. When there is no row, it is inserted only if
     * withInnerVde is set and the VDE is valid.
     */
    fun updateVde(): Boolean {
        if (hasVde) {
            if (hasVdeValid()) {
                // The != operator uses equals, so an equal but different instance does not trigger
                // a rebind.
                if (calvevelVde != boundVde) {
                    notifyItemChanged(if (withInnerHeader) 1 else 0)
                }
            } else {
                removeVde()
            }
        } else if (withInnerVde && hasVdeValid()) {
            hasVde = true
            notifyItemInserted(if (withInnerHeader) 1 else 0)
            return true
        }
        return false
    }

    // The cursor position skips the header and VDE rows
    override fun getItemAt(@IntRange(from = 0) position: Int): CategoriesMenuItem {
        try {
            // For example, with a header and a VDE row, position 2 maps to cursor row 0. On any
            // failure the cursor is closed and the error rethrown, which leaves bubbleCount at 0.
            cursor!!.moveToPosition(position - (if (withInnerHeader) 1 else 0) - (if (hasVde) 1 else 0))
        } catch (e: Throwable) {
            cursor?.close()
            throw e
        }
        // The item is built from whatever row the cursor now points at.
        return CategoriesMenuItem(cursor)
    }

    companion object {
        const val MAX_RESULTS = 100
        const val HEADER = 0
        const val VDE = 1
        const val BUBBLE = 2
    }
}
