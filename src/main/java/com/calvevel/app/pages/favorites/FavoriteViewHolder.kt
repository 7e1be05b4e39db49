/*
 * Renders one row of the favorites list by inflating useraccount_item and handing the display work
 * to UserAccountItemViewDelegate. Each bind method fills the row for one kind of favorite and
 * replaces both click handlers. A tap on the row reports a selection, and a tap on the update
 * control reports an edit or removal request to the adapter's listener. The listener is nullable,
 * so clicks do nothing when none was given.
 */
package com.calvevel.app.pages.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.ui.UserAccountItemViewDelegate
import com.calvevel.app.util.CalvevelClickListener

internal class FavoriteViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup, val listener: MyFavoritesAdapter.Listener?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.useraccount_item, parent, false)) {

    private val viewDelegate = UserAccountItemViewDelegate(itemView)

    /**
     * The position is captured at bind time and passed unchanged with the removal request.
     */
    fun bindOther(favorite: Favorite, position: Int) {
        viewDelegate.initOtherFavorite(favorite)
        viewDelegate.setOnItemClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onOtherFavoriteSelected(favorite)
            }
        })
        viewDelegate.setOnUpdateClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onRemoveOtherFavoriteRequested(favorite, position)
            }
        })
    }


    /**
     * The favorite is null when no home is set. Only its address is shown, and the null itself is
     * passed on to the listener.
     */
    fun bindHome(favorite: Favorite?) {
        viewDelegate.initHomeFavorite(favorite?.address)
        viewDelegate.setOnItemClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onHomeOrWorkFavoriteSelected(favorite, CalvevelFavoriteType.HOME)
            }
        })
        viewDelegate.setOnUpdateClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onEditFavoriteRequested(favorite, CalvevelFavoriteType.HOME)
            }
        })
    }

    /**
     * Works like bindHome but tags callbacks with the WORK type.
     */
    fun bindWork(favorite: Favorite?) {
        viewDelegate.initWorkFavorite(favorite?.address)
        viewDelegate.setOnItemClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onHomeOrWorkFavoriteSelected(favorite, CalvevelFavoriteType.WORK)
            }
        })
        viewDelegate.setOnUpdateClickListener(object : CalvevelClickListener() {
            override fun performClick(v: View) {
                listener?.onEditFavoriteRequested(favorite, CalvevelFavoriteType.WORK)
            }
        })
    }
}
