/*
 * Drives a title, a header and a horizontal favorites RecyclerView inside a given item view.
 * Construction opens a CategoriesMenuDataBase and builds a BubbleMenuContentAdapter with this
 * manager as its listener. The manager then disables the header and binds it to itself. Callers
 * attach the list with fillFavoriteList, swap the layout manager with onOrientationChanged, and
 * call release last, which closes the database. Favorite toggles and item uses are written to the
 * database, and searches and VDE clicks are passed on to the optional Listener.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuDataBase
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde

class BubbleMenuWithHeaderManager(
    private val itemView: View,
    val listener: Listener?
) : BubbleMenuContentAdapterListener {

    companion object {
        // Number of item by page
        private const val PORTRAIT_ITEM_COUNT = 4.5F
        private const val LANDSCAPE_ITEM_COUNT = 5.5F
    }

    private val titleView: View = itemView.findViewById(R.id.around_address_title)
    private var favoritesList: RecyclerView = itemView.findViewById(R.id.favorites_list)
    private var headerTitle: TextView = itemView.findViewById(R.id.around_header_title)
    private var headerImage: AutoMappedImageView = itemView.findViewById(R.id.around_header_image)
    private val headerLayout: BubbleMenuHeaderLayout = itemView.findViewById(R.id.favorites_header)
    /**
     * Opened in init and closed in release; the click handlers check isOpen, so they write nothing
     * after release.
     */
    private val dataBase = CategoriesMenuDataBase(itemView.context)
    private val adapter: BubbleMenuContentAdapter

    init {
        dataBase.open()
        val layoutInflater = LayoutInflater.from(itemView.context)
        // Passing this routes item, header and VDE callbacks from the adapter to the overrides
        // below.
        adapter = BubbleMenuContentAdapter(layoutInflater, dataBase, false, false, null, true, this)

        headerLayout.disable()
        headerLayout.bind(this)
    }

    private fun computeItemsPerPage(): Float {
        // Read at call time from the list's resources, so the value reflects the current
        // orientation.
        return if (favoritesList.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PORTRAIT_ITEM_COUNT
        } else {
            LANDSCAPE_ITEM_COUNT
        }
    }

    fun fillFavoriteList() {
        val context = itemView.context
        val itemsPerPage = computeItemsPerPage()
        // The items-per-page value is fixed for the lifetime of a layout manager, which is why
        // onOrientationChanged builds a new one.
        val layoutManager = FixedItemCountByPageLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, itemsPerPage)
        favoritesList.setHasFixedSize(true)
        favoritesList.layoutManager = layoutManager
        favoritesList.adapter = adapter
    }

    fun hide() {
        titleView.visibility = View.GONE
        favoritesList.visibility = View.GONE
    }

    fun manageDayMode(isNightMode: Boolean) {
        itemView.setBackgroundResource(if (isNightMode) R.color.gps_marine_blue else R.color.cui_white)
        adapter.manageDayMode(isNightMode)
    }

    override fun onBubbleMenuFavoriteClicked(item: CategoriesMenuItem) {
        // When the database is closed, the whole toggle is skipped: no stat, no toast and no
        // filter refresh.
        if (dataBase.isOpen) {
            // The click stat is sent only when an item is marked, not when it is unmarked.
            if (!item.isMarkedAsFavorite) {
                StatsBuilder()
                    .setCategoriesMenuItemFavorite(item)
                    .sendClickStat(R.id.click_categories_menu_item_favorites)
                dataBase.markCategoriesMenuAsFavorite(item)
                BubbleMenuHelper.showToastMarkedFavorite(itemView.context, item)
            } else {
                dataBase.unMarkFavoriteCategoriesMenu(item)
                BubbleMenuHelper.showToastUnmarkedFavorite(itemView.context, item)
            }
            // Reapplying the favorite filter from the database makes the list show the toggled
            // state.
            adapter.applyOnlyFavoriteFilter(dataBase)
        }
    }

    override fun onBubbleMenuItemSelected(item: CategoriesMenuItem) {
        // Use is recorded only with an open database, but the listener is told about the selection
        // in either case.
        if (dataBase.isOpen) {
            dataBase.updateCategoriesMenuItemUse(item)
        }
        listener?.onSearchCategoryAroundClick(item)
    }

    override fun onHeaderFilterClicked() {
        listener?.onSearchPoiAroundClick(false)
    }

    override fun onHeaderMicrophoneClicked() {
        listener?.onSearchPoiAroundClick(true)
    }

    override fun onBubbleMenuItemAttached(item: CategoriesMenuItem?) {
    }

    override fun onBubbleMenuItemDetached(item: CategoriesMenuItem?) {
    }

    fun onOrientationChanged() {
        val context = itemView.context
        val itemsPerPage = computeItemsPerPage()
        val layoutManager = FixedItemCountByPageLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false, itemsPerPage)
        // A new manager with the new per-page count replaces the old one; requestLayout makes the
        // list remeasure its items at the new size.
        favoritesList.layoutManager = layoutManager
        favoritesList.requestLayout()
    }

    override fun onVDEClose() {
        // Stores the closed state in preferences; onVDEEmptyOrFailed below only removes the VDE
        // from the adapter.
        PreferencesHelper.getInstance(favoritesList.context).setVdeHomeDisplay(false)
        adapter.removeVde()
    }

    override fun onVDEEmptyOrFailed() {
        adapter.removeVde()
    }

    override fun onVdeClicked(calvevelVde: CalvevelVde) {
        listener?.onVdeClick(calvevelVde)
    }

    fun release() {
        // The adapter is released before the database closes; after this, database-backed handlers
        // do nothing.
        adapter.release()
        dataBase.close()
    }

    /**
     * hide also hides both views; show hides the title only when showTitle is false.
     */
    fun show(showTitle: Boolean = true) {
        titleView.visibility = if (showTitle) View.VISIBLE else View.GONE
        favoritesList.visibility = View.VISIBLE
    }

    fun updateFilterText(text: String) {
        headerLayout.setFilterText(text)
    }

    fun updateTitle(@StringRes title: Int, @DrawableRes image: Int) {
        headerTitle.setText(title)
        headerImage.setImageResource(image)
    }

    interface Listener {
        fun onSearchCategoryAroundClick(categoriesMenuItem: CategoriesMenuItem)
        fun onSearchPoiAroundClick(withMicrophone: Boolean)
        fun onVdeClick(calvevelVde: CalvevelVde)
    }
}
