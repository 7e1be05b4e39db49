/*
 * Shows the home screen's live menu: a horizontal list of home, work and home-page favorites, a
 * status row for live-time updates, a configurable banner, and entry points to trips,
 * personalization and login. LiveMenuPresenter drives the screen: the fragment forwards lifecycle,
 * location, login and favorites events to it, and the presenter calls back view methods such as
 * resetView, updatePos, updateHomeLiveTime and updateView. Views and both presenters are built in
 * onCreateContent, so they exist before onResume registers location listeners on the shared
 * CalvevelLocationManager; onPause removes them. A three-value state field gates location
 * permission requests so only one runs at a time. Once the user refuses, the request is not made
 * again until the update row is tapped. Tapping a favorite ends in a listener call that starts GPS
 * guidance or shows an itinerary, depending on stored preferences and a dialog shown once.
 */
package com.calvevel.app.pages.home.footer.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevel.account.model.AuthenticationConfiguration
import com.calvevel.account.model.Favorite
import com.calvevel.account.model.UserDataConfiguration
import com.calvevel.account.repository.alert.IAlertRepository
import com.calvevel.account.repository.favorite.IFavoriteRepository
import com.calvevel.account.repository.preference.IPreferenceRepository
import com.calvevel.account.repository.user.IUserRepository
import com.calvevel.account.service.AuthenticationService
import com.calvevel.account.service.UserDataService
import com.calvevel.app.R
import com.calvevel.app.common.LocationUtilQ
import com.calvevel.app.common.view.CalvevelConfigBannerHelper
import com.calvevel.app.common.view.CalvevelConfigBannerLayout
import com.calvevel.app.common.view.CalvevelConfigBannerPresenter
import com.calvevel.app.common.view.CalvevelConfigBannerView
import com.calvevel.app.pages.home.footer.live.autopromo.AutoPromoAdapter
import com.calvevel.app.pages.home.footer.live.autopromo.AutoPromoFragmentListener
import com.calvevel.app.pages.home.personalize.PersonalizedHomeUtils
import com.calvevel.app.stats.CalvevelStatsManager
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsPage
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.AuthenticationServicesUglyWrapper
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener
import com.calvevel.app.useraccount.data.AccountCustomizationPreferencesDataSource
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.FavoriteUtil
import com.calvevel.app.util.SpaceItemDecoration
import com.calvevel.app.util.WelcomeAccountHelper
import com.calvevel.app.util.didomi.DidomiHelper
import com.calvevel.common.model.LatLng
import com.calvevel.location.LocationUtil
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.location.OnMyLocationChangedListener
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.mytrips.MatchActivityDownloadManager
import com.calvevel.mytrips.MyTrips
import com.calvevel.mytrips.MyTripsConfig
import com.calvevel.utils.PreferencesHelper
import com.calvevel.webservices.resource.json.config.CalvevelConfigBanner
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.reflect.KClass

/**
 * The generic base receives the listener interface's class, and mListener is filled from the
 * parent fragment in onAttach if it is still null. The interfaces implemented here are the
 * callbacks used by the presenters, the favorites adapter, login and the banner.
 */
