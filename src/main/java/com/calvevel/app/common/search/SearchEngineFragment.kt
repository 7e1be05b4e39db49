/*
 * Runs a search screen whose header text field feeds a suggestion list and a location search. Each
 * keystroke goes as a SuggestSubject into a PublishSubject. Outside test builds the events are
 * debounced on the main thread, then switchMap turns each one into a request whose
 * SuggestionHolder is routed by type into the adapter. Submitting text either runs a special
 * command string, starts a my-position search, or runs a SearchManager query; that query shows
 * several candidate locations or passes one store to the listener. Shared flags such as
 * searchMode, useRemoteSuggestions, viewDestroyed and searchBuilder tie these paths together.
 * onCreateView must run before any of them, because every view field and the pipeline are created
 * there.
 */
package com.calvevel.app.common.search

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.common.BackPressHandler
import com.calvevel.app.common.CalvevelBasePageFragment
import com.calvevel.app.common.CalvevelBasePageFragmentListener
import com.calvevel.app.common.OnLocationAvailable
import com.calvevel.app.common.miscellaneous.CalvevelCategoryMenu
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder
import com.calvevel.app.common.search.searchhandler.RouteFetcher
import com.calvevel.app.common.search.searchhandler.SearchBuilder
import com.calvevel.app.common.search.searchhandler.SearchCallback
import com.calvevel.app.common.search.searchhandler.SearchManager
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper
import com.calvevel.app.database.CalvevelProviderHelper
import com.calvevel.app.map.MapData
import com.calvevel.app.pages.categoriesmenu.CategoriesMenuItem
import com.calvevel.app.pages.categoriesmenu.data.AppMenu
import com.calvevel.app.pages.categoriesmenu.data.AppMenuHelper
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.ui.WelcomeLoginFragment
import com.calvevel.app.util.ContactHelper
import com.calvevel.app.util.HeaderUtil
import com.calvevel.app.util.KeyboardUtil
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.app.util.MicrophoneHelper
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.app.util.WelcomeAccountHelper
import com.calvevel.app.util.suggest.SuggestionHelper
import com.calvevel.app.util.suggest.SuggestionHolder
import com.calvevel.app.util.suggest.SuggestionOrigin
import com.calvevel.location.LocationUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil
import com.calvevel.calvevel_common_ui.views.CalvevelProgressBar
import com.calvevel.mytrips.MatchActivityDownloadManager
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.requests.GetLocationByQueryRequest
import com.calvevel.utils.ConnectivityUtil
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelDensity
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.PermissionHelper
import com.calvevel.utils.StatusBarUtil
import com.calvevel.utils.TextFormatUtil
import com.calvevel.webservices.resource.json.Suggestion
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import com.calvevel.webservices.resource.store.LocationStore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.Lazy

/**
 * Acts as the callback target for the header, favorites, login, microphone and location helpers.
 * The page listener is taken from the parent fragment when it implements
 * SearchEngineFragmentListener, otherwise from the activity.
 */
