package com.calvevel.app.common.search

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.common.search.holder.FavoriteFooterClickListener
import com.calvevel.app.common.search.holder.FavoriteFooterViewHolder
import com.calvevel.app.common.search.holder.SuggestionViewHolder
import com.calvevel.app.common.search.holder.TitleViewHolder
import com.calvevel.app.common.search.wrapper.BaseSuggestionWrapper
import com.calvevel.app.common.search.wrapper.SuggestionFavoriteFooterWrapper
import com.calvevel.app.common.search.wrapper.SuggestionTitleWrapper
import com.calvevel.app.common.search.wrapper.SuggestionWrapper
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.webservices.resource.json.Suggestion
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Builds one flat list in a fixed order: my location, favorites with an optional footer, contacts,
 * history, then search results.
 */
class SearchEngineAdapter (
        /**
         * Show the itinerary button on suggestion.
         */
        private val showItineraryButton: Boolean,
        /**
         * True to display title before each category of suggestion.
         */
        areTitleInSuggestEnabled: Boolean) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>(),
        FavoriteFooterClickListener {

    companion object {
        const val TYPE_HISTORY = 0

        const val TYPE_SEARCH = 1

        const val TYPE_FAVORITES = 2

        const val TYPE_CONTACT = 3

        private const val FAVORITES_LIMIT = 5

        private const val FAVORITE_STATE_NONE = 0
        private const val FAVORITE_STATE_COLLAPSED = 1
        private const val FAVORITE_STATE_EXPANDED = 2
    }

    /**
     * NONE hides the footer, COLLAPSED shows at most FAVORITES_LIMIT favorites with a "more"
     * footer, and EXPANDED shows all with a "less" footer.
     */
    @IntDef(FAVORITE_STATE_NONE, FAVORITE_STATE_COLLAPSED, FAVORITE_STATE_EXPANDED)
    annotation class FavoriteState

    interface ClickListener {

        fun onSuggestionClick(
                suggestion: Suggestion, position: Int)

        fun onItineraryClick(suggestion: Suggestion)

        fun onCategoriesMenuSuggestionClick(item: CategoriesMenuItem)
    }

    /**
     * True to display title before each category of suggestion.
     */
    private var withTitle: Boolean = areTitleInSuggestEnabled

    /**
     * Current favorite state.
     * FAVORITE_STATE_EXPANDED : all the favorite are displayed.
     * FAVORITE_STATE_COLLAPSED : only the first N favorite are displayed.
     * FAVORITE_STATE_NONE : do not display a favorite footer.
     */
    @FavoriteState
    private var favoriteState: Int = 0

    private var myLocationItem: SuggestionWrapper? = null

    /**
     * Listener for any click in the list
     */
    private var clickListener: ClickListener? = null

    /**
     * Current main list of items to displayed in the recyclerview.
     */
    private val items = ArrayList<BaseSuggestionWrapper>()
    /**
     * Lists of suggestions by type: favorites, contacts, history and search.
     */
    private val suggestionsMap = SparseArray<MutableList<Suggestion>>()
    /**
     * List of all wrapper to bind correctly sections.
     */
    private val wrapperSet = LinkedHashSet<BaseSuggestionWrapper>()

    /**
     * List of all favorite provide by favorite section.
     * Every time I change favorite state, I take information here.
     */
    private val favorites = ArrayList<Suggestion>()

    init {
        suggestionsMap.put(TYPE_FAVORITES, ArrayList<Suggestion>())
        suggestionsMap.put(TYPE_CONTACT, ArrayList<Suggestion>())
        suggestionsMap.put(TYPE_HISTORY, ArrayList<Suggestion>())
        suggestionsMap.put(TYPE_SEARCH, ArrayList<Suggestion>())

        suggestionsMap.put(TYPE_FAVORITES, ArrayList<Suggestion>())
    }

    /**
     * Clear the target suggestion list and rebuild the main list of items
     *
     * @param toReplace the target list to clear
     * @param suggestions the new list to rebuild oldList.
     */
    private fun replaceSuggestions(toReplace: MutableList<Suggestion>,
                                   suggestions: List<Suggestion>?) {
        // A null list only empties the target, without rebuilding items.
        toReplace.clear()
        if (suggestions == null) {
            return
        }

        toReplace.addAll(suggestions)
        rebuildItems()
    }

    private fun rebuildItems() {
        items.clear()
        wrapperSet.clear()

        if (myLocationItem != null) {
            wrapperSet.add(myLocationItem!!)
        }

        // rebuild favorite list
        val favoriteList = suggestionsMap.get(TYPE_FAVORITES)
        addSection(R.string.search_engine_title_favorites, favoriteList)
        if (favoriteState != FAVORITE_STATE_NONE) {
            addFavoriteFooter(favoriteState == FAVORITE_STATE_COLLAPSED)
        }

        // rebuild contact list
        addSection(R.string.search_engine_title_contacts, suggestionsMap.get(TYPE_CONTACT))

        // rebuild history list
        // do not insert any item from history if it is already in favorites
        val filteredList = suggestionsMap.get(TYPE_HISTORY).filter { !favorites.contains(it) }
        addSection(R.string.search_engine_title_history, filteredList)

        // rebuild search list
        addSection(0, suggestionsMap.get(TYPE_SEARCH))

        // The recycler reads only items, so it changes only when it is refilled here from
        // wrapperSet.
        items.addAll(wrapperSet)

        notifyDataSetChanged()
    }

    /**
     * Does not notify the RecyclerView; use clearAndNotify while the list is on screen.
     */
    fun clear() {
        myLocationItem = null

        suggestionsMap.get(TYPE_FAVORITES).clear()
        suggestionsMap.get(TYPE_CONTACT).clear()
        suggestionsMap.get(TYPE_HISTORY).clear()
        suggestionsMap.get(TYPE_SEARCH).clear()

        items.clear()
    }

    fun clearAndNotify() {
        clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Positions come from RecyclerView and lie within items, so the lookup is non-null. Types
        // -1 and -4 must match the cases in onCreateViewHolder and onBindViewHolder.
        return getItemAt(position)!!.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val baseWrapper = getItemAt(position)
        if (baseWrapper != null) {
            when (baseWrapper.type) {

                // title item
                -1 -> {
                    val titleHolder = holder as TitleViewHolder
                    val titleWrapper = baseWrapper as SuggestionTitleWrapper
                    titleHolder.bind(titleWrapper.title)
                }

                // favorite footer item
                -4 -> {
                    val favoriteHolder = holder as FavoriteFooterViewHolder
                    val favoriteWrapper = baseWrapper as SuggestionFavoriteFooterWrapper
                    favoriteHolder.bind(favoriteWrapper.isExpandFavorite, this)
                }
                else -> {
                    val suggestionHolder = holder as SuggestionViewHolder
                    val suggestionWrapper = baseWrapper as SuggestionWrapper
                    suggestionHolder.bind(suggestionWrapper.suggestion, showItineraryButton,
                            suggestionWrapper.withSeparator, position, clickListener)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // title item
            -1 -> TitleViewHolder(parent)

            // favorite footer item
            -4 -> FavoriteFooterViewHolder(parent)

            else -> SuggestionViewHolder(parent)
        }
    }

    fun onDestroy() {
        items.clear()
        // Removes the per-type lists themselves. After this, no setter or rebuild can run, since
        // their lookups find no list.
        suggestionsMap.clear()
        wrapperSet.clear()
    }

    /**
     * Implementation of FavoriteFooterClickListener
     * Rebuild current favorite list displayed in recycler view and add footer.
     *
     * @param expandFavorite true if favorite list need to be expand, false to collapse.
     */
    override fun onFavoriteFooterClick(view: View, expandFavorite: Boolean) {
        StatsBuilder().sendClickStat(if (expandFavorite)
            R.id.click_more_favorites
        else
            R.id.click_less_favorites)

        // Expanding shows every stored favorite, and collapsing shows the first FAVORITES_LIMIT
        // (5). Either way the whole list is rebuilt.
        if (expandFavorite) {
            favoriteState = FAVORITE_STATE_EXPANDED
            replaceSuggestions(suggestionsMap.get(TYPE_FAVORITES), favorites)
        } else {
            favoriteState = FAVORITE_STATE_COLLAPSED
            replaceSuggestions(suggestionsMap.get(TYPE_FAVORITES), favorites.subList(0, minOf(FAVORITES_LIMIT, favorites.size)))
        }

    }

    /**
     * Set listener to get click inside list
     *
     * @param listener the ClickListener
     */
    fun setClickListener(listener: ClickListener) {
        this.clickListener = listener
    }

    /**
     * Set a list to contact list.
     * Will rebuild all main list.
     *
     * @param contactList new list to rebuild
     */
    fun setContactList(contactList: List<Suggestion>?) {
        replaceSuggestions(suggestionsMap.get(TYPE_CONTACT), contactList)
    }

    /**
     * Set a list to favorite list.
     * Will rebuild all main list.
     *
     * @param favoritesList new list to rebuild
     */
    fun setFavoritesList(favoritesList: List<Suggestion>, isInSearchMode: Boolean) {
        // In search mode the footer is hidden and the given list is shown in full, while the
        // stored favorites stay as they were.
        if (isInSearchMode) {
            favoriteState = FAVORITE_STATE_NONE
        } else {
            favorites.clear()
            favorites.addAll(favoritesList)
            // Example: 8 favorites gives a collapsed state showing 5, with all 8 kept for
            // expansion. With 5 or fewer the list is shown whole and the state is unchanged.
            if (favoritesList.size > FAVORITES_LIMIT) {
                // if favorites size is superior to limit
                // set favorite state to collapsed
                favoriteState = FAVORITE_STATE_COLLAPSED

                // replace the favorite provided by favorite list with a maximum
                // of limit element.
                replaceSuggestions(suggestionsMap.get(TYPE_FAVORITES), favoritesList.subList(0, FAVORITES_LIMIT))
                return
            }
        }

        replaceSuggestions(suggestionsMap.get(TYPE_FAVORITES), favoritesList)
    }

    /**
     * Set a list to history list.
     * Will rebuild all main list.
     *
     * @param historicList new list to rebuild
     */
    fun setHistoricList(historicList: List<Suggestion>?) {
        replaceSuggestions(suggestionsMap.get(TYPE_HISTORY), historicList)
    }

    fun setMyLocationItem(myLocation: Suggestion?) {
        // Only notifies. The wrapper is placed at the top on the next rebuild.
        myLocationItem = if (myLocation != null) SuggestionWrapper(myLocation,
                false) else null
        notifyDataSetChanged()
    }

    /**
     * Set a list to search suggestion list.
     * Will rebuild all main list.
     *
     * @param suggestionList new list to rebuild
     */
    fun setSuggestionList(suggestionList: List<Suggestion>?) {
        replaceSuggestions(suggestionsMap.get(TYPE_SEARCH), suggestionList)
    }

    /**
     * Change the boolean withTitle.
     * Will rebuild all list with or without title.
     *
     * @param withTitle can display title before category
     */
    fun setWithTitle(withTitle: Boolean) {
        this.withTitle = withTitle
        rebuildItems()
    }

    override fun getItemAt(index: Int): BaseSuggestionWrapper? {
        return if (isValidPosition(index)) items[index] else null
    }

    /**
     * Add a title and a list of suggestions to wrapperSet.
     * If not empty.
     *
     * @param title the title to insert before suggestion elements
     * @param suggestions the list of suggestions to add.
     */
    private fun addSection(@StringRes title: Int, suggestions: List<Suggestion>) {
        // Empty sections add neither a title nor rows.
        if (suggestions.isEmpty()) {
            return
        }
        // handle title
        if (withTitle && title != 0) {
            wrapperSet.add(SuggestionTitleWrapper(title))
        }
        // then suggestions
        val size = suggestions.size
        for (i in 0 until size) {
            // add separator unless titles are displayed and it is the last element.
            val withSeparator = !withTitle || i != size - 1
            wrapperSet.add(SuggestionWrapper(suggestions[i], withSeparator))
        }
    }

    /**
     * Add a favorite footer depending on the favoriteState.
     *
     * @param isCollapsed if favorite is collapse or not.
     */
    private fun addFavoriteFooter(isCollapsed: Boolean): Boolean {
        return wrapperSet.add(SuggestionFavoriteFooterWrapper(isCollapsed))
    }

    private fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < items.size
    }
}
