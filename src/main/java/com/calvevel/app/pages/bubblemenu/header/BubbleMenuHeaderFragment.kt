/*
 * Hosts the bubble menu's search header. It builds a BubbleMenuHeaderLayout in code and passes
 * typing, keyboard actions, right button clicks and back clicks to a BubbleMenuHeaderPresenter. It
 * also implements BubbleMenuHeaderView, so the presenter can change the text, the focus and the
 * right button icon. The flags given to newInstance travel in the arguments and are copied onto
 * the presenter in onCreate, before onCreateView reads isGps and canSearch. Searches, filter
 * changes, back and readiness are reported to a BubbleMenuHeaderFragmentListener, and microphone
 * results come back through MicrophoneHelper into microphoneSearch.
 */
package com.calvevel.app.pages.bubblemenu.header

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.pages.bubblemenu.content.BubbleMenuHeaderLayout
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.util.HeaderUtil
import com.calvevel.app.util.MicrophoneHelper
import com.calvevel.calvevel_common_ui.ThemeUtil

/**
 * Header fragment of the bubble menu.
 */
internal class BubbleMenuHeaderFragment : CalvevelBasePageFragment<BubbleMenuHeaderFragmentListener>(BubbleMenuHeaderFragmentListener::class.java),
                                          MicrophoneHelper.MicrophoneListener,
                                          BubbleMenuHeaderView {
    companion object {
        /**
         * Tag of this fragment.
         */
        const val TAG = "BubbleMenuHeaderFragment"

        /**
         * Argument keys are prefixed with TAG so they stay distinct from other keys in the same
         * Bundle.
         */
        private const val ARG_SEARCH_ENABLED = "$TAG.SearchEnabled"
        private const val ARG_SEARCH_ON_ROUTE = "$TAG.SearchOnRoute"
        private const val ARG_IS_GPS = "$TAG.IsGPS"

        /**
         * Creates a new instance of this fragment.
         *
         * @param searchEnabled True if the fragment allows search, false otherwise
         * @param searchOnRoute True if the search is done on the route
         * @param isGps         True if the header is displayed in GPS mode
         * @return a new instance of this fragment
         */
        internal fun newInstance(
            searchEnabled: Boolean,
            searchOnRoute: Boolean,
            isGps: Boolean): BubbleMenuHeaderFragment {

            // The flags are only stored here; onCreate reads them back into the presenter.
            return BubbleMenuHeaderFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SEARCH_ENABLED, searchEnabled)
                    putBoolean(ARG_SEARCH_ON_ROUTE, searchOnRoute)
                    putBoolean(ARG_IS_GPS, isGps)
                }
            }
        }
    }

    // UI

    private lateinit var bubbleLayout: BubbleMenuHeaderLayout

    // Helpers

    private val presenter = BubbleMenuHeaderPresenter(this)

    /**
     * The helper receives this fragment as its MicrophoneListener, and it delivers the spoken
     * search text to microphoneSearch.
     */
    private val microphoneHelper = MicrophoneHelper(this)

    // extension

    fun showSeparator(show: Boolean) {
        // INVISIBLE rather than GONE keeps the separator's space, so hiding it does not shift the
        // rest of the header.
        bubbleLayout.setSeparatorVisibility(if (show) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Called when the filter should lose focus.
     */
    fun onFocusLost() {
        presenter.onFocusLost()
    }

    /**
     * Called when search is actually performed.
     */
    fun onSearchRequested() {
        // performSearch removes focus first, and it forwards the text to the listener only when
        // canSearch is set.
        presenter.performSearch(bubbleLayout.getFilterText())
    }

    /**
     * Applies the header setup again to the current view.
     */
    fun reinitHeaderView() {
        // view is null before onCreateView and after the view is destroyed, so calling this at
        // those times does nothing.
        view?.run {
            initHeader(this)
        }
    }

    fun clearFilter() {
        // The presenter answers by calling clearSearch and then requestFilterFocus on this
        // fragment.
        presenter.clearFilter()
    }

    fun isFiltering(): Boolean {
        // True when the last text the presenter saw was non-empty.
        return presenter.isFiltering
    }

    // BaseFragment

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // if the listener is not set, we use the host
        mListener ?: run { mListener = parentFragment as BubbleMenuHeaderFragmentListener }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This requires the Bundle written by newInstance; a fragment created any other way has no
        // arguments, and the !! throws.
        with(arguments!!) {
            presenter.canSearch = getBoolean(ARG_SEARCH_ENABLED)
            presenter.searchOnRoute = getBoolean(ARG_SEARCH_ON_ROUTE)
            presenter.isGps = getBoolean(ARG_IS_GPS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A non-null state means the fragment is being recreated; onViewDisplayed uses this to
        // report the restored filter to the listener again.
        presenter.isRestoring = savedInstanceState != null

        val context = inflater.context
        bubbleLayout = BubbleMenuHeaderLayout(context).apply {
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.cui_categories_menu_background, null))

            setBackVisibility(View.VISIBLE)

            // In GPS mode the status bar area is hidden, which matches initHeader using the header
            // variant without a status bar.
            setStatusBarVisibility(if (presenter.isGps) View.GONE else View.VISIBLE)

            // canSearch decides which keyboard action the filter field offers.
            setImeAction(presenter.canSearch)

            // The top margin depends on the mode: GPS mode uses categories_filter_margin_top, and
            // other modes use the _small variant.
            val margin = if (presenter.isGps) {
                resources.getDimensionPixelOffset(R.dimen.categories_filter_margin_top)
            }
            else {
                resources.getDimensionPixelOffset(R.dimen.categories_filter_margin_top_small)
            }
            setFilterLayoutParamMargin(0, margin)
        }

        return bubbleLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is set up before the listeners are attached, and reinitHeaderView can repeat
        // the same setup later.
        initHeader(view)

        bubbleLayout.run {
            // Keyboard actions go to handleEditorAction, which decides whether the action is
            // consumed.
            setOnEditorActionListener { v, actionId, event -> handleEditorAction(v, actionId, event) }
            setRightOnClickListener { handleRightButtonClick(it) }
            setBackOnClickListener { handleBackClick(it) }
            addTextChangedListener(filterWatcher)
        }

        // A display stat is sent each time the view is created, including when the fragment is
        // recreated.
        StatsBuilder().sendDisplayStat(R.id.page_category)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs after the view state has been restored, so getFilterText returns the restored
        // text. onInitialize derives isFiltering from that text and sets the right button.
        presenter.onInitialize(bubbleLayout.getFilterText())
    }

    override fun onResume() {
        super.onResume()

        // This only does something when the fragment is restoring with a non-empty filter; in that
        // case the restored filter is sent to the listener again.
        presenter.onViewDisplayed(bubbleLayout.getFilterText())

        // The listener is told the header is ready only after the presenter has had a chance to
        // update the button and the filter.
        mListener?.onBubbleHeaderReady()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {

        // Permission results are handed to the helper, which matches them by requestCode.
        microphoneHelper.onPermissionResult(this, requestCode, grantResults)
    }

    // callbacks

    override fun onFilterChanged(newFilter: String) {
        // Each text change that reaches the presenter is passed on here, including an empty
        // string.
        mListener?.onFilterChanged(newFilter)
    }

    override fun performBack() {
        mListener?.performBack()
    }

    override fun replaceFilter(newFilter: String) {
        bubbleLayout.setFilterText(newFilter)
    }

    override fun requestFilterLoseFocus() {
        bubbleLayout.clearFilterFocus()
    }

    override fun requestFilterFocus() {
        bubbleLayout.requestFilterFocus()
    }

    override fun search(search: String) {
        // The field is updated to the searched text before the listener receives the query.
        bubbleLayout.setFilterText(search)
        mListener?.search(search)
    }

    override fun updateRightButton(@BubbleMenuHeaderPresenter.RightButtonState state: Int) {
        // Maps the presenter's integer state to its display entry. Any value other than the three
        // constants throws.
        val display = when (state) {
            BubbleMenuHeaderPresenter.RIGHT_BUTTON_CLEAR -> RightButtonDisplay.Clear
            BubbleMenuHeaderPresenter.RIGHT_BUTTON_MICROPHONE -> RightButtonDisplay.Microphone
            BubbleMenuHeaderPresenter.RIGHT_BUTTON_SEARCH -> RightButtonDisplay.Search
            else -> throw IllegalArgumentException("unknown right button state : $state")
        }

        bubbleLayout.run {
            // The content description is resolved from the entry's string resource and passed on
            // together with the icon and tint.
            val description = resources.getString(display.contentDescription)
            setRightButtonImageResource(display.vector, display.tint, description)
        }
    }

    override fun isMicrophoneAvailable(): Boolean {
        // Availability is checked again on every updateState, so it can change between updates.
        return MicrophoneHelper.isAvailable(bubbleLayout.context)
    }

    override fun clearSearch() {
        bubbleLayout.clearFilterText()
    }

    override fun requestMicrophoneSearch() {
        // The fragment is passed in so the helper can request permission through it; the answer
        // comes back in onRequestPermissionsResult.
        microphoneHelper.requestMicrophone(this)
    }

    // MicrophoneHelper.MicrophoneListener

    override fun microphoneSearch(search: String) {
        // The presenter puts the spoken text into the field through replaceFilter.
        presenter.onMicrophoneSearched(search)
    }

    // view

    private val filterWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // not used
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // not used
        }

        // Only the final text is used, and the whole string is forwarded after every edit.
        override fun afterTextChanged(s: Editable) {
            presenter.onFilterTextChanged(s.toString())
        }
    }

    private fun initHeader(view: View) {
        // The same search_bar_infos_size is used in both modes; only the status bar handling
        // differs.
        if (presenter.isGps) {
            HeaderUtil.initFullScreenHeaderWithoutStatusBar(view, view.resources.getDimensionPixelSize(R.dimen.search_bar_infos_size))
        }
        else {
            HeaderUtil.initFullScreenHeaderWithStatusBar(view, view.resources.getDimensionPixelSize(R.dimen.search_bar_infos_size))
        }

        ThemeUtil.transparentStatusBar(activity)
    }

    private fun handleEditorAction(@Suppress("UNUSED_PARAMETER") view: TextView, actionId: Int, @Suppress("UNUSED_PARAMETER") event: KeyEvent?): Boolean {
        // IME_NULL and any unlisted action return false, so the field handles them itself. SEARCH
        // and NEXT both validate the filter, and onFilterValidated always returns true, so both
        // are consumed even when search is disabled.
        return when (actionId) {
            // default
            EditorInfo.IME_NULL -> false
            // search
            EditorInfo.IME_ACTION_SEARCH,

            EditorInfo.IME_ACTION_NEXT -> presenter.onFilterValidated(bubbleLayout.getFilterText())

            else -> false
        }
    }

    private fun handleRightButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // What happens depends on the presenter's current rightButtonState, not on the clicked
        // view.
        presenter.onRightButtonClicked()
    }

    private fun handleBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The presenter removes filter focus before asking the listener to go back.
        presenter.onBackButtonClicked()
    }
}
