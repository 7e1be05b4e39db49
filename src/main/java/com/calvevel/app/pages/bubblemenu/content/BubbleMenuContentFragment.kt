/*
 * Shows the category menu as a grid of bubbles loaded from a local categories database, along with
 * tips, toasts and a no-result panel. A presenter is built with this fragment as its view and
 * drives the screen through the overridden view methods. The parent fragment is told about item,
 * header, scroll and touch events through mListener. The lifecycle sets up state in order:
 * onAttach resolves the listener and request manager, onCreate copies the arguments into the
 * presenter, onCreateView finds the views, and onViewCreated builds the grid and opens the
 * database before notifying the presenter. The database is closed again in onDestroyView, so most
 * database calls first check isOpen.
 */
package com.calvevel.app.pages.bubblemenu.content

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.TipsBubbleFragment
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuDataBase
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.push.PushInAppManager
import com.calvevel.app.service.VdeRequestsManager
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.app.util.CalvevelOnClickListener
import com.calvevel.app.util.VDETestHelper
import com.calvevel.common.model.GeoBounds
import com.calvevel.services.RequestListener
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.CalvevelTracking
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.model.dao.CalvevelVde
import java.util.UUID
import kotlin.math.abs

/**
 * Main fragment of the Bubble Menu.
 * Display bubble list and related messages.
 */
class BubbleMenuContentFragment : CalvevelBasePageFragment<BubbleMenuContentFragmentListener>(BubbleMenuContentFragmentListener::class.java), TipsBubbleFragment.Listener, BubbleMenuContentView {
    /*** Service helper */
    private var vdeRequestsManager: VdeRequestsManager? = null

    /*** Popup for no result'*/
    private lateinit var noResultView: View
    /**
     * Shows either the filter-specific no-result message or the search-tips message, depending on
     * which display method ran last.
     */
    private lateinit var noResultLabel: TextView
    /**
     * Its label changes with the no-result mode, and it only has a click listener between onResume
     * and onPause.
     */
    private lateinit var noResultButton: TextView
    /**
     * Hosts the TipsBubbleFragment, and its layout params are rewritten for each kind of tip
     * before the tip is shown.
     */
    private lateinit var tipContainer: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in onViewCreated with 4 columns in portrait and 5 otherwise, and recomputed by
     * refreshRowCount.
     */
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Null until initializeView runs, so the code that can run earlier uses safe calls.
     */
    private var adapter: BubbleMenuContentAdapter? = null
    /**
     * A new instance is opened in onViewCreated and closed in onDestroyView, so calls made outside
     * that window are guarded by isOpen.
     */
    private lateinit var categoriesMenuDataBase: CategoriesMenuDataBase
    /*** True when the list (recyclerView) is in the process of hiding (alpha goes 1.f to 0.f)*/
    private var isBubbleListHiding: Boolean = false
    /*** Presenter of this view */
    private val presenter: BubbleMenuContentPresenter = BubbleMenuContentPresenter(this)
    /*** Current filter applied (after keyboard search) */
    private var currentFilter: String = ""

    /**
     * Forwards to the parent listener, and does nothing when no listener is set.
     */
    override fun clearFilter() {
        mListener?.clearFilter()
    }

    override fun dispatchIsReady() {
        mListener?.onBubbleMenuFragmentReady()
    }

    /**
     * Clearing the hiding flag lets a later hideBubbleList start a new fade-out, and the fade-in
     * time is scaled by how far alpha still has to go.
     */
    override fun displayBubbleList() {
        recyclerView.visibility = View.VISIBLE
        isBubbleListHiding = false
        animateListAlpha(true)
        noResultView.visibility = View.GONE
    }

    override fun displayHistoryTip() {
        // Positioning needs recyclerView.measuredWidth, so the work waits for the next global
        // layout pass.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This fragment could have been already detached (i.e. if configuration changes twice in a row, many listeners will be called)
                if (!isAdded) {
                    return
                }
                val resources = recyclerView.resources
                // The listener removes itself first so that later layout passes do not move the
                // tip again.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                (tipContainer.layoutParams as RelativeLayout.LayoutParams).run {
                    width = resources.getDimensionPixelSize(R.dimen.categories_menu_history_tip_width)
                    tipContainer.layoutParams = this
                }

