/*
 * Feeds the favorites list with a fixed home row at position 0 and a work row at position 1. The
 * other favorites follow, in reverse of their input order. updateFavorites keeps the full list for
 * the home and work lookups and copies the others into a separate list. Swipe dismissal and
 * removal change only that separate list. getModifiedFavorites joins the two lists back into one.
 */
package com.calvevel.app.pages.favorites

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.calvevel.account.model.Favorite
import com.calvevel.account.utils.extension.home
import com.calvevel.account.utils.extension.others
import com.calvevel.account.utils.extension.work
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.useraccount.data.CalvevelFavoriteType

internal class MyFavoritesAdapter(
        context: Context,
        private val listener: Listener
) : CalvevelBaseRecyclerViewAdapter<FavoriteViewHolder>(), ItemTouchHelperAdapter {

    interface Listener {
        fun onEditFavoriteRequested(favorite: Favorite?, type: CalvevelFavoriteType)
        fun onOtherFavoriteSelected(favorite: Favorite)
        fun onHomeOrWorkFavoriteSelected(favorite: Favorite?, type: CalvevelFavoriteType)
        fun onRemoveOtherFavoriteRequested(favorite: Favorite, position: Int)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the full list last given to updateFavorites; the home and work rows are picked from it
     * when they are bound.
     */
    private val homeWorkFavorites: MutableList<Favorite> = ArrayList()
    private val otherFavorites: MutableList<Favorite> = ArrayList()

    /**
     * Drops the others from the full list, keeping home and work, then appends the remaining
     * others re-reversed to input order. For example, input [home, A, B] with B removed gives
     * [home, A].
     */
    fun getModifiedFavorites(): List<Favorite> = (homeWorkFavorites - homeWorkFavorites.others) + otherFavorites.asReversed()

    companion object {
        const val HOME_POSITION = 0
        const val WORK_POSITION = 1
        const val HOME_WORK_ITEMS_COUNT = 2
    }

    /**
     * There are always at least two rows, even when no home or work exists; those rows bind null.
     */
    override fun getItemCount(): Int = otherFavorites.size + HOME_WORK_ITEMS_COUNT

    /**
     * Does nothing, so rows keep their order.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {}

    override fun onItemDismiss(position: Int) {
        // Only rows at position 2 or above that map into otherFavorites are handed to the
        // listener; with 2 others, position 3 maps to index 1. The adapter does not remove the row
        // itself here. Any other swiped row is redrawn in place.
        if (otherFavorites.size > position - HOME_WORK_ITEMS_COUNT && position >= HOME_WORK_ITEMS_COUNT) {
            val favorite = otherFavorites[position - HOME_WORK_ITEMS_COUNT]
            listener.onRemoveOtherFavoriteRequested(favorite, position)
        } else {
            notifyItemChanged(position)
        }
    }

    fun removeOtherFavorite(other: Favorite) {
        // The index is taken before removal so notifyItemRemoved gets the adapter position; remove
        // drops the first equal element.
        val indexOf: Int = otherFavorites.indexOf(other)
        if (indexOf >= 0) {
            otherFavorites.remove(other)
            notifyItemRemoved(indexOf + HOME_WORK_ITEMS_COUNT) // We add home and work
        }
    }

    override fun getItemAt(position: Int): Favorite? {
        return when (position) {
            HOME_POSITION -> homeWorkFavorites.home
            WORK_POSITION -> homeWorkFavorites.work
            in HOME_WORK_ITEMS_COUNT until otherFavorites.size + HOME_WORK_ITEMS_COUNT -> otherFavorites[position - HOME_WORK_ITEMS_COUNT]
            else -> null
        }
    }

    fun updateFavoriteAtPosition(position: Int) {
        // Position 0, the home row, is never refreshed through this method.
        if (position > 0) {
            notifyItemChanged(position)
        }

    }

    fun updateFavorites(favorites: List<Favorite>) {
        this.homeWorkFavorites.clearAndAddAll(favorites)
        // The reversed view is copied into the adapter's own list, so later changes to favorites
        // do not reach it.
        this.otherFavorites.clearAndAddAll(favorites.others.asReversed())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        when (position) {
            HOME_POSITION -> holder.bindHome(this.homeWorkFavorites.home)
            WORK_POSITION -> holder.bindWork(this.homeWorkFavorites.work)
            in HOME_WORK_ITEMS_COUNT until otherFavorites.size + HOME_WORK_ITEMS_COUNT -> holder.bindOther(otherFavorites[position - HOME_WORK_ITEMS_COUNT], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder = FavoriteViewHolder(inflater, parent, listener)
}

/**
 * Clears first, then adds, so the receiver ends up holding the elements of replace in its
 * iteration order.
 */
fun <T> MutableCollection<T>.clearAndAddAll(replace: Collection<T>) {
    this.clear()
    this.addAll(replace)
}
