/*
 * Edits the route options page by page and saves them. onCreate rebuilds the edit state in
 * dataManager from the saved bundle. onCreateView lists the modes that have options in a
 * horizontal slider over a ViewPager of content pages built from those modes, and the two follow
 * each other: a slider click moves the pager, and a page change selects the slider item. The
 * content pages report each change through the listener methods, which write it into dataManager.
 * Validating saves through the presenter, attached from onViewCreated to onDestroyView, only when
 * dataManager reports a change, and the answer comes back through showLoading, showSuccess and
 * showError.
 */
package com.calvevel.app.pages.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevel.app.R
import com.calvevel.app.pages.options.contents.MultiPathOptionsContentAdapter
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.app.pages.options.contents.favorites.MultiPathOptionsContentFavoritesFragment
import com.calvevel.app.pages.options.contents.speed.MultiPathOptionsContentSpeedFragment
import com.calvevel.app.pages.options.contents.vehicle.MultiPathOptionsContentVehicleFragment
import com.calvevel.app.pages.options.contents.vehicle.VehicleLayoutHolder
import com.calvevel.app.pages.options.data.InventoryStoreJsonHelper
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.WelcomeLoginFragmentListener
import com.calvevel.app.useraccount.WelcomeTipsLoginFragmentListener
import com.calvevel.app.util.WelcomeAccountHelper
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Route options page: a slider of the transport modes with options over one content page each
 * (favourite mode, vehicles, speeds). Validating saves the options and asks the routes again.
 */
