/*
 * Wraps a BubbleMenuWithHeaderManager in a RecyclerView holder for the search-around header. The
 * manager reports clicks to this holder, which passes them to the optional Listener. A visible
 * flag makes bind act only when the requested visibility changes, and release resets that flag.
 */
package com.calvevel.app.pages.card.block

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuWithHeaderManager
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BlockSearchPoiViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, searchPoiListener: Listener?) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.bubble_menu_with_header, parent, false)), BubbleMenuWithHeaderManager.Listener {
    interface Listener {
        fun onVdeClick(calvevelVde: CalvevelVde)
        fun searchPoiAroundClicked(withMicrophone: Boolean)
        fun searchCategoryAround(categoriesMenuItem: CategoriesMenuItem)
    }

    private val listener = searchPoiListener
    /**
     * Passing this as the manager's listener is how clicks reach the override methods below.
     */
    private val bubbleMenu: BubbleMenuWithHeaderManager = BubbleMenuWithHeaderManager(itemView, this)

    // tracked so we don't hide and show the bubble menu each time there are binds coming in...
    private var visible = false

    /**
     * Because of the early return, title and drawable changes are ignored while the visibility
     * stays the same. bind(true, A) followed by bind(true, B) keeps title A.
     */
    fun bind(shouldShow: Boolean, @StringRes titleRes: Int = R.string.around_address_label, @DrawableRes drawableRes: Int = R.drawable.home_tab_around_me) {
        if (visible == shouldShow) {
            return
        }
        visible = shouldShow
        bubbleMenu.updateTitle(titleRes, drawableRes)
        if (shouldShow) {
            // The favorite list is filled before showing, and only when the menu goes from hidden
            // to visible.
            bubbleMenu.fillFavoriteList()
            bubbleMenu.show()
        } else {
            bubbleMenu.hide()
        }
    }

    fun onOrientationChanged() {
        bubbleMenu.onOrientationChanged()
    }

    /**
     * With a null listener, clicks are dropped silently.
     */
    override fun onSearchCategoryAroundClick(categoriesMenuItem: CategoriesMenuItem) {
        listener?.searchCategoryAround(categoriesMenuItem)
    }

    override fun onSearchPoiAroundClick(withMicrophone: Boolean) {
        listener?.searchPoiAroundClicked(withMicrophone)
    }

    override fun onVdeClick(calvevelVde: CalvevelVde) {
        listener?.onVdeClick(calvevelVde)
    }

    /**
     * Resetting visible lets the next bind(true) fill and show the menu again.
     */
    fun release() {
        visible = false
        bubbleMenu.release()
    }

}