class SearchEngineFragment : CalvevelBasePageFragment<SearchEngineFragmentListener>(SearchEngineFragmentListener::class.java),
    View.OnLongClickListener,
    View.OnFocusChangeListener,
    SearchHeaderListener,
    BackPressHandler,
    OnLocationAvailable,
    SearchEngineFavoritesFragmentListener,
    WelcomeLoginFragmentListener, MicrophoneHelper.MicrophoneListener  {

    /**
     * Holds the special command strings matched on submit, the argument and saved-state keys, and
     * state shared by every instance.
     */
    companion object {
        /**
         * Hack for easter egg.
         * Logging data xy.
         * This is the value to write in search field for the easter egg to working.
         */
        const val DATA_XY_LOGS_QUERY = "# ACCÈS AUX LOGS DATAXY #"

        /**
         * Hack for easter egg.
         * Manually update activityID for match activity download manager.
         * Usage: # SET ACTIVITYID #<myActivityId>.
         */
        const val SET_ACTIVITY_ID_QUERY = "# SET ACTIVITYID #"

        /**
         * Hack for easter egg.
         * Allow to get current activityID used for Match Activity.
         * Usage: # GET ACTIVITYID #.
         */
        const val GET_ACTIVITY_ID_QUERY = "# GET ACTIVITYID #"

        /**
         * Shared by all instances and filled from R.string.my_location on the first onCreateView
         * only. A submitted query or a selected suggestion that equals it, ignoring case, is
         * treated as a my-position search.
         */
        var myLocationLabel: String? = null
        /**
         * Delay applied to query-change events before suggestions are fetched; test builds skip
         * the debounce entirely.
         */
        const val debounceDelayMs = 100L

        /**
         * Read only by prepareItineraryHolder in test builds: a value other than true from
         * useMyLocation sends the itinerary straight to searchArrival without any location lookup.
         */
        @JvmField
        var sGoThereTestInterface: GoThereTestInterface? = null

        const val TAG = "SearchEngineFragment"
        /**
         * Each key is prefixed with TAG, so this one is "SearchEngineFragment.SearchMode", which
         * keeps keys distinct inside shared bundles.
         */
        const val SEARCH_MODE_KEY = "$TAG.SearchMode"
        const val SEARCH_BUILDER_KEY = "$TAG.SearchBuilder"
        const val CONFIG_KEY = "$TAG.Config"
        const val MAP_DATA_KEY = "$TAG.MapData"
        const val TEXT_KEY = "$TAG.Text"
        const val SUBMIT_KEY = "$TAG.Submit"
        const val FROM_MICRO_KEY = "$TAG.FromMicro"
        const val CAN_DISPLAY_CONTACT_KEY = "$TAG.CanDisplayContact"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            searchEngineConfig: SearchEngineConfig,
            mapData: MapData,
            text: String?,
            submit: Boolean = false,
            fromMicro: Boolean = false,
            canDisplayContact: Boolean = true
        ): SearchEngineFragment {
            val fragment = SearchEngineFragment()
            val bundle = Bundle()
            bundle.putParcelable(CONFIG_KEY, searchEngineConfig)
            bundle.putParcelable(MAP_DATA_KEY, mapData)
            bundle.putString(TEXT_KEY, text)
            bundle.putBoolean(SUBMIT_KEY, submit)
            bundle.putBoolean(FROM_MICRO_KEY, fromMicro)
            bundle.putBoolean(CAN_DISPLAY_CONTACT_KEY, canDisplayContact)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Test-only switch that chooses whether prepareItineraryHolder uses the device position.
     */
    interface GoThereTestInterface {

        fun useMyLocation(): Boolean
    }

    /**
     * One query-change event: the field text plus whether it came from voice input, passed on to
     * SuggestionHelper.
     */
    data class SuggestSubject(
        val query: String,
        val fromMicro: Boolean
    )

    /**
     * Scoped to the activity; only consulted to decide whether a tap on an empty favorite opens
     * the account dialog or the favorites editor.
     */
    private val authViewModel: AuthViewModel by activityViewModels()

    private lateinit var rootView: View
    private lateinit var mainContainer: View
    private lateinit var searchEngineHeaderLayout: SearchEngineHeaderLayout
    internal lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: CalvevelProgressBar

    /** User feedback telling user he should disable location service.  */
    private lateinit var noAvailablePositionTextView: View
    private lateinit var emptyView: View
    private lateinit var searchEngineAdapter: SearchEngineAdapter
    private lateinit var noResultSearchButton: View
    private lateinit var noResultContainer: View
    private lateinit var microphoneHelper: MicrophoneHelper
    /**
     * True while the suggestions panel is active. It is restored from saved state, or taken from
     * config on a fresh start, and changed only through setSearchMode.
     */
    private var searchMode = false
    private var mapData: MapData? = null
    /**
     * Set first thing in onDestroyView; request callbacks return early when it is true so they
     * never touch released views.
     */
    private var viewDestroyed = false
    /**
     * When true, onQueryTextSubmit skips the places landing-page stat; it is reset to false after
     * every submit that reaches the search step.
     */
    private var pendingAddressSearch = false

    /**
     * Entry point of the suggestion pipeline: null until setupSuggestionPipeline runs, and
     * replaced by a new subject each time the pipeline is rebuilt after a failure.
     */
    private var querySubject: PublishSubject<SuggestSubject>? = null
    /**
     * Disposed in onDestroyView so no debounced or in-flight suggestion result arrives after the
     * views are gone.
     */
    private var suggestionSubscription: Disposable? = null
    /**
     * Kept across recreation through onSaveInstanceState. It is set when a query returns several
     * distinct locations, and reused when one of those location suggestions is clicked.
     */
    private var searchBuilder: SearchBuilder? = null

    /** Allow to skip fetching suggestions  if search is initiated programmatically */
    private var useRemoteSuggestions = true

    /**
     * Read from the arguments on first access only; the !! throws if CONFIG_KEY was not supplied.
     */
    private val configLazy: Lazy<SearchEngineConfig> = lazy {
        requireArguments().getParcelable<SearchEngineConfig>(CONFIG_KEY)!!
    }

    private val config: SearchEngineConfig
        get() = configLazy.value

    /**
     * Reads the live header text, so it is valid only between onCreateView and onDestroyView.
     */
    private val query
        get() = searchEngineHeaderLayout.query

    override fun onAnimationHeaderEnd() {
        // Nothing
    }

    override fun onAnimationHeaderStart() {
        // Nothing
    }

    override fun onContainerReady() {
        // Nothing
    }

    /**
     * Opens the panel from outside. The container is shown and announced before setSearchMode, so
     * the refreshed suggestions land in a visible list before focus is requested.
     */
    fun displaySuggestions(){
        showMainContainer()
        mListener?.onSuggestionsDisplayed()
        setSearchMode(true)
        requestSearchFocus()
        mListener?.onSearchInputVisibilityChanged(true)
    }

    /**
     * Counts as handled only when both the root and the suggestions container are visible.
     * Otherwise the view is reset and false is returned, so the caller carries on with its own
     * back handling.
     */
    override fun handleBackPressed(): Boolean {
        val handled = mainContainer.visibility == View.VISIBLE && rootView.visibility == View.VISIBLE
        if (handled) {
            onBackPressed()
        } else {
            onClear()
        }
        return handled
    }

    fun isInSearchMode(): Boolean {
        return searchMode
    }

    /**
     * Puts the recognized speech into the field without submitting it, flagged as voice input.
     */
    override fun microphoneSearch(search: String) {
        searchEngineHeaderLayout.setQuery(search, false, true)
    }

    /**
     * When the fragment comes back already in search mode, the listener is told again that the
     * input is visible.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (searchMode) {
            mListener?.onSearchInputVisibilityChanged(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parentFragment = parentFragment
        if (parentFragment is SearchEngineFragmentListener) {
            setListener(parentFragment)
        } else {
            val activity = activity
            if (activity is SearchEngineFragmentListener) {
                setListener(activity)
            }
        }
    }

    /**
     * The listener gets first refusal. An open favorites editor is closed as the whole back
     * action. Otherwise the header is disabled during the hide animation, and the spinner is
     * dismissed and the fragment removed only once the container is hidden.
     */
    override fun onBackPressed() {
        if (mListener?.interceptOnSearchEngineBackPressed() == true) {
            return
        }

        if (!removeFavoritesFragment()) {
            searchEngineHeaderLayout.isEnabled = false
            hideSearchEngine {
                mListener?.let {
                    it.dismissLoadingSpinner()
                    it.removeSearchEngineFragment()
                }
            }
        }
    }

    /**
     * Resets the header and status bar, cancels pending location queries, and returns the list as
     * the visible view.
     */
    override fun onClear() {
        resetSearchView()
        showRecyclerView()
    }

    /**
     * Contact access is applied here only when askForReadContactPermission returns true. Otherwise
     * the answer comes back through onRequestPermissionsResult with CONTACT_REQUEST_CODE.
     */
    override fun onContactPermissionAccepted() {
        if (PermissionHelper.askForReadContactPermission(this)) {
            handleContactAccess(mainContainer.context, true)
        }
    }

    override fun onContactPermissionRefused() {
        handleContactAccess(mainContainer.context, false)
    }

    /**
     * Map data always comes from the arguments. Search mode and the builder come from saved state
     * after recreation, or from config on a fresh start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapData = requireArguments().getParcelable<MapData>(MAP_DATA_KEY)
        if (savedInstanceState != null) {
            searchBuilder = savedInstanceState.getParcelable(SEARCH_BUILDER_KEY)
            searchMode = savedInstanceState.getBoolean(SEARCH_MODE_KEY, false)
        } else {
            searchMode = config.inSearchMode()
        }
    }

    /**
     * Binding order matters. initHeader needs rootView. setupRecyclerView creates the adapter that
     * setupListeners wires up. The pipeline is built last because its first events touch the
     * header and list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDestroyed = false
        if (container == null) {
            return null
        }
        rootView = inflater.inflate(R.layout.fragment_search_engine, container, false)
        (rootView as ViewGroup).layoutTransition = null

        // Filled once per process from the first view's context, then reused by every instance.
        if (myLocationLabel == null) {
            myLocationLabel = rootView.context.getString(R.string.my_location)
        }
        mainContainer = rootView.findViewById(R.id.search_engine_suggestions_container)
        initHeader()
        searchEngineHeaderLayout = rootView.findViewById(R.id.search_engine_search_layout)
        emptyView = rootView.findViewById(R.id.search_engine_empty)
        recyclerView = rootView.findViewById(R.id.search_engine_suggestions)
        progressBar = rootView.findViewById(R.id.search_engine_progress_bar)
        noAvailablePositionTextView = rootView.findViewById(R.id.search_engine_no_location_available)
        noResultContainer = rootView.findViewById(R.id.search_engine_no_result)
        noResultSearchButton = rootView.findViewById(R.id.search_engine_no_result_search)
        setupRecyclerView()
        setupListeners()

        // The contact-access message is refreshed only when the caller allowed contacts; a missing
        // key counts as not allowed.
        if (requireArguments().getBoolean(CAN_DISPLAY_CONTACT_KEY, false)) {
            searchEngineHeaderLayout.refreshAccessContactMessageContainer()
        }
        searchEngineHeaderLayout.setPrefix(config.prefixResId)
        setupSuggestionPipeline()
        microphoneHelper = MicrophoneHelper(this)

        return rootView
    }

    /**
     * Forwards the request for the logs screen to the listener.
     */
    override fun onDataXYLogsAccessRequired() {
        listener?.onDataXYLogsAccessRequired()
    }

    /**
     * viewDestroyed is raised before teardown so that search callbacks still in flight see it.
     * Touch and click listeners are removed, and the suggestion stream is disposed before the
     * listener hears of the destruction.
     */
    override fun onDestroyView() {
        viewDestroyed = true
        recyclerView.setOnTouchListener(null)
        noResultSearchButton.setOnClickListener(null)
        searchEngineHeaderLayout.onDestroyView()
        searchEngineAdapter.onDestroy()
        suggestionSubscription?.dispose()
        mListener?.onSearchEngineFragmentDestroyed()
        super.onDestroyView()
    }

    override fun onDisconnectUserAccount() {
        openCreateAccountDialog()
    }

    /**
     * Back from the favorites editor only closes the editor.
     */
    override fun onFavoriteBack() {
        removeFavoritesFragment()
    }

    override fun onFavoriteChanged(favorite: Favorite?) {
        removeFavoritesFragment()
    }

    /**
     * After a save the editor is closed, the listener told, and suggestions reloaded so the new
     * favorite appears in the list.
     */
    override fun onFavoriteSaved() {
        removeFavoritesFragment()
        listener?.onFavoriteSaved()
        refreshSuggestions()
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        onSearchFocused(hasFocus)
    }

    /**
     * Submits the my-location label as if typed, which routes through requestMyPositionSearch, but
     * only while in search mode.
     */
    override fun onLocationAvailable() {
        myLocationLabel?.let {
            if (isInSearchMode()) {
                onQueryTextSubmit(it)
            }
        }
    }

    /**
     * Shows the no-position message in place of the list.
     */
    override fun onLocationUnavailable() {
        showNoLocation()
    }

    /**
     * A long press on the header enters search mode the same way focus does, and consumes the
     * event.
     */
    override fun onLongClick(v: View): Boolean {
        onSearchFocused(true)
        return true
    }

    /**
     * The helper asks for the microphone permission when needed; its answer comes back through
     * onRequestPermissionsResult.
     */
    override fun onMicroClicked() {
        microphoneHelper.requestMicrophone(this)
    }

    /**
     * Dropping focus here stops the field from holding the keyboard while the page is paused.
     */
    override fun onPause() {
        searchEngineHeaderLayout.clearFocus()
        super.onPause()
    }

    /**
     * Section titles are shown only for an empty field. Every change, empty ones included, is
     * pushed into the pipeline so the list follows the text.
     */
    override fun onQueryTextChange(newText: String, fromMicro: Boolean) {
        searchEngineAdapter.setWithTitle(newText.isEmpty())
        querySubject?.onNext(SuggestSubject(newText, fromMicro))
    }

    /**
     * Checks run in order: the easter-egg lookup, then the logs string, then the activity-id
     * commands, then a my-position search, then a normal search. A true return means a search is
     * under way; every special string returns before any search starts.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        // Records the query in the stats state before any branch, so special strings are recorded
        // too.
        StatsBuilder().setQuery(query, null).updateStateParameters()
        val easterEgg = SearchEasterEgg.hasSearchEasterEgg(query)
        if (easterEgg != null) {
            mListener?.onSearchEasterEggDisplayed(easterEgg)
            // Don't process the search, it's not a real search
            return true
        } else {
            // Needs an exact match, ignoring case, unlike the activity-id commands, which only
            // need to contain their marker.
            if (query.equals(DATA_XY_LOGS_QUERY, ignoreCase = true)) {
                listener?.onDataXYLogsAccessRequired()
                return false
            } else if (query.contains(SET_ACTIVITY_ID_QUERY, ignoreCase = true)) {
                val activityId = query.removeRange(0, SET_ACTIVITY_ID_QUERY.length).toString()
                if (activityId.isNotEmpty()) {
                    MatchActivityDownloadManager.updateMatchActivityId(requireContext(), activityId)
                    CalvevelToast.makeText(requireContext(), "Updated activityID : [$activityId]", Toast.LENGTH_SHORT).show()
                } else {
                    CalvevelToast.makeText(requireContext(), "Should insert # SET ACTIVITYID #YOURACTIVITYID", Toast.LENGTH_SHORT).show()
                }
                return false
            } else if (query.contains(GET_ACTIVITY_ID_QUERY, ignoreCase = true)) {
                val activityId = MatchActivityDownloadManager.matchActivityId
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(GET_ACTIVITY_ID_QUERY, activityId)
                clipboard.setPrimaryClip(ClipData(clip))
                CalvevelToast.makeText(requireContext(), "activityID : [$activityId]. Copied on your clipboard", Toast.LENGTH_SHORT).show()
                return false
            } else if (query.contains(SET_ACTIVITY_ID_QUERY, ignoreCase = true)) {
                val activityId = query.removeRange(0, SET_ACTIVITY_ID_QUERY.length).toString()
                if (activityId.isNotEmpty()) {
                    MatchActivityDownloadManager.updateMatchActivityId(requireContext(), activityId)
                    CalvevelToast.makeText(requireContext(), "Updated activityID : [$activityId]", Toast.LENGTH_SHORT).show()
                } else {
                    CalvevelToast.makeText(requireContext(), "Should insert # SET ACTIVITYID #YOURACTIVITYID", Toast.LENGTH_SHORT).show()
                }
                return false
            } else if (query.contains(GET_ACTIVITY_ID_QUERY, ignoreCase = true)) {
                val activityId = MatchActivityDownloadManager.matchActivityId
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(GET_ACTIVITY_ID_QUERY, activityId)
                clipboard.setPrimaryClip(ClipData(clip))
                CalvevelToast.makeText(requireContext(), "activityID : [$activityId]. Copied on your clipboard", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // Becomes the return value: false when a my-position search could not start.
        val searching: Boolean
        var sendPlacesLandingPageStat = true
        searchEngineHeaderLayout.clearFocus()
        // A my-position search never sends the landing-page stat.
        if (myLocationLabel.equals(query, ignoreCase = true)) {
            sendPlacesLandingPageStat = false
            searching = requestMyPositionSearch()
        } else {
            searching = true
            searchQuery(query, saveInHistoric = true)
        }
        // The landing-page stat is sent only for the PLACE origin on a typed search, and only when
        // no address search is pending.
        if (sendPlacesLandingPageStat && config.origin == SuggestionOrigin.PLACE && !this.pendingAddressSearch) {
            sendLandingPageStat(StatsBuilder.LANDING_PAGE_SEARCH)
        }
        this.pendingAddressSearch = false
        return searching
    }

    /**
     * Any request code other than the contact one is passed to the microphone helper, which checks
     * the code itself.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PermissionHelper.CONTACT_REQUEST_CODE) {
            val granted = PermissionHelper.isPermissionGranted(requestCode, PermissionHelper.CONTACT_REQUEST_CODE, grantResults)
            handleContactAccess(mainContainer.context, granted)
        } else {
            microphoneHelper.onPermissionResult(this, requestCode, grantResults)
        }
    }

    /**
     * Runs on every resume: it announces readiness, hides account tips, installs the
     * keyboard-hiding touch listener, reopens the panel when in search mode, and applies a pending
     * initial text.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onResume() {
        super.onResume()
        mListener?.onSearchEngineReady(this)
        WelcomeAccountHelper.hideUserAccountTipsFragment(childFragmentManager, recyclerView.context)
        // Hide the keyboard when the user touches the suggestion list
        recyclerView.setOnTouchListener { v, _ ->
            KeyboardUtil.hideKeyBoard(v)
            // We're not consuming touch event
            false
        }

        if (searchMode) {
            showMainContainer()
            mListener?.onSuggestionsDisplayed()
        }

        // A pending text given as argument is applied only once
        val args = arguments!!
        val text = args.getString(TEXT_KEY)
        if (text != null) {
            // Clearing the key makes the initial text apply once; a later resume finds null and
            // leaves the field alone.
            args.putString(TEXT_KEY, null)
            val submit = args.getBoolean(SUBMIT_KEY, false)
            val fromMicro = args.getBoolean(FROM_MICRO_KEY, false)
            setSearchQuery(text, true, submit, fromMicro)
        }

        // Restores UI interaction in case an earlier hide animation disabled it and the page was
        // left before the animation ended.
        UiInteractionInterceptor.enableUiInteraction()
    }

    /**
     * Saves the mode and builder that onCreate restores after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SEARCH_MODE_KEY, searchMode)
        outState.putParcelable(SEARCH_BUILDER_KEY, searchBuilder)
        super.onSaveInstanceState(outState)
    }

    /**
     * After sign-in the welcome dialog closes and suggestions reload, so account favorites show
     * up.
     */
    override fun onSignInSuccess(type: String?) {
        dismissWelcomeLogin()
        refreshSuggestions()
    }

    override fun onUserConnected(notifyListener: Boolean) {
        dismissWelcomeLogin()
        refreshSuggestions()
    }

    /**
     * Runs once the fragment is added, so setSearchMode's isAdded guard passes and the stored mode
     * is applied to the header before the hint and left button are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSearchMode(searchMode)
        applyConfigToHeader()
    }

    /**
     * We assume that user comes to search view.
     */
    fun prepareItineraryHolder(suggestion: Suggestion) {
        showProgress()
        val dataHolder = ItineraryFormDataHolder()
        dataHolder.setDateNow()
        val context = mainContainer.context
        if (CalvevelAppBuildUtil.isForTest() && sGoThereTestInterface?.useMyLocation() != true) {
            searchArrival(dataHolder, suggestion)
        } else if (LocationUtil.isLocationServicesEnabled(context)) {
            SearchMyPositionHelper.searchWithMyPosition(context, ItineraryHolderPositionListener(dataHolder, this, suggestion))
        } else {
            searchArrival(dataHolder, suggestion)
        }
    }

    /**
     * Removal is committed only after the hide animation ends. commitAllowingStateLoss lets it run
     * even if state was saved in the meantime.
     */
    fun removeSelfWithAnimation(supportFragmentManager: FragmentManager) {
        searchEngineHeaderLayout.isEnabled = false
        hideSearchEngine {
            supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    /**
     * Forwards a category search unchanged to the listener.
     */
    override fun searchCategory(mapData: MapData, searchItem: CalvevelCategoryMenu) {
        mListener?.searchCategory(mapData, searchItem)
    }

    /**
     * Passing false resets the view without telling the listener the search was cleared.
     */
    private fun resetSearchView(sendSearchClearedEvent: Boolean = true) {
        StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(recyclerView.context, R.color.cui_status_bar_default_color))
        CalvevelDownloadManager.cancelGetLocationByQueryRequests()
        if (sendSearchClearedEvent) {
            mListener?.onSearchCleared()
        }
        searchEngineHeaderLayout.showSearchView()
        StatsWrapper.clearStatContext()
    }

    private fun showContactSuggestions(contacts: List<Suggestion>) {
        searchEngineAdapter.setContactList(contacts)
    }

    /**
     * The favorites section gets a title only while the field holds text, the opposite of the rule
     * for the other sections in onQueryTextChange.
     */
    private fun showFavorites(favorites: List<Suggestion>) {
        val search = searchEngineHeaderLayout.query
        val withTitle = !search.isNullOrEmpty()
        searchEngineAdapter.setFavoritesList(favorites, withTitle)
    }

    /**
     * Does nothing until the fragment is added. Activating focuses the field and reloads
     * suggestions, unless the arguments asked for an immediate submit. The cursor is moved to 0 in
     * both directions.
     */
    private fun setSearchMode(active: Boolean) {
        if (!isAdded) {
            // fragment was recreated but not yet linked to its activity
            return
        }
        searchMode = active
        if (active) {
            if (!requireArguments().getBoolean(SUBMIT_KEY, false)) {
                refreshSuggestions()
            }
            searchEngineHeaderLayout.focusSearchField()
        } else {
            searchEngineHeaderLayout.clearCustomFocus()
        }
        searchEngineHeaderLayout.setCursorSelection(0)
    }

    /**
     * Fails at once with an error observable when the map data has no bounding box. Otherwise
     * SuggestionHelper gets the live text, the box, the config origin and the favorite-editing
     * flag.
     */
    private fun fetchSuggestions(fromMicro: Boolean): Observable<SuggestionHolder> {
        val query = query
        val bb = mapData?.boundingBoxString
            ?: return Observable.error(Throwable("No bounding box available"))
        val config = config
        val statsBuilder = StatsBuilder()
        statsBuilder.setQuery(query, null).updateStateParameters()
        val context = recyclerView.context
        return SuggestionHelper.getSuggestions(context, query, bb, config.origin, config.editingFavorite, fromMicro)
    }

    /**
     * Fetch suggestions when coming back to this fragment.
     */
    private fun refreshSuggestions() {
        clearSuggestions()
        fetchSuggestions(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ applySuggestionHolder(it) }, { handleSuggestionFailure(it) })
    }

    /**
     * When the config says the page is inside a frame, the header gets no status-bar padding
     * (height 0); otherwise it is padded by the real status-bar height.
     */
    private fun initHeader() {
        val resources = rootView.resources
        val infoLayout = rootView.findViewById<RelativeLayout>(R.id.calvevel_search_layout_header_container)
        val statusBarHeight = if (!config.includingInFrame()) {
            ScreenSizeUtil.getStatusBarHeight(resources)
        } else {
            0
        }
        HeaderUtil.initFullScreenHeaderWithStatusBar(infoLayout, resources.getDimensionPixelSize(R.dimen.search_bar_infos_size), statusBarHeight)
        ThemeUtil.transparentStatusBar(activity)
    }

    /**
     * Applies the config's hint text and left-button visibility to the header.
     */
    private fun applyConfigToHeader() {
        searchEngineHeaderLayout.setQueryHint(getString(config.hintResId()))
        searchEngineHeaderLayout.displayLeftButton(config.withLeftButton())
    }

    /**
     * Despite its name, actAsItinerary is true for every origin except ITINERARY, and only then
     * are permission and location checked. For ITINERARY the listener is always called. For other
     * origins, a denied permission or a null current location returns false. The 300 ms post lets
     * the field lose focus before the listener acts.
     */
    private fun requestMyPositionSearch(): Boolean {
        val actAsItinerary = config.origin != SuggestionOrigin.ITINERARY
        if (!(!actAsItinerary || PermissionHelper.askForFineLocationPermission(activity))) {
            return false
        }
        if (actAsItinerary && CalvevelLocationManager.getInstance().currentLocation == null) {
            showNoLocation()
            return false
        }
        searchEngineHeaderLayout.clearFocus()
        searchEngineHeaderLayout.postDelayed({ mListener?.onMyPositionSubmit() }, 300)
        return true
    }

    /**
     * Returns true only when a favorites editor tagged with its class name was found and a removal
     * was committed.
     */
    private fun removeFavoritesFragment(): Boolean {
        val fm = childFragmentManager
        val favoritesFragment = fm.findFragmentByTag(SearchEngineFavoritesFragment::class.java.name)
        favoritesFragment?.let {
            fm.beginTransaction().remove(it).commitAllowingStateLoss()
            return true
        }
        return false
    }

    private fun requestSearchFocus() = searchEngineHeaderLayout.requestFocus()

    /**
     * Needs searchEngineAdapter and noResultSearchButton already bound, so it runs after
     * setupRecyclerView.
     */
    private fun setupListeners() {
        searchEngineHeaderLayout.setCalvevelSearchListener(this)
        searchEngineHeaderLayout.setOnLongClickListener(this)
        searchEngineHeaderLayout.setOnQueryTextFocusChangeListener(this)
        searchEngineAdapter.setClickListener(object : SearchEngineAdapter.ClickListener {
            override fun onCategoriesMenuSuggestionClick(item: CategoriesMenuItem) {
                onCategoriesMenuSelected(item)
            }

            override fun onItineraryClick(suggestion: Suggestion) {
                prepareItineraryHolder(suggestion)
            }

            override fun onSuggestionClick(suggestion: Suggestion, position: Int) {
                // note: position start from zero, but rank is expected to start from 1
                suggestion.rank = position + 1
                onSuggestionSelected(suggestion)
            }
        })
        // Resubmits the current text as a deeplink submit. setSearchQuery therefore turns remote
        // suggestions off for that change, and the flag is set back to true right after.
        noResultSearchButton.setOnClickListener {
            sendLandingPageStat(StatsBuilder.LANDING_PAGE_SEARCH)
            val query = searchEngineHeaderLayout.query
            setSearchQuery(query, fromDeeplink = true, submit = true, fromMicro = false)
            useRemoteSuggestions = true
        }
    }

    /**
     * waitingSubmit is true when no initial text was passed, so the adapter knows whether a
     * submitted search is expected.
     */
    private fun setupRecyclerView() {
        val context = recyclerView.context
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        val displayItineraryButton = config.showItineraryButton()
        val waitingSubmit = requireArguments().getString(TEXT_KEY).isNullOrEmpty()
        searchEngineAdapter = SearchEngineAdapter(displayItineraryButton, waitingSubmit)
        recyclerView.adapter = searchEngineAdapter
    }

    /**
     * Returns early when already visible, so repeated calls never replay the drop-down animation.
     */
    private fun showMainContainer() {
        if (mainContainer.visibility == View.VISIBLE) {
            return
        }
        mainContainer.visibility = View.VISIBLE
        if (config.enterExitAnimate()) {
            val anim = AnimationUtils.loadAnimation(mainContainer.context, R.anim.cui_slide_drop_down)
            mainContainer.startAnimation(anim)
        }
    }

    private fun openCreateAccountDialog() {
        WelcomeAccountHelper.openCreateAccountDialog(childFragmentManager, mainContainer.context)
    }

    /**
     * Like the other show helpers, this leaves exactly one of the list, progress bar, empty view,
     * no-result container and no-position message visible.
     */
    internal fun showRecyclerView() {
        recyclerView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        emptyView.visibility = View.GONE
        noResultContainer.visibility = View.GONE
        noAvailablePositionTextView.visibility = View.GONE
    }

    /**
     * Makes the whole page visible with the list showing, then opens the panel and tells the
     * listener.
     */
    private fun showSuggestionsView() {
        rootView.visibility = View.VISIBLE
        showRecyclerView()
        mListener?.onSuggestionsDisplayed()
        showMainContainer()
        mListener?.onSearchInputVisibilityChanged(true)
    }

    private fun showHistoric(historic: List<Suggestion>) {
        searchEngineAdapter.setHistoricList(historic)
    }

    /**
     * Hides the list while a search or route lookup runs.
     */
    internal fun showProgress() {
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
        noResultContainer.visibility = View.GONE
        noAvailablePositionTextView.visibility = View.GONE
    }

    /**
     * Also forces the root visible, since it can be called from location callbacks while the page
     * is hidden.
     */
    private fun showNoLocation() {
        rootView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        progressBar.visibility = View.GONE
        emptyView.visibility = View.GONE
        noResultContainer.visibility = View.GONE
        noAvailablePositionTextView.visibility = View.VISIBLE
    }

    /**
     * noResult true shows the container with the retry search button; false shows the plain empty
     * view. The adapter is emptied, but the list's own visibility is left unchanged.
     */
    private fun showEmptyState(noResult: Boolean) {
        rootView.visibility = View.VISIBLE
        searchEngineAdapter.clearAndNotify()
        progressBar.visibility = View.GONE
        if (noResult) {
            emptyView.visibility = View.GONE
            noResultContainer.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.VISIBLE
            noResultContainer.visibility = View.GONE
        }
        noAvailablePositionTextView.visibility = View.GONE
    }

    private fun sendContactAccessStat(allow: Boolean) {
        StatsBuilder().setContactAccessAllowed(allow).sendClickStat(R.id.contact_access)
    }

    /**
     * When the container is already gone the callback is not run, so callers check visibility
     * first. Without animation the callback runs at once. With animation, UI interaction stays
     * disabled until onAnimationEnd hides the container and runs the callback.
     */
    private fun hideMainContainer(callback: () -> Unit) {
        if (mainContainer.visibility == View.GONE) {
            return
        }
        if (!config.enterExitAnimate()) {
            mainContainer.visibility = View.GONE
            callback.invoke()
            return
        }

        UiInteractionInterceptor.disableUiInteraction()
        val anim = AnimationUtils.loadAnimation(mainContainer.context, R.anim.cui_slide_out_up)
        anim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                mainContainer.visibility = View.GONE
                UiInteractionInterceptor.enableUiInteraction()

                callback.invoke()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mainContainer.startAnimation(anim)
    }

    /**
     * The geolocation row is shown only when the config allows it; a null suggestion is passed on
     * as it is.
     */
    private fun setMyLocationSuggestion(suggestion: Suggestion?) {
        if (config.displayMyLocation()) {
            searchEngineAdapter.setMyLocationItem(suggestion)
        }
    }

    /**
     * The callback runs after the animation when the panel is open, or at once when it is closed.
     * Search mode is switched off right away, not at the end of the animation.
     */
    private fun hideSearchEngine(callback: () -> Unit) {
        if (mainContainer.visibility == View.VISIBLE) {
            hideMainContainer(callback)
            mListener?.onSearchInputVisibilityChanged(false)
            setSearchMode(false)
        } else {
            callback.invoke()
        }
        if (rootView.hasFocus()) {
            rootView.clearFocus()
        }
    }

    /**
     * Closes the welcome login dialog, if one is attached under its class name.
     */
    private fun dismissWelcomeLogin() {
        val fragment = childFragmentManager.findFragmentByTag(WelcomeLoginFragment::class.java.name)
        if (fragment is WelcomeLoginFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Replaces the list with one suggestion per candidate location, keeping the store's order.
     */
    private fun showLocationSuggestions(calvevelLocations: List<CalvevelLocation>) {
        showSuggestionsView()
        searchEngineAdapter.clear()
        val suggestions = ArrayList<Suggestion>(calvevelLocations.size)
        for (location in calvevelLocations) {
            suggestions.add(location.toSuggestion())
        }
        showSuggestions(suggestions)
    }

    /**
     * Called inside switchMap. A false useRemoteSuggestions swaps the request for an empty holder,
     * once only, since the flag is reset on every call.
     */
    private fun getSuggestionsFor(query: String, fromMicro: Boolean): Observable<SuggestionHolder> {
        val observable = if (useRemoteSuggestions) {
            fetchSuggestions(fromMicro)
        } else {
            Observable.just(SuggestionHolder())
        }
        // reset the default value
        useRemoteSuggestions = true
        if (query.isEmpty()) {
            // If we're about to remove suggestions from the recycler view,
            // we must do it right now because we're in the switchMap() when executed in this thread
            // We don't want to remove suggestions after the request has been received because
            // it may "blink" the list for a moment when switching the keyboard language.
            showRecyclerView()
        }
        return observable
    }

    /**
     * Turns query changes into suggestion requests (debounced outside of tests) and dispatches
     * their result to [applySuggestionHolder] or their error to [handleSuggestionFailure].
     */
    private fun setupSuggestionPipeline() {
        // The subject is created before the debounce is added, so callers always push into the raw
        // source.
        val source = PublishSubject.create<SuggestSubject>()
        var observable: Observable<SuggestSubject> = source
        if (!CalvevelAppBuildUtil.isForTest()) {
            // Timed on the main thread, so the switchMap below, which changes views, runs there too.
            observable = observable.debounce(debounceDelayMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        }

        suggestionSubscription = observable
            // An older query's request is dropped once a newer one comes, so its late result never
            // replaces the newer one's.
            .switchMap { suggestSubject -> getSuggestionsFor(suggestSubject.query, suggestSubject.fromMicro) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ applySuggestionHolder(it) }, { handleSuggestionFailure(it) })
        // Published only after the chain is subscribed, so no event is pushed into a subject that
        // nobody observes.
        querySubject = source
    }

    /**
     * Stores the choice and sends the stat. Allowing reloads suggestions so contacts appear;
     * refusing shows a toast. The contact message is refreshed in both cases.
     */
    private fun handleContactAccess(context: Context, allow: Boolean) {
        ContactHelper.allowAccessContact(context, allow)
        sendContactAccessStat(allow)
        if (allow) {
            refreshSuggestions()
        } else {
            CalvevelToast.makeText(context, R.string.access_contact_refused_message, Toast.LENGTH_LONG).show()
        }
        searchEngineHeaderLayout.refreshAccessContactMessageContainer()
    }

    /**
     * An error ends the Rx chain, so a new pipeline and subject are built for later keystrokes.
     * The no-result view appears only when the adapter holds no rows at all.
     */
    private fun handleSuggestionFailure(exception: Throwable) {
        Logger.v("Suggestion query failed : ${exception.message}")
        showRecyclerView()
        val itemCount = recyclerView.adapter!!.itemCount
        if (itemCount == 0) {
            showEmptyState(true)
        }
        // Retry debounce suggestion pipeline
        setupSuggestionPipeline()
    }

    /**
     * Each holder fills one adapter section chosen by its type. Only SUGGEST results change view
     * visibility, and a holder of any other type is ignored.
     */
    private fun applySuggestionHolder(holder: SuggestionHolder) {
        if (viewDestroyed) {
            return
        }
        val suggestions = holder.suggestions
        val type = holder.type
        when (type) {
            // contacts
            SuggestionHelper.CONTACT -> showContactSuggestions(suggestions)
            // favorites
            SuggestionHelper.FAVORITES -> showFavorites(suggestions)
            // current position
            SuggestionHelper.GEOLOCATION -> setMyLocationSuggestion(suggestions.firstOrNull())
            // historic
            SuggestionHelper.HISTORY -> showHistoric(suggestions)
            // text suggestions
            SuggestionHelper.SUGGEST -> {
                for (suggestion in suggestions) {
                    // Each brand icon URL is replaced by its screen-density version before
                    // display.
                    suggestion.brandIconUrl = CalvevelDensity.getPoiAssetUrlFromDensity(suggestion.brandIconUrl)
                }
                showSuggestions(suggestions)
                showRecyclerView()
                val itemCount = searchEngineAdapter.itemCount
                // Counts every adapter row, not just text suggestions, so favorites or history
                // already shown keep the no-result view away.
                if (itemCount == 0) {
                    showEmptyState(true)
                }
            }
        }
    }

    /**
     * An empty favorite opens the editor instead of searching. Otherwise the field is set to the
     * label, and the label decides the path: my position, a known location forwarded with the
     * stored builder, or a new text search.
     */
    private fun onSuggestionSelected(suggestion: Suggestion) {
        if (suggestion.isEmptyFavorite()) {
            openFavoritesEditor(suggestion.type)
            return
        }
        val userQuery = query
        // The text typed before selection is stored on the suggestion before the field is
        // overwritten below.
        suggestion.inputChars = userQuery
        searchEngineHeaderLayout.clearFocus()
        var sendPlacesLandingPageStat = false
        val searchCompleteText = TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels(", ", false))
        // With submit false this only rewrites the field. useRemoteSuggestions ends up true only
        // when the field already held that exact text, so replacing "par" with "Paris, France"
        // skips the remote fetch for the change this causes.
        setSearchQuery(searchCompleteText, false, submit = false, fromMicro = false)
        if (myLocationLabel.equals(searchCompleteText, ignoreCase = true)) {
            requestMyPositionSearch()
        } else if (suggestion.calvevelLocation != null) {
            CalvevelProviderHelper.addSearch(
                recyclerView.context,
                Suggestion.Type.search,
                TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels("\n")),
                suggestion.getStringImages(),
                suggestion.latitude,
                suggestion.longitude
            )

            searchBuilder?.let {
                mListener?.onSuggestionClicked(OnRequestSuccessHolder(it, suggestion))
            }
        } else {
            searchQuery(searchCompleteText, suggestion, true)
            sendPlacesLandingPageStat = true
        }
        StatsBuilder()
            .setQuery(searchCompleteText, suggestion)
            .updateStateParameters()
        // Only the text-search path sends the places landing-page stat.
        if (sendPlacesLandingPageStat && config.origin == SuggestionOrigin.PLACE) {
            sendLandingPageStat(StatsBuilder.LANDING_PAGE_SEARCH)
        }
    }

    /**
     * Runs the category search at once when the app menu is loaded. Otherwise it shows a spinner,
     * loads the menu, then runs it, even when the result is null.
     */
    private fun onCategoriesMenuSelected(item: CategoriesMenuItem) {
        searchEngineHeaderLayout.clearFocus()

        if (AppMenuHelper.hasAppMenu()) {
            searchCategoryItem(item)
        } else {
            mListener?.showLoadingSpinner()
            AppMenuHelper.getMenu(object : AppMenuHelper.AppMenuListener {
                override fun result(appMenu: AppMenu?) {
                    searchCategoryItem(item)
                    mListener?.dismissLoadingSpinner()
                }
            })
        }
    }

    /**
     * Logged-out users get the account dialog. Home and work slots map to their title and type;
     * any other type gets title id 0 and OTHER.
     */
    private fun openFavoritesEditor(type: Suggestion.Type) {
        if (!authViewModel.isLoggedIn()) {
            openCreateAccountDialog()
        } else {
            val (titleStringId, calvevelFavoriteType) = when (type) {
                Suggestion.Type.favoritesEmptyHome ->
                    R.string.account_favorite_home_label to CalvevelFavoriteType.HOME
                Suggestion.Type.favoritesEmptyWork ->
                    R.string.account_favorite_work_label to CalvevelFavoriteType.WORK
                else ->
                    0 to CalvevelFavoriteType.OTHER
            }

            val fragment = SearchEngineFavoritesFragment.newInstance(mapData, "", titleStringId, calvevelFavoriteType, null)
            val transaction = childFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)

            // Added over the root view under its class name, the tag removeFavoritesFragment looks
            // up.
            transaction.add(rootView.id, fragment, SearchEngineFavoritesFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    /**
     * A null query does nothing. The ITINERARY origin asks for POI_XOR_ADDRESS results and every
     * other origin for PLACES, and a given suggestion refines the request with the same settings.
     */
    private fun searchQuery(query: String?, suggestion: Suggestion? = null, saveInHistoric: Boolean) {
        if (query == null) {
            return
        }
        showProgress()
        val asItinerary= config.origin == SuggestionOrigin.ITINERARY
        val app = if (asItinerary) {
            GetLocationByQueryRequest.POI_XOR_ADDRESS
        } else {
            GetLocationByQueryRequest.PLACES
        }

        SearchManager.newBuilder(mapData, saveInHistoric)
            .withQuery(query, asItinerary, app)
            .apply {
                if (suggestion != null) {
                    withSuggestion(suggestion, asItinerary, app)
                }
            }
            .search(object : SearchCallback() {
                override fun onRequestSuccess(store: LocationStore) {
                    // The request can finish after the view is destroyed; its result is then
                    // dropped.
                    if (viewDestroyed) {
                        // user has already left
                        return
                    }
                    showRecyclerView()
                    val entityList: List<CalvevelLocation> = store.calvevelLocations
                    if (entityList.isEmpty()) {
                        showEmptyState(false)
                        return
                    }
                    val firstLocation = entityList.first()
                    // True when every result shares the first one's address, which includes the
                    // single-result case.
                    val isSeveralResultSameName = entityList.all { it.address == firstLocation.address }
                    // The list is shown only for more than one result with differing addresses,
                    // when the first is an address or the config forbids several responses. For
                    // example, two distinct addresses show the list, while two results at the same
                    // address are forwarded as one.
                    if (!isSeveralResultSameName &&
                        (firstLocation.isAddress || !config.canHaveSeveralResponses()) &&
                        entityList.size > 1) {
                        this@SearchEngineFragment.searchBuilder = getSearchBuilder()
                        showLocationSuggestions(entityList)
                    } else {
                        val searchEngineHeaderLayout = searchEngineHeaderLayout
                        val context = searchEngineHeaderLayout.context
                        // History entry: the raw query when typed, nothing for home or work
                        // favorites, otherwise the suggestion's labels, images and coordinates.
                        if (config.saveInHistoric()) {
                            if (suggestion == null) {
                                CalvevelProviderHelper.addSearch(context, Suggestion.Type.search, query, null, 0.0, 0.0)
                            } else if (suggestion.isHomeOrWorkFavorite()) {
                                // nothing to do
                            } else {
                                val latitude = suggestion.latitude
                                val longitude = suggestion.longitude
                                CalvevelProviderHelper.addSearch(
                                    context,
                                    suggestion.histType,
                                    TextFormatUtil.removeHtmlItalic(suggestion.getStringLabels("\n")),
                                    suggestion.getStringImages(),
                                    latitude,
                                    longitude
                                )
                            }
                        }
                        // even if we tell this engine support several responses,
                        // if incoming responses have same name, do not provide another view
                        var transmitStore = store
                        // Results sharing one address are narrowed to the first, even when several
                        // responses are allowed.
                        if (config.canHaveSeveralResponses() && isSeveralResultSameName) {
                            // only provide one response
                            transmitStore = store.copy(listOf(firstLocation))
                        }
                        mListener?.onRequestSuccess(OnRequestSuccessHolder(getSearchBuilder(), transmitStore))
                    }
                }

                // Dropped after destruction. Otherwise the empty view is shown with a toast, and
                // the message names the network when the device is offline.
                override fun onRequestFailure(t: Throwable) {
                    if (viewDestroyed) {
                        // user has already left
                        return
                    }
                    showRecyclerView()
                    showEmptyState(false)
                    var errorMessageId = R.string.unknown_error
                    val emptyViewContext = emptyView.context
                    if (!ConnectivityUtil.isConnected(emptyViewContext)) {
                        errorMessageId = R.string.error_no_network_enabled
                    }
                    CalvevelToast.makeText(emptyViewContext, errorMessageId, Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Does nothing unless the fragment is visible. It searches the arrival slot with the
     * suggestion's comma-joined label and reports through SearchArrivalRouteCallback.
     */
    internal fun searchArrival(holder: ItineraryFormDataHolder, arrivalSuggestion: Suggestion) {
        if (!isVisible) {
            return
        }
        val fetcher = RouteFetcher(activity, SearchArrivalRouteCallback(holder, this, arrivalSuggestion))
        fetcher.setQueryLocation(RouteFetcher.ARRIVAL_INDEX, TextFormatUtil.removeHtmlItalic(arrivalSuggestion.getStringLabels(", ", false)))
        fetcher.startLocationSearch()
    }

    /**
     * Sends a click stat against the page root, tagged with the given landing page.
     */
    internal fun sendLandingPageStat(@StatsBuilder.LandingPage landingPage: String) {
        StatsBuilder().setLandingPage(landingPage).sendClickStat(R.id.fragment_search_root)
    }

    /**
     * Wraps the item with the current map data into a category menu for the listener.
     */
    private fun searchCategoryItem(item: CategoriesMenuItem) {
        val menu = CalvevelCategoryMenu(item, mapData)
        mListener?.searchCategory(mapData, menu)
    }

    private fun showSuggestions(suggestions: List<Suggestion>) {
        searchEngineAdapter.setSuggestionList(suggestions)
    }

    /**
     * Acts only when focus is gained outside search mode. searchMode is checked again because
     * setSearchMode leaves it unchanged when the fragment is not added.
     */
    private fun onSearchFocused(focused: Boolean) {
        if (focused && !searchMode) {
            setSearchMode(true)
            mListener?.onSearchInputVisibilityChanged(true)
            if (searchMode) {
                showMainContainer()
                mListener?.onSuggestionsDisplayed()
            }
        }
    }

    private fun clearSuggestions() {
        searchEngineAdapter.setSuggestionList(null)
    }

    /**
     * Sets useRemoteSuggestions before the header fires its change event: it is false for any
     * submit, and true otherwise only for a deeplink or text equal to the current field. For
     * example, submit false with fromDeeplink true yields true.
     */
    private fun setSearchQuery(query: String, fromDeeplink: Boolean, submit: Boolean, fromMicro: Boolean) {
        useRemoteSuggestions = !submit && (this.query == query || fromDeeplink)
        searchEngineHeaderLayout.setQuery(query, submit, fromMicro)
    }
}