@AndroidEntryPoint
class MultiPathOptionsFragment : Hilt_MultiPathOptionsFragment<MultiPathOptionsFragmentListener>(MultiPathOptionsFragmentListener::class.java),
    MultiPathOptionContract.View,
    MultiPathOptionsContentFavoritesFragment.Listener,
    MultiPathOptionsContentVehicleFragment.Listener,
    MultiPathOptionsContentSpeedFragment.Listener,
    WelcomeTipsLoginFragmentListener,
    WelcomeLoginFragmentListener {

    /**
     * Filled by Hilt when the fragment attaches, so onCreate can already use dataManager.
     */
    @Inject
    lateinit var presenter: MultiPathOptionContract.Presenter

    @Inject
    lateinit var dataManager: MultiPathOptionsDataManagerInject

    /**
     * Scoped to the activity, so this fragment sees the same auth state as the activity's other
     * fragments.
     */
    private val authViewModel: AuthViewModel by activityViewModels()

    /**
     * Set in onCreateView; used only while the view exists.
     */
    private lateinit var sliderAdapter: MultiPathOptionsSliderAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var validateButton: View

    private val sliderListener = object : MultiPathOptionsSliderAdapter.Listener {
        override fun onFavoritesModeClicked(view: View) {
            // The favourites page is always page 0.
            viewPager.currentItem = 0
        }

        override fun onTransportModeClicked(view: View, transportMode: TransportModeStoreJson) {
            sliderAdapter.selectedTransportMode = transportMode
            // The adapter's selection is set first, so contentIndex points to the page of the
            // clicked mode.
            viewPager.currentItem = sliderAdapter.selectedIndexes.contentIndex
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // null on a first creation; after a restore, the state written in onSaveInstanceState.
        dataManager.buildUIState(savedInstanceState?.getParcelable(UI_STATE_KEY))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_multipath_options, container, false)
        // With no listener attached, the back and validate callbacks do nothing.
        view.findViewById<View>(R.id.multipath_options_header_back).setOnClickListener { mListener?.onHeaderBackPressed() }
        validateButton = view.findViewById(R.id.multipath_options_validate)
        validateButton.setOnClickListener { validate() }

        // The content pages exist only for the modes that have options, in inventory order.
        val inventory = InventoryStoreJsonHelper.inventoryStoreJson
        // A null inventory gives an empty slider and, below, no pager adapter.
        val withOptionItems = inventory?.transportMode.orEmpty().filter { InventoryStoreJsonHelper.hasTransportOptions(it.id) }
        sliderAdapter = MultiPathOptionsSliderAdapter(inflater, sliderListener).apply { setItems(withOptionItems) }
        view.findViewById<RecyclerView>(R.id.multipath_options_slider).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = sliderAdapter
        }
        viewPager = view.findViewById(R.id.multipath_options_content)
        if (inventory != null) {
            // The content pages start from a snapshot of the edit state taken at view creation.
            viewPager.adapter = MultiPathOptionsContentAdapter(childFragmentManager, inventory, withOptionItems, dataManager.toUIState())
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Keeps the slider on the page shown after a swipe.
                sliderAdapter.selectByIndex(position)
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        // Asked after attachView, so the presenter can call showAccountTips back.
        presenter.requestShowAccountTips()
        mListener?.onMultiPathOptionsFragmentReady()
    }

    override fun onResume() {
        super.onResume()
        StatsBuilder().sendDisplayStat(R.id.page_my_path)
    }

    override fun onDestroyView() {
        // Detached before super, while the view still exists.
        presenter.detachView(this)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by onCreate through buildUIState.
        outState.putParcelable(UI_STATE_KEY, dataManager.toUIState())
    }

    /**
     * Back keeps the options as they were saved: nothing is consumed here.
     */
    fun handleBackPressed(): Boolean = false

    private fun validate() {
        if (dataManager.hasChanged()) {
            // The lambda defers reading the updated preferences until the presenter calls it.
            presenter.saveData(dataManager.toUIState(), { dataManager.updatedCalvevelUserPreferences }, authViewModel, this)
        } else {
            // Nothing changed: the host is told that neither the options nor the transport modes
            // were updated.
            mListener?.validate(false, false)
        }
    }

    // region MultiPathOptionContract.View

    override fun showSuccess(optionsHasUpdated: Boolean, transportModeOptionsHasUpdated: Boolean) {
        // Re-enables the button that showLoading disabled.
        validateButton.isEnabled = true
        mListener?.validate(optionsHasUpdated, transportModeOptionsHasUpdated)
    }

    override fun showError(isAccountError: Boolean) {
        // The button comes back so the user can try again; the message is a long toast.
        validateButton.isEnabled = true
        CalvevelToast.makeText(requireContext(), R.string.unknown_error, Toast.LENGTH_LONG).show()
    }

    override fun showLoading() {
        validateButton.isEnabled = false
    }

    override fun showAccountTips() {
        WelcomeAccountHelper.showTips(childFragmentManager, R.id.multipath_options_tips_container)
    }

    /**
     * The view's lifecycle, so observers stop at onDestroyView rather than when the fragment is
     * destroyed.
     */
    override fun lifeCycleOwner(): LifecycleOwner = viewLifecycleOwner

    // endregion

    // region account tips and sign-in dialog, both in the child fragment manager

    override fun onLoginButtonClicked() {
        // Both buttons open the same dialog in the child fragment manager.
        openCreateAccountDialog()
    }

    override fun onCreateAccountButtonClicked() {
        openCreateAccountDialog()
    }

    override fun onStartTipsAnimation(autoClose: Boolean, animId: Int) {
        // Nothing
    }

    override fun onSignInSuccess(incentiveName: String?) {
        // Nothing: the dialog closes itself, the tip was hidden as it opened
    }

    override fun onUserConnected(loggingInFromOptimalise: Boolean) {
        // Nothing: the dialog closes itself, the tip was hidden as it opened
    }

    override fun onContainerReady() {
        // Nothing
    }

    private fun openCreateAccountDialog() {
        WelcomeAccountHelper.openCreateAccountDialog(childFragmentManager, requireContext())
    }

    // endregion

    // region content pages

    override fun onTransportModeSelected(v: View, transportMode: TransportModeStoreJson) {
        // Each content callback writes into dataManager, which hasChanged reads in validate.
        dataManager.updateSelectedTransportMode(transportMode)
    }

    override fun onVehicleUpdated(vehicle: OptionsVehicle, holder: VehicleLayoutHolder) {
        dataManager.updateVehicle(vehicle, holder)
    }

    override fun onFilteredVehicleUpdated(vehicle: OptionsVehicle, isFiltered: Boolean) {
        dataManager.updateFilteredVehicle(vehicle, isFiltered)
    }

    override fun onSpeedChanged(vehicle: OptionsVehicle, speedIndex: Int) {
        dataManager.updateSpeed(vehicle, speedIndex)
    }

    override fun onTouchStateChange(isTouching: Boolean) {
        // A drag on a speed slider must not swipe the pages.
        viewPager.requestDisallowInterceptTouchEvent(isTouching)
    }

    override fun onGPSLinkClick() {
        mListener?.onGPSLinkClick()
    }

    // endregion

    companion object {
        private const val TAG = "MultiPathOptionsFragment"
        /**
         * Keys are prefixed with TAG to keep them apart from other entries in the same bundle.
         */
        private const val UI_STATE_KEY = "$TAG.UIState"
        private const val FROM_LATERAL_MENU_KEY = "$TAG.FromLateralMenu"
        private const val FROM_LIVE_MENU_KEY = "$TAG.FromLiveMenu"

        @JvmStatic
        fun newInstance(fromLateralMenu: Boolean, fromLiveMenu: Boolean) = MultiPathOptionsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(FROM_LATERAL_MENU_KEY, fromLateralMenu)
                putBoolean(FROM_LIVE_MENU_KEY, fromLiveMenu)
            }
        }
    }
}