                // Gives the centre x of the first grid column; for example, a width of 1080 in
                // portrait gives 1080 / (4 * 2) = 135.
                val viewPortMidPoint = recyclerView.measuredWidth.toFloat() / (computeSpanCount() * 2.0f)
                tipContainer.x = resources.getDimensionPixelOffset(R.dimen.categories_menu_history_tip_margin_left).toFloat()

                // The tip top is the list's top padding, plus 90% of a bubble's size, plus the
                // arrow height; for example, 56 + 0.9 * 100 + 10 = 156 px.
                val recyclerPaddingTop = resources.getDimensionPixelOffset(R.dimen.search_bar_infos_size)
                val recyclerItemTextTop = (resources.getDimensionPixelOffset(R.dimen.bubble_item_size) * 0.9f)
                val recyclerTopToMenuItemText = recyclerItemTextTop + recyclerPaddingTop
                val tipArrowMargin = resources.getDimensionPixelOffset(R.dimen.tips_bubble_arrow_height)
                tipContainer.y = (tipArrowMargin + recyclerTopToMenuItemText)

                // The arrow offset is measured from the tip's left edge, so it points at the first
                // column's centre; for example, 135 - 24 = 111.
                val arrowOffsetPosition = (viewPortMidPoint - tipContainer.x).toInt()
                // The history tip opens from the bottom with its arrow at the computed offset.
                showTip(R.string.categories_menu_history_tip, true, arrowOffsetPosition)
            }
        })
    }

    /**
     * Rubric items get the rubric wording and all other types get the store wording, and
     * noResultView supplies the context because it exists once the view is created.
     */
    override fun displayMessageBubbleMarkedAsFavorite(item: CategoriesMenuItem) {
        CalvevelToast.makeText(noResultView.context, if (item.type == CategoriesMenuItem.TYPE_RUBRIC) R.string.categories_menu_added_to_favorite else R.string.categories_menu_store_added_to_favorite, Toast.LENGTH_SHORT).show()
    }

    override fun displayMessageBubbleUnmarkedFavorite(item: CategoriesMenuItem) {
        CalvevelToast.makeText(noResultView.context, if (item.type == CategoriesMenuItem.TYPE_RUBRIC) R.string.categories_menu_removed_from_favorite else R.string.categories_menu_store_removed_from_favorite, Toast.LENGTH_SHORT).show()
    }

    /**
     * The list is made INVISIBLE rather than GONE so that it keeps its layout, and the filter text
     * is put into the message.
     */
    override fun displayNoResult(filter: String) {
        recyclerView.visibility = View.INVISIBLE
        with(noResultView) {
            visibility = View.VISIBLE
            noResultLabel.text = noResultLabel.context.getString(R.string.categories_menu_no_result, filter)
            noResultButton.setText(R.string.categories_menu_no_result_retry)
        }
    }

    /**
     * This variant does not take a filter, and its button gets the search label instead of retry.
     */
    override fun displayNoResultWithSearchTips() {
        recyclerView.visibility = View.INVISIBLE
        with(noResultView) {
            visibility = View.VISIBLE
            noResultLabel.setText(R.string.categories_menu_no_result_with_search_tips)
            noResultButton.setText(R.string.categories_menu_no_result_search)
        }
    }

    /**
     * The opening tip spans the full width with equal left and right margins and is centred in the
     * parent.
     */
    override fun displayOpeningTip() {
        (tipContainer.layoutParams as RelativeLayout.LayoutParams).run {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.rightMargin = tipContainer.resources.getDimensionPixelSize(R.dimen.categories_menu_opening_tip_margin)
            this.leftMargin = rightMargin
            this.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            tipContainer.layoutParams = this
        }
        // It opens from the top and keeps the default arrow offset of 0.
        showTip(R.string.categories_menu_first_opening_tip, false)
    }

    /**
     * When the database is closed, the filter is not stored and the callback is never invoked.
     */
    override fun filterBubbleList(filter: String, onBubbleListFiltered: (isNotEmpty: Boolean) -> Unit) {
        if (categoriesMenuDataBase.isOpen) {
            currentFilter = filter
            // The bound items are reported as detached before the filter replaces the list
            // contents.
            notifyVisibleItemsDetached()
            adapter?.applyFilter(categoriesMenuDataBase, filter)
            // Passes true only when at least one bubble remains, and a null adapter counts as 0,
            // which gives false.
            onBubbleListFiltered((adapter?.bubbleCount ?: 0) != 0)
        }
    }

    /**
     * This persistent flag is set by saveHasAlreadyDisplayedHistoryTip.
     */
    override fun hasAlreadyDisplayedHistoryTip(): Boolean {
        return PreferencesHelper.getInstance(recyclerView.context).isCategoriesMenuHistoryTipAlreadyDisplayed()
    }

    /**
     * This persistent flag is set by saveHasAlreadyDisplayedOpeningTip.
     */
    override fun hasAlreadyDisplayedOpeningTip(): Boolean {
        return PreferencesHelper.getInstance(recyclerView.context).isCategoriesMenuOpeningTipAlreadyDisplayed()
    }

    override fun hasHistory(): Boolean {
        return categoriesMenuDataBase.hasHistory()
    }

    /**
     * There are three cases: if the list is already transparent, the callback runs at once; if a
     * fade-out is in progress, this call and its callback are dropped; otherwise the list fades
     * out and the callback runs when the fade ends.
     */
    override fun hideBubbleList(onBubbleListHidden: () -> Unit) {
        if (recyclerView.alpha == 0f) {
            isBubbleListHiding = false
            onBubbleListHidden()
        } else {
            if (!isBubbleListHiding) {
                animateListAlpha(false, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isBubbleListHiding = false
                        onBubbleListHidden()
                        // Detaching the listeners keeps this end callback from firing again for
                        // the same animator.
                        animation.removeAllListeners()
                    }
                })
                // Setting the flag marks the fade as running, so repeated calls in the meantime do
                // not start another one.
                isBubbleListHiding = true
            }
        }
    }

    /**
     * Without a header or VDE row, the default lookup gives every item one cell; with them, the
     * full-row rows need a custom span lookup.
     */
    override fun initializeView(withInnerHeader: Boolean, withInnerVde: Boolean, vde: CalvevelVde?, positionToDisplay: Int) {
        if (withInnerHeader || withInnerVde) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Header and VDE rows take the full row, a bubble takes one cell
                    return when (adapter!!.getItemViewType(position)) {
                        BubbleMenuContentAdapter.HEADER -> layoutManager.spanCount
                        BubbleMenuContentAdapter.VDE -> layoutManager.spanCount
                        BubbleMenuContentAdapter.BUBBLE -> 1
                        else -> throw IllegalArgumentException()
                    }
                }
            }
        }

        val context = this@BubbleMenuContentFragment.recyclerView.context
        val layoutInflater = LayoutInflater.from(context)
        // The setup of the adapter
        val shouldDisplayHomeVDE = PreferencesHelper.getInstance(context).shouldDisplayHomeVDE()
        // Passes adapter events on to the database, the presenter and the parent listener.
        val adapterListener = object : BubbleMenuContentAdapterListener {
            // Null items are ignored, so the parent only gets attach and detach events for real
            // items.
            override fun onBubbleMenuItemAttached(item: CategoriesMenuItem?) {
                item?.run {
                    mListener?.onBubbleMenuItemAttached(this)
                }
            }

            override fun onBubbleMenuItemDetached(item: CategoriesMenuItem?) {
                item?.run {
                    mListener?.onBubbleMenuItemDetached(this)
                }
            }

            override fun onBubbleMenuFavoriteClicked(item: CategoriesMenuItem) {
                // The toggle is skipped entirely when the database is closed.
                if (categoriesMenuDataBase.isOpen) {
                    // Mark/unmark as favorite
                    val isMarkedAsFavorite = !item.isMarkedAsFavorite
                    if (isMarkedAsFavorite) {
                        // Save stat and mark as favorite in DB
                        StatsBuilder().setCategoriesMenuItemFavorite(item).sendClickStat(R.id.click_categories_menu_item_favorites)
                        categoriesMenuDataBase.markCategoriesMenuAsFavorite(item)
                    } else {
                        categoriesMenuDataBase.unMarkFavoriteCategoriesMenu(item)
                    }
                    presenter.onFavoritesChanged(item, isMarkedAsFavorite)
                }
            }

            override fun onBubbleMenuItemSelected(item: CategoriesMenuItem) {
                // Usage is only recorded while the database is open, but the selection is
                // forwarded in either case.
                if (categoriesMenuDataBase.isOpen) {
                    categoriesMenuDataBase.updateCategoriesMenuItemUse(item)
                }
                mListener?.onBubbleMenuItemSelected(context, item)
            }

            override fun onHeaderFilterClicked() {
                // Passes the adapter's current calvevelVde, which may be null.
                mListener?.onHeaderFilterClicked(adapter?.calvevelVde)
            }

            override fun onHeaderMicrophoneClicked() {
                mListener?.onHeaderMicrophoneClicked(adapter?.calvevelVde)
            }

            override fun onVDEEmptyOrFailed() {
                adapter?.removeVde()
            }

            override fun onVdeClicked(calvevelVde: CalvevelVde) {
                mListener?.onCategoryMenuVDEClicked(calvevelVde)
            }

            // The parent is notified before the row is removed.
            override fun onVDEClose() {
                mListener?.onVDEClose()
                adapter?.removeVde()
            }
        }
        adapter = BubbleMenuContentAdapter(layoutInflater, categoriesMenuDataBase, withInnerHeader, shouldDisplayHomeVDE && withInnerVde, vde, false, adapterListener)
        this@BubbleMenuContentFragment.recyclerView.adapter = adapter
        // Scrolls to the requested position before the first layout.
        layoutManager.scrollToPosition(positionToDisplay)
        // Fade in recycler
        view?.alpha = 1.0f
        this@BubbleMenuContentFragment.recyclerView.visibility = View.VISIBLE
        // Monitor scroll
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reports true only while the user is dragging, and false when the list is
                // settling or idle.
                presenter.onScrollStateChanged(newState == RecyclerView.SCROLL_STATE_DRAGGING)
            }

            // Passes the first fully visible position, which is -1 when none is fully visible, and
            // whether the list is moving down (dy > 0).
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Notify listener of scroll change
                presenter.onScroll(layoutManager.findFirstCompletelyVisibleItemPosition(), dy > 0)
            }
        })
    }

    override fun manageExternalSearch() {
        mListener?.onExternalSearchClick()
    }

    /**
     * Called by listener to notify this fragment is visible to the user.
     */
    fun notifyIsDisplayed(displayed: Boolean) {
        // Calls can come before onCreateView, so the view is checked first.
        if (this::recyclerView.isInitialized) {
            // Nested scrolling doubles as the displayed flag, and onResume reads the same flag, so
            // only a real change triggers work.
            if (recyclerView.isNestedScrollingEnabled != displayed) {
                recyclerView.isNestedScrollingEnabled = displayed

                // Becoming displayed notifies the presenter and resets the list to the top.
                if (displayed) {
                    presenter.onViewDisplayed()
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If no listener was set, the parent fragment must implement the listener interface, or
        // this cast throws.
        if (mListener == null) {
            mListener = parentFragment as BubbleMenuContentFragmentListener
        }
        // Test builds use a random UUID, and other builds use the tracking application id.
        vdeRequestsManager = VdeRequestsManager(if (CalvevelAppBuildUtil.isForTest()) UUID.randomUUID().toString() else CalvevelTracking.getApplicationId(context), 1)
    }

    override fun onBubbleMenuDragging() {
        mListener?.onBubbleMenuTouchedByUser()
    }

    override fun onBubbleMenuScrolled(isAtTop: Boolean) {
        mListener?.onBubbleMenuScrolled(isAtTop)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must exist, as newInstance guarantees, and they are copied into the presenter
        // before any view exists.
        arguments!!.run {
            presenter.withInnerHeader = getBoolean(INNER_HEADER_KEY)
            presenter.withInnerVde = getBoolean(INNER_VDE_KEY)
            presenter.withVde = getParcelable(VDE_KEY)
            presenter.withSearchEnabled = getBoolean(SEARCH_ENABLED_KEY)
        }

        // Only a recreated fragment restores its list position and tip flags, and the tip flags
        // default to false.
        savedInstanceState?.run {
            presenter.restore(getInt(CURRENT_LIST_POSITION_KEY), getBoolean(OPENING_TIP_DISPLAYED_KEY, false), getBoolean(HISTORY_TIP_DISPLAYED_KEY, false))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_categories_menu, container, false)
        noResultView = view.findViewById(R.id.categories_menu_no_result)
        noResultLabel = view.findViewById(R.id.categories_menu_no_result_label)
        noResultButton = view.findViewById(R.id.categories_menu_no_result_search)
        tipContainer = view.findViewById(R.id.categories_menu_tip)
        recyclerView = view.findViewById<RecyclerView>(R.id.categories_menu_list).apply {
            // Bottom padding set to the top padding
            setPadding(paddingLeft, paddingTop, paddingRight, paddingTop)
        }
        return view
    }

    override fun onDestroyView() {
        // The adapter is released and the database closed before super, and onViewCreated opens a
        // new database for the next view.
        adapter?.release()
        categoriesMenuDataBase.close()
        super.onDestroyView()
    }

    /** Called by listener to notify that filter text has changed. */
    fun onFilterChanged(filter: String) {
        presenter.onFilterChanged(filter)
    }

    fun onOrientationChanged() {
        presenter.onOrientationChanged()
    }

    override fun onPause() {
        // Removing the click listener keeps a paused fragment from driving the presenter, and
        // usage stats are sent on each pause.
        setNoResultClickEnabled(false)
        mListener?.sendUsageStats()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setNoResultClickEnabled(true)
        // The presenter is told the view is displayed again only when the nested-scrolling flag
        // says it is displayed.
        if (recyclerView.isNestedScrollingEnabled) {
            presenter.onViewDisplayed()
        }

        // Bounds passed in newInstance are read on every resume, so the presenter can ask for a
        // VDE each time, and null bounds skip this.
        arguments!!.getParcelable<GeoBounds>(GEO_BOUNDS_KEY)?.run {
            updateVdeIfNeeded(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three values are read back in onCreate through presenter.restore.
        outState.putInt(CURRENT_LIST_POSITION_KEY, presenter.currentItemPosition)
        outState.putBoolean(OPENING_TIP_DISPLAYED_KEY, presenter.openingTipDisplayed)
        outState.putBoolean(HISTORY_TIP_DISPLAYED_KEY, presenter.historyTipDisplayed)
        super.onSaveInstanceState(outState)
    }

    /** Called by listener to notify that a search has been done. */
    fun onSearchDone() {
        presenter.onSearchDone()
    }

    override fun onTipCloseRequested() {
        presenter.onTipCloseRequested()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // Bubble menu
        layoutManager = GridLayoutManager(context, computeSpanCount())
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager

        // Open the categories database
        categoriesMenuDataBase = CategoriesMenuDataBase(context)
        categoriesMenuDataBase.open()
        // Returning false leaves scrolling to the RecyclerView, and only ACTION_DOWN is reported
        // as a user touch.
        recyclerView.setOnTouchListener { _, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mListener?.onBubbleMenuTouchedByUser()
            }
            false
        }

        // This call comes last so that the layout manager and the database are ready for any view
        // callbacks it triggers.
        presenter.onViewCreated()
    }

    override fun refreshBubbleFavorites() {
        // Rebuilding with the current filter keeps the active search while the favorite states are
        // refreshed.
        if (categoriesMenuDataBase.isOpen) {
            adapter?.applyFilter(categoriesMenuDataBase, currentFilter)
        }
    }

    override fun refreshRowCount() {
        // The span count is recomputed from the current orientation and every item is rebound.
        layoutManager.spanCount = computeSpanCount()
        adapter?.notifyDataSetChanged()
    }

    override fun refreshTip(historyTipDisplayed: Boolean, openingTipDisplayed: Boolean) {
        // Only the history tip is shown again here, and only when the opening tip is not
        // displayed.
        if (!openingTipDisplayed && historyTipDisplayed) {
            displayHistoryTip()
        }
    }

    override fun removeTips() {
        // commitAllowingStateLoss lets the tip be removed even after the state has been saved.
        with(childFragmentManager) {
            val tip = this.findFragmentByTag(TipsBubbleFragment::class.java.name)
            if (tip != null && tip.isAdded) {
                beginTransaction().remove(tip).commitAllowingStateLoss()
            }
        }
    }

    override fun removeVde() {
        adapter?.removeVde()
    }

    override fun saveHasAlreadyDisplayedHistoryTip() {
        PreferencesHelper.getInstance(recyclerView.context).saveCategoriesMenuHistoryTipAlreadyDisplayed(true)
    }

    override fun saveHasAlreadyDisplayedOpeningTip() {
        PreferencesHelper.getInstance(recyclerView.context).saveCategoriesMenuOpeningTipAlreadyDisplayed(true)
    }

    override fun setInAppContextView() {
        if (!presenter.withInnerHeader) {
            // The push in-app context is set only when the fragment has no inner header.
            PushInAppManager.getInstance(recyclerView.context).setContextView("HexaMenuAndroid")
        }
    }

    override fun updateVde(geoBounds: GeoBounds) {
        // Turns the VDE row on before checking whether the VDE can be reused.
        adapter?.withInnerVde = true
        if (adapter?.hasVdeValid() == true) {
            // Use the last valid VDE for optimization
            adapter?.updateVde()
        } else {
            // Need to get a new VDE
            vdeRequestsManager?.getVde(geoBounds, object : RequestListener<CalvevelVde> {
                override fun onRequestFailure(throwable: Throwable) {
                    adapter?.removeVde()
                }

                override fun onRequestSuccess(calvevelVde: CalvevelVde) {
                    // A failed request removes the row, while a success stores the VDE, records it
                    // for tests, and scrolls to the top only when updateVde reports true.
                    adapter?.apply {
                        this.calvevelVde = calvevelVde
                        if (CalvevelAppBuildUtil.isForTest()) {
                            VDETestHelper.lastVde = calvevelVde
                        }
                        if (this.updateVde() == true) {
                            recyclerView.smoothScrollToPosition(0)
                        }
                    }
                }
            })
        }
    }

    /** Retrieve the VDE if needed. Note: presenter will prevent useless request. */
    fun updateVdeIfNeeded(geoBounds: GeoBounds) {
        // Uses the fragment's context, and the presenter decides from the preference and the
        // bounds whether to call updateVde.
        presenter.updateVdeIfNeeded(PreferencesHelper.getInstance(context).shouldDisplayHomeVDE(), geoBounds)
    }

    private fun computeSpanCount(): Int {
        val resources = recyclerView.resources
        var spanCount = LANDSCAPE_SPAN_COUNT
        // Only portrait gives 4 columns, and any other orientation value gives 5.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = PORTRAIT_SPAN_COUNT
        }
        return spanCount
    }

    private fun setNoResultClickEnabled(enable: Boolean) {
        if (enable) {
            // The listener is wrapped in CalvevelOnClickListener and attached again on each
            // resume.
            noResultButton.setOnClickListener(CalvevelOnClickListener { _: View ->
                presenter.onNoResultClick()
            })
        } else {
            noResultButton.setOnClickListener(null)
        }
    }

    private fun showTip(@StringRes messageId: Int, fromBottom: Boolean, arrowOffsetPosition: Int = 0) {
        with(childFragmentManager) {
            val fragmentTag = TipsBubbleFragment::class.java.name
            val existingTip = findFragmentByTag(fragmentTag)
            // Does nothing when a tip with this tag is already added, so only one tip shows at a
            // time.
            if (existingTip == null || !existingTip.isAdded) {
                val message = tipContainer.context.getString(messageId)
                val tip = TipsBubbleFragment.newInstance(message, fromBottom, arrowOffsetPosition)
                // Replaces whatever is in the tip container, and commitAllowingStateLoss tolerates
                // an already saved state.
                beginTransaction().replace(R.id.categories_menu_tip, tip, fragmentTag).commitAllowingStateLoss()
            }
        }
    }

    /** Notify the listener that the currently bound menu items are detached. */
    private fun notifyVisibleItemsDetached() {
        // Walks every adapter position, but only bound view holders are found, so only on-screen
        // bubbles are reported, and header and VDE holders fail the type check.
        adapter?.run {
            if (itemCount > 0) {
                (0 until itemCount).forEach { position: Int ->
                    with(recyclerView.findViewHolderForAdapterPosition(position)) {
                        if (this is BubbleMenuViewHolder) {
                            this.getItem()?.run {
                                mListener?.onBubbleMenuItemDetached(this)
                            }
                        }
                    }
                }
            }
        }
    }

    /** Fade the list */
    private fun animateListAlpha(fadeIn: Boolean, listener: Animator.AnimatorListener? = null) {
        val finalAlpha = if (fadeIn) 1.0f else 0.0f
        // A full fade lasts 200 ms and shorter distances scale down; for example, fading in from
        // alpha 0.25 takes 0.75 * 200 = 150 ms, and a list already at the target takes 0 ms.
        val duration = (FADE_DURATION_MS * abs(finalAlpha - recyclerView.alpha)).toLong()
        recyclerView.animate().alpha(finalAlpha).setDuration(duration).setListener(listener).start()
    }

    companion object {
        /**
         * Also prefixes every bundle key below.
         */
        const val TAG: String = "BubbleMenuContentFragment"

        // Stored data keys
        const val CURRENT_LIST_POSITION_KEY: String = "$TAG.CurrentListPosition"
        const val OPENING_TIP_DISPLAYED_KEY: String = "$TAG.OpeningTipDisplayed"
        const val HISTORY_TIP_DISPLAYED_KEY: String = "$TAG.HistoryTipDisplayed"
        const val INNER_HEADER_KEY: String = "$TAG.InnerHeader"
        const val INNER_VDE_KEY: String = "$TAG.InnerVde"
        const val VDE_KEY: String = "$TAG.Vde"
        const val SEARCH_ENABLED_KEY: String = "$TAG.SearchEnabled"
        const val GEO_BOUNDS_KEY: String = "$TAG.GeoBounds"

        // Span counts
        const val PORTRAIT_SPAN_COUNT = 4
        /**
         * Any orientation other than portrait uses this column count.
         */
        const val LANDSCAPE_SPAN_COUNT = 5
        /**
         * This is the duration of a fade across the full 0-to-1 alpha range.
         */
        const val FADE_DURATION_MS: Long = 200

        /**
         * This is the only path that sets the arguments onCreate depends on, and geoBounds is read
         * again on each resume.
         */
        fun newInstance(searchEnabled: Boolean, withInnerHeader: Boolean = false, withInnerVde: Boolean = false, vde: CalvevelVde? = null, geoBounds: GeoBounds? = null): BubbleMenuContentFragment {
            return BubbleMenuContentFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SEARCH_ENABLED_KEY, searchEnabled)
                    putBoolean(INNER_HEADER_KEY, withInnerHeader)
                    putBoolean(INNER_VDE_KEY, withInnerVde)
                    putParcelable(VDE_KEY, vde)
                    putParcelable(GEO_BOUNDS_KEY, geoBounds)
                }
            }
        }
    }

}