@AndroidEntryPoint
class LiveMenuFragment : Hilt_LiveMenuFragment<LiveMenuFragmentListener>(LiveMenuFragmentListener::class.java), LiveMenuView,
    AutoPromoFragmentListener, WelcomeLoginFragmentListener, CalvevelConfigBannerView, LiveMenuItemView.Listener {
    /**
     * Source-only IntDef, so lint limits the state field to the three companion constants; it has
     * no runtime effect.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(STATE_LOC_DEFAULT, STATE_LOC_PENDING, STATE_LOC_CANCEL_BY_USER)
    annotation class LocationState

    // Resolves the favorite repository from the account services wrapper
    private val favoriteRepository: IFavoriteRepository by lazy {
        val wrapper = AuthenticationServicesUglyWrapper
        val type: KClass<*> = IFavoriteRepository::class
        // The type being matched is the constant IFavoriteRepository::class, so the lookup takes
        // the IFavoriteRepository branch and returns wrapper.favoriteRepository without a cast.
        // Being lazy, it is first resolved when resetView checks for a home-page favorite.
        when (type) {
            AuthenticationService::class -> wrapper.authenticationService as IFavoriteRepository
            UserDataService::class -> wrapper.userDataService as IFavoriteRepository
            AuthenticationConfiguration::class -> wrapper.authConfiguration as IFavoriteRepository
            UserDataConfiguration::class -> wrapper.userConfiguration as IFavoriteRepository
            IUserRepository::class -> wrapper.userRepository as IFavoriteRepository
            IFavoriteRepository::class -> wrapper.favoriteRepository
            IAlertRepository::class -> wrapper.alertRepository as IFavoriteRepository
            IPreferenceRepository::class -> wrapper.preferencesRepository as IFavoriteRepository
            AccountCustomizationPreferencesDataSource::class -> wrapper.account as IFavoriteRepository
            else -> throw IllegalStateException(
                "Unable to inject the following type : " + IFavoriteRepository::class.java.simpleName
            )
        }
    }

    /**
     * All lateinit views and the presenter are assigned in onCreateContent; touching them earlier
     * throws UninitializedPropertyAccessException, which is why notifyIsDisplayed checks
     * isInitialized first.
     */
    private lateinit var noHomeWorkContainer: View
    private lateinit var homeWorkContainer: View
    private lateinit var noHomeOrWorkLogin: View
    private lateinit var livesRecyclerView: RecyclerView
    private lateinit var livesAdapter: LiveAdapter
    private lateinit var presenter: LiveMenuPresenter

    @Inject
    lateinit var calvevelStatsManager: CalvevelStatsManager

    /**
     * Scoped to the host activity, so login state and the favorites LiveData are shared with the
     * other fragments of that activity.
     */
    private val authViewModel: AuthViewModel by activityViewModels()

    private lateinit var updateText: TextView
    private lateinit var updateImageView: View
    private lateinit var updateContainer: ViewGroup
    private lateinit var layoutCalvevelConfig: CalvevelConfigBannerLayout
    private lateinit var presenterCalvevelConfig: CalvevelConfigBannerPresenter

    private lateinit var personalizeContainer: ViewGroup
    private lateinit var actionContainer: ViewGroup

    /**
     * Moves DEFAULT to PENDING when a permission request starts, then to DEFAULT or CANCEL_BY_USER
     * when the result arrives; an update-row tap moves CANCEL_BY_USER back to DEFAULT.
     */
    @LocationState
    private var state = STATE_LOC_DEFAULT
    /**
     * The presenter and presenterCalvevelConfig are created in onCreateContent, so this relies on the
     * view being built before resume. Availability is pushed before init so the presenter starts
     * from the current value.
     */
    override fun onResume() {
        super.onResume()
        val lm = CalvevelLocationManager.getInstance()
        presenter.onLocationAvailabilityChanged(lm.isLocationAvailable(activity))
        presenter.init()
        lm.addOnMyLocationListener(onMyLocationListener)
        lm.addOnLocationAvailabilityChangedListener(onLocationAvailabilityListener)
        // Pushes the last known location at once, so the presenter does not have to wait for the
        // next location update.
        refreshCurrentLocation()
        // Rebinds the banner on every resume, even though onCreateContent already bound it once.
        presenterCalvevelConfig.bind(null, "home")
    }

    override fun onPause() {
        super.onPause()
        val lm = CalvevelLocationManager.getInstance()
        // Removal works because the listeners are fields holding one instance each, the same
        // objects registered in onResume.
        lm.removeOnMyLocationListener(onMyLocationListener)
        lm.removeOnLocationAvailabilityChangedListener(onLocationAvailabilityListener)
    }

    private val onMyLocationListener: OnMyLocationChangedListener =
        OnMyLocationChangedListener { loc: Location -> this.handleLocationUpdate(loc) }

    private val onLocationAvailabilityListener: CalvevelLocationManager.OnLocationAvailabilityChangedListener =
        CalvevelLocationManager.OnLocationAvailabilityChangedListener {
            this.handleLocationAvailability(it)
        }

    private fun handleLocationAvailability(available: Boolean) {
        // Asks the manager for the current availability using the activity, and forwards that
        // result to the presenter.
        presenter.onLocationAvailabilityChanged(CalvevelLocationManager.getInstance().isLocationAvailable(activity))
    }

    private fun handleLocationUpdate(loc: Location) {
        presenter.onLocationChanged(loc)
    }

    override fun refreshHomeAndWorkFavorite() {
        presenter.onRefreshView()
    }

    /**
     * Looks up the views first, then wires clicks, then builds the adapter and presenters, and
     * subscribes to favorites last, so every field the presenter may call back into is already
     * set.
     */
    override fun onCreateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val ctx = container.context
        val view = inflater.inflate(R.layout.fragment_live_menu, container, false) as ViewGroup
        noHomeWorkContainer = view.findViewById(R.id.live_menu_no_home_work)
        noHomeOrWorkLogin = view.findViewById(R.id.home_not_connected_login)
        homeWorkContainer = view.findViewById(R.id.live_menu_container_home_work)
        livesRecyclerView = view.findViewById(R.id.live_menu_home_work)
        updateImageView = view.findViewById(R.id.live_menu_update_imageview)
        updateText = view.findViewById(R.id.live_menu_update)
        actionContainer = view.findViewById(R.id.live_menu_action_container)
        updateContainer = view.findViewById(R.id.live_menu_update_container)
        val tripsView = view.findViewById<View>(R.id.my_trips_view)
        tripsView.setOnClickListener { v: View -> onMyTripsClick(ctx, v) }
        updateContainer.setOnClickListener { v: View -> onUpdateClick(v) }
        personalizeContainer = view.findViewById(R.id.live_menu_personalize_container)
        personalizeContainer.setOnClickListener { v: View -> onPersonalizeClick(v) }
        noHomeWorkContainer.setOnClickListener { v: View -> onSetHomeWorkClick(v) }
        noHomeOrWorkLogin.setOnClickListener { v: View -> onConnectClick(v) }
        livesRecyclerView.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
        layoutCalvevelConfig = view.findViewById(R.id.live_menu_calvevel_config_banner)
        // Half the default margin is used as the gap between the horizontal favorite cards.
        val space = resources.getDimensionPixelOffset(R.dimen.cui_default_margin_half)
        livesRecyclerView.addItemDecoration(SpaceItemDecoration(space))
        // The adapter shows the cards in this order: HOME, WORK, then HOME_PAGE.
        val types = arrayListOf(CalvevelFavoriteType.HOME, CalvevelFavoriteType.WORK, CalvevelFavoriteType.HOME_PAGE)
        livesAdapter = LiveAdapter(types, this)
        livesRecyclerView.adapter = livesAdapter
        presenter = LiveMenuPresenter(this)
        presenterCalvevelConfig = CalvevelConfigBannerPresenter(this)
        presenterCalvevelConfig.bind(null, "home")
        // Observed with viewLifecycleOwner, so the observer ends with the view; every emission
        // triggers a full presenter refresh whatever the list contains.
        authViewModel.favorites.observe(viewLifecycleOwner) { favorites ->
            this.onFavoritesChanged(
                favorites
            )
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast runs only when no listener is set yet; a parent that does not implement
        // LiveMenuFragmentListener, or no parent at all, makes it throw.
        if (mListener == null) {
            mListener = parentFragment as LiveMenuFragmentListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, every mListener?. call below does nothing.
        mListener = null
    }

    override fun onLocationPermissionResultNotGranted() {
        super.onLocationPermissionResultNotGranted()
        // A refusal reported by the base class blocks the automatic request in
        // ensureContextWrapper until the update row is tapped.
        state = STATE_LOC_CANCEL_BY_USER
    }

    private fun onMyTripsClick(ctx: Context, v: View) {
        calvevelStatsManager.processOnView(StatsBuilder(), R.id.my_trips_view, CalvevelStatsManager.ViewAction.SEND_CLICK)
        // The trips screen gets the id of the current match activity and a flag, taken from the
        // consent helper, saying whether trips tracking is allowed.
        MyTrips.start(
            ctx, MyTripsConfig.Builder().apply {
                activityId = MatchActivityDownloadManager.matchActivityId
                isRGPDAccepted = DidomiHelper.isMyTripsEnable()
            }.build()
        )
    }

    private fun onSetHomeWorkClick(view: View) {
        StatsBuilder().sendClickStat(R.id.live_menu_set_home_work)
        presenter.onActionStartAccountPreferences()
    }

    override fun onUserConnected() {
        // the user is now connected
        // refresh home and work
        presenter.onRefreshView()
    }

    override fun isConnected(): Boolean {
        return authViewModel.isLoggedIn()
    }

    private fun onPersonalizeClick(view: View) {
        presenter.onActionPersonalize()
    }

    override fun openPrepareAccountPreferences() {
        mListener?.openPrepareAccountPreferences()
    }

    override fun openPersonalizedPreferences() {
        mListener?.openPersonalizedPreferences()
    }

    override fun chooseTransport() {
        mListener?.openMultiPathOptions()
    }

    override fun updateView() {
        livesAdapter.updateView()
    }

    override fun displayCalvevelConfigBanner(calvevelConfigBanner: CalvevelConfigBanner) {
        // Clicking opens the banner URL only while the fragment has an activity and the banner has
        // a URL; a missing action label becomes an empty title.
        layoutCalvevelConfig.bind(calvevelConfigBanner, object : CalvevelConfigBannerLayout.Listener {
            override fun onClickCalvevelConfigBanner(calvevelConfigBanner: CalvevelConfigBanner) {
                activity?.let { activity ->
                    calvevelConfigBanner.url?.let {
                        CalvevelConfigBannerHelper.openIntent(
                            activity = activity,
                            url = it,
                            title = calvevelConfigBanner.actionLabel ?: ""
                        )
                    }
                }
            }
        })
    }

    override fun clearCalvevelConfigBanner() {
        // Calling bind with no arguments clears the banner layout.
        layoutCalvevelConfig.bind()
    }

    /**
     * Handles address cards only. Clicks lacking an address or a location are dropped. GPS starts
     * directly when the user enabled GPS home launch, the transport mode and route allow it, a
     * route was computed and the card is not AlreadyThereState. If GPS launch is off but the
     * one-time dialog is still pending under the same conditions, the dialog asks. Otherwise the
     * itinerary is shown. For example, with the preference off, the dialog flag on and a route
     * present, the dialog appears; with the dialog flag already cleared, the itinerary opens.
     */
    override fun onAddressClicked(data: LiveMenuState) {
        if (data is AddressState) {
            if (data.address == null || data.loc == null) {
                return  // maybe log an error ...
            }
            val preferencesHelper =
                PreferencesHelper.getInstance(livesRecyclerView.context)
            val gpsHomeLaunchEnabled = PersonalizedHomeUtils.isGPSHomeLaunchEnabled(
                data.transportMode?.id,
                data.route
            )
            if (preferencesHelper.gpsHomeLaunch &&
                gpsHomeLaunchEnabled && data.route?.route != null && data !is AlreadyThereState
            ) {
                listener?.launchGPS(
                    data.type,
                    data.address,
                    data.route,
                    data.latLng,
                    data.loc,
                    data.transportMode
                )
                return
            }
            if (preferencesHelper.mustDisplayDialogGPSHomeLaunch()
                && gpsHomeLaunchEnabled && data.route?.route != null && data !is AlreadyThereState
            ) {
                displayGPSHomeLaunch(preferencesHelper, data)
            } else {
                listener?.watchItinerary(
                    data.type,
                    data.address,
                    data.latLng,
                    data.loc
                )
            }
        }
    }

    override fun connectAccount() {
        // Skipped while the fragment is not visible, so a hidden tab cannot open the login flow.
        if (isVisible) {
            listener?.connectAccount(authViewModel)
        }
    }

    /**
     * Enables nested scrolling of the list only while the tab is displayed
     */
    override fun notifyIsDisplayed(displayed: Boolean) {
        super.notifyIsDisplayed(displayed)
        if (::livesRecyclerView.isInitialized) {
            // Comparing first avoids calling the setter when the value is already right.
            if (livesRecyclerView.isNestedScrollingEnabled != displayed) livesRecyclerView.isNestedScrollingEnabled = displayed
        }
    }

    private fun displayGPSHomeLaunch(
        preferencesHelper: PreferencesHelper,
        data: AddressState
    ) {
        // The flag is cleared before the dialog is shown, so it appears only once whatever the
        // user answers, even if it is dismissed.
        preferencesHelper.saveMustDisplayDialogGPSHomeLaunch(false)
        val ctx = livesRecyclerView.context
        CalvevelDialog.CalvevelDialogBuilder(ctx)
            .title(R.string.dialog_gps_home_launch_title)
            .message(R.string.dialog_gps_home_launch_message)
            .positiveButton(R.string.yes)
            .negativeButton(R.string.dialog_gps_home_launch_no)
            .onClickListener(
                object : CalvevelDialog.DialogYesNoListener {
                    // Declining records the choice in stats and falls back to showing the
                    // itinerary, as a click with GPS launch off would.
                    override fun onNegativeButtonClick() {
                        StatsBuilder()
                            .setScopeContext(StatsPage.PopUpIncitationGPS)
                            .setStateGPSHomeLaunch("Non_Merci")
                            .sendClickStat(R.id.home_personalize_gps_home_value)
                        if (data.address != null && data.loc != null) {
                            listener?.watchItinerary(
                                data.type,
                                data.address,
                                data.latLng,
                                data.loc
                            )
                        }
                    }

                    override fun onPositiveButtonClick() {
                        // Accepting turns on GPS home launch, so later card clicks go straight to
                        // launchGPS without the dialog.
                        PreferencesHelper.getInstance(livesRecyclerView.context)
                            .saveGPSHomeLaunch(true)

                        StatsBuilder()
                            .setScopeContext(StatsPage.PopUpIncitationGPS)
                            .setStateGPSHomeLaunch("Oui")
                            .sendClickStat(R.id.home_personalize_gps_home_value)
                        // The preference is saved either way, but guidance starts now only when
                        // the route, address and location are all present.
                        if (data.route != null && data.address != null
                            && data.loc != null
                        ) {
                            listener?.launchGPS(
                                data.type, data.address, data.route,
                                data.latLng, data.loc, data.transportMode
                            )
                        }
                    }
                }
            )
            .build()
            .show()
    }

    private fun hasHomePageFavorite(): Boolean {
        val favorites = favoriteRepository.favorites
        // A null favorites list counts as having no home-page favorite.
        return favorites != null && with(FavoriteUtil) { favorites.hasHomePageFavorite() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code ACCOUNT_LOGIN is reported to the presenter as a
        // connection.
        if (requestCode == WelcomeAccountHelper.ACCOUNT_LOGIN && resultCode == Activity.RESULT_OK) {
            presenter.onUserConnected()
        }
    }

    private fun doNothing() {

    }

    override fun onAddAddressClicked(data: LiveMenuState) {
        if (data is AddAddressState) {
            // Only the home-page card sends this stat; every add-address card opens the editor for
            // its own favorite type.
            if (data.type == CalvevelFavoriteType.HOME_PAGE) {
                StatsBuilder()
                    .setScopeContext(StatsPage.Home_itineraire)
                    .sendClickStat(R.id.add_address_home_page)
            }
            listener?.openEditFavorite(data.type)
        }
    }

    override fun updatePos(loc: Location) {
        // The adapter keeps this position, so cards can use the user's current coordinates.
        livesAdapter.latLng = LatLng(loc.latitude, loc.longitude)
    }

    override fun updateHomeLiveTime(state: HomeLiveTimeState) {
        // The row is shown for every state except NothingToDo and is never hidden here, so once
        // shown it stays visible.
        if (state !is NothingToDoHomeLiveTime) {
            updateContainer.visibility = View.VISIBLE
        }
        updateText.text = when (state) {
            NoPositionHomeLiveTime -> getString(R.string.live_update_loc_error)
            NoItineraryHomeLiveTime -> getString(R.string.live_update_route_error)
            NoNetworkHomeLiveTime -> getString(R.string.live_update_error)
            LoadingHomeLiveTime -> getString(R.string.live_update_loading)
            // NothingToDo keeps whatever text is already shown.
            NothingToDoHomeLiveTime -> updateText.text
            is UpdateTimeHomeLiveTime -> getString(R.string.live_update, SimpleDateFormat("H:mm", Locale.FRANCE).format(state.time))
        }
    }

    /**
     * Refresh current location, useful when onResume was called
     */
    private fun refreshCurrentLocation() {
        val location = CalvevelLocationManager.getInstance().getCurrentLocation()
        // With no known location the presenter is not called, and it waits for the listener
        // instead.
        if (location != null) {
            presenter.onLocationChanged(location)
        }
    }

    private fun onConnectClick(view: View) {
        presenter.onActionConnect()
    }

    /**
     * The home-page favorite controls three views together, and the login prompt depends only on
     * connection. For example, a connected user with no home-page favorite sees the set-address
     * prompt, with the login prompt, cards and actions hidden.
     */
    override fun resetView() {
        val hasHomePageFavorite = hasHomePageFavorite()
        noHomeWorkContainer.visibility = if (hasHomePageFavorite) View.GONE else View.VISIBLE
        noHomeOrWorkLogin.visibility = if (isConnected()) View.GONE else View.VISIBLE
        homeWorkContainer.visibility = if (hasHomePageFavorite) View.VISIBLE else View.GONE
        actionContainer.visibility = if (hasHomePageFavorite) View.VISIBLE else View.GONE
    }

    override fun onSignInSuccess(type: String?) {
        presenter.onRefreshView()
    }

    private fun onFavoritesChanged(favorites: List<Favorite?>?) {
        presenter.onRefreshView()
    }

    private fun onUpdateClick(v: View) {
        // Only a refusal is reset; a PENDING state is left alone, so a tap during an ongoing
        // request does not start another.
        if (state == STATE_LOC_CANCEL_BY_USER) {
            state = STATE_LOC_DEFAULT
        }
        ensureContextWrapper()
    }

    override fun onUserConnected(notifyListener: Boolean) {
        presenter.onRefreshView()
    }

    /**
     * A refresh follows rotation so the presenter pushes the view state again.
     */
    override fun onOrientationChanged() {
        super.onOrientationChanged()
        presenter.onRefreshView()
    }

    override fun onAskLocationClicked() {
        // Does nothing while a request is pending or after a refusal, since ensureContextWrapper
        // needs state DEFAULT.
        ensureContextWrapper()
    }

    /**
     * When the last page of the promo pager is selected and the team item is not added yet, it
     * appends the team item and raises offscreenPageLimit to the adapter's new count so all pages
     * stay loaded. With three pages, selecting position 2 gives 2 + 1 == 3 and triggers the add.
     */
    private fun addTeamUp(autoPromoPagerTeam: ViewPager) {
        autoPromoPagerTeam.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                val adapter = autoPromoPagerTeam.adapter
                if (adapter is AutoPromoAdapter) {
                    if (!adapter.isAddedTeam) {
                        val nombreItems = autoPromoPagerTeam.adapter?.count
                        if (position + 1 == nombreItems) {
                            adapter.addTeamItem()
                            autoPromoPagerTeam.offscreenPageLimit = adapter.count
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun ensureContextWrapper() {
        // Needs an attached activity and state DEFAULT; PENDING is set before the request, so
        // repeated taps are ignored until onLocationPermissionResult runs.
        if (activity != null && state == STATE_LOC_DEFAULT) {
            state = STATE_LOC_PENDING
            val locationRequestCallback =
                CalvevelLocationManager.OnLocationRequestCallback { res: Boolean -> this.onLocationPermissionResult(res) }
            // check gps enable
            val res = LocationUtilQ.askForFinePermissionAndLocationAvailable(
                activity,
                locationRequestCallback
            )
            // On a result of OLD_BEHAVIOR the same callback is handed to LocationUtil.canLocalize, so
            // onLocationPermissionResult is still the single place the state leaves PENDING.
            if (res == LocationUtilQ.OLD_BEHAVIOR) {
                LocationUtil.canLocalize(activity, locationRequestCallback)
            }
        }
    }

    /**
     * Refreshes only on success, letting the presenter compute live times with the newly allowed
     * location.
     */
    private fun onLocationPermissionResult(res: Boolean) {
        if (res) {
            // at this step the user accepts ACCESS_FINE
            state = STATE_LOC_DEFAULT
            presenter.onRefreshView()
        } else {
            // at this step the user denies ACCESS_FINE
            // go to the previous step
            state = STATE_LOC_CANCEL_BY_USER
        }
    }

    override fun onContainerReady() {

    }

    companion object {
        const val TAG: String = "LiveMenuFragment"
        const val HAS_OPTIONS_MODE_CHANGED: String = "LiveMenuFragment.hasOptionsModeChanged"

        /**
         * These three values are the only ones LocationState allows for the state field.
         */
        const val STATE_LOC_DEFAULT: Int = 0

        const val STATE_LOC_PENDING: Int = 1

        const val STATE_LOC_CANCEL_BY_USER: Int = 2

        /**
         * The flag is stored in the fragment arguments under HAS_OPTIONS_MODE_CHANGED, so it
         * survives when the system recreates the fragment.
         */
        fun newInstance(animateTransportMode: Boolean): LiveMenuFragment {
            val fragment = LiveMenuFragment()
            val bundle = Bundle()
            bundle.putBoolean(HAS_OPTIONS_MODE_CHANGED, animateTransportMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
