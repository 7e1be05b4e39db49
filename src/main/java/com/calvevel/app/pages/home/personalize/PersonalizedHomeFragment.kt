/*
 * Shows the home-page personalization screen, where the user sees and edits home and work
 * addresses, adds or removes one home-page favorite, picks a transport mode and toggles GPS
 * launch. The fragment is the view for PersonalizeHomePresenter, which gets it as `this`.
 * onContentViewCreated binds the views, wires the listeners and then calls presenter.onInit, and
 * the overridden view methods take the presenter's output. Edit and add clicks go to the host
 * listener. Removing the favorite goes straight through the activity-scoped AuthViewModel, and the
 * views are updated from the observed State.
 */
package com.calvevel.app.pages.home.personalize

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.pages.accountsignup.TransportModesView
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.stats.StatsPage
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.useraccount.data.State
import com.calvevel.app.util.airship.AirShipHelper
import com.calvevel.app.view.helpers.ProgressDialogHelper
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.CalvevelToast
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class PersonalizedHomeFragment: BaseGreenScreenFragment<PersonalizeHomeFragmentListener?>(PersonalizeHomeFragmentListener::class.java, true),
    PersonalizedHomeView {

    /**
     * Cached by fillFavorites so the click handlers can pass them on. They stay null until the
     * first fill, so an early edit click sends a null address.
     */
    private var homeAddress: String? = null
    private var workAddress: String? = null
    private var homeFavorite: Favorite? = null
    private lateinit var homeTextView: TextView
    private lateinit var workTextView: TextView
    private lateinit var favoriteTextView: TextView
    private lateinit var favoriteView: View
    private lateinit var homeViewEdit: View
    private lateinit var workViewEdit: View
    private lateinit var favoriteRemoveView: View
    private lateinit var addAddressView: LinearLayout

    lateinit var transportModesView: TransportModesView
    lateinit var gpsLaunch: SwitchCompat
    lateinit var gpsLaunchContainer: View
    lateinit var gpsLaunchTitle: View

    private lateinit var progressDialogHelper: ProgressDialogHelper

    /**
     * Built at field initialization, before any lateinit view exists. A view method that runs
     * before onContentViewCreated binds the views throws UninitializedPropertyAccessException.
     */
    private val presenter = PersonalizeHomePresenter(this)

    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same
     * activity.
     */
    private val authViewModel by activityViewModels<AuthViewModel>()

    override fun getTransportModeById(id: String): TransportModeStoreJson? = transportModesView.getTransportModeById(id)

    override fun initVehiclesList() {
        // Replaces any earlier listener. It passes viewLifecycleOwner so whatever the presenter
        // observes stops when the view is destroyed.
        transportModesView.listener = (object : TransportModesView.Listener {
            override fun onTransportModeSelected(selectedTransportMode: TransportModeStoreJson) {
                presenter.onSelectedTransportMode(authViewModel,selectedTransportMode, viewLifecycleOwner)
            }
        })
    }

    /**
     * progressDialogHelper only exists after initViews, so this must not be called before
     * onContentViewCreated.
     */
    override fun displayLoading(loading: Boolean) {
        if (loading) {
            progressDialogHelper.show()
        } else {
            progressDialogHelper.dismiss()
        }
    }

    override fun displayError(@StringRes errorMessage: Int) {
        // getString needs the fragment to be attached to a context.
        Toast.makeText(context,getString(errorMessage),Toast.LENGTH_LONG).show()
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_personalized_home
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        transportModesView = view.findViewById<TransportModesView>(R.id.home_personalize_transport_modes)
        // favorites
        homeViewEdit = view.findViewById<View>(R.id.home_personalize_home_edit)
        homeTextView = view.findViewById<TextView>(R.id.home_personalize_home_address)

        workViewEdit = view.findViewById<View>(R.id.home_personalize_work_edit)
        workTextView = view.findViewById<TextView>(R.id.home_personalize_work_address)

        favoriteView = view.findViewById(R.id.home_personalize_favorite_view)
        favoriteTextView = view.findViewById<TextView>(R.id.home_personalize_favorite_address)
        favoriteRemoveView = view.findViewById(R.id.home_personalize_favorite_remove_imageview)

        addAddressView = view.findViewById(R.id.home_personalize_add_address_view)

        gpsLaunch = view.findViewById(R.id.home_personalize_gps_home_value)
        gpsLaunchTitle = view.findViewById(R.id.home_personalize_gps_home_title)
        gpsLaunchContainer = view.findViewById(R.id.home_personalize_gps_home_container)

        // Runs before presenter.onInit, so the dialog helper and the click listeners are ready
        // before the presenter starts.
        initViews()

        presenter.onInit(requireContext())

        // Attached after onInit. A check state that updateGpsHomeLaunch sets synchronously during
        // init therefore does not reach onGpsLaunchChanged, but later programmatic changes to
        // isChecked do.
        gpsLaunch.setOnCheckedChangeListener(this::onGpsLaunchChanged)
    }

    /**
     * Runs for user taps and for programmatic changes alike. Every change goes to the presenter,
     * but a click stat is sent only when the switch turns on.
     */
    fun onGpsLaunchChanged(buttonView: CompoundButton, value: Boolean) {
        presenter.onChangeGPSLaunch(gpsLaunch.context, value)

        if(value){
            StatsBuilder().setScopeContext(StatsPage.Personnaliser)
                .setStateGPSHomeLaunch("Toggle_activation")
                .sendClickStat(R.id.home_personalize_gps_home_value)
        }
    }

    /**
     * enable only controls whether the row can be used. The checked state is applied either way,
     * so a disabled switch can still show as on.
     */
    override fun updateGpsHomeLaunch(enable: Boolean, gpsHomeChecked: Boolean) {
        gpsLaunchContainer.isEnabled = enable
        gpsLaunchTitle.isEnabled = enable

        gpsLaunch.isChecked = gpsHomeChecked
        gpsLaunch.isClickable = enable
        gpsLaunch.isFocusable = enable
    }

    override fun fillVehiclesList(filterFavorites: List<TransportModeStoreJson>) {
        // Passes a mutable copy, so the view never gets the presenter's list itself.
        transportModesView.fillVehiclesList(filterFavorites.toMutableList())
    }

    override fun fillFavorites(home: String?, work: String?, homePageFavorite: Favorite?) {
        homeAddress = home
        workAddress = work
        homeFavorite = homePageFavorite

        // A null address shows a placeholder on screen, but the cached field stays null.
        homeTextView.setText(home ?: getString(R.string.my_alerting_placeholder_address_home))
        workTextView.setText(work ?: getString(R.string.my_alerting_placeholder_address_work))

        // Exactly one of the add-address view and the favorite view is visible at a time.
        if(homePageFavorite == null) {
            addAddressView.visibility = View.VISIBLE

            favoriteView.visibility = View.GONE
        } else {
            addAddressView.visibility = View.GONE

            favoriteView.visibility = View.VISIBLE
            // A non-empty label wins. For example, label "Gym" shows "Gym", while a null or ""
            // label shows the address.
            favoriteTextView.setText(if(!homePageFavorite.label.isNullOrEmpty()) homePageFavorite.label else homePageFavorite.address)
        }
    }

    override fun selectedTransportMode(selectedTransportMode: TransportModeStoreJson) {
        transportModesView.selectedTransportMode(selectedTransportMode)
        // The profile is updated after each transport mode selection.
        AirShipHelper.updateProfile(transportModesView.context)
    }

    override fun getTitle(): String {
        return getString(R.string.home_personalize_title)
    }

    // Sets the click listeners and creates the progress dialog helper.
    private fun initViews() {
        homeViewEdit.setOnClickListener(this::onHomeEditClicked)
        workViewEdit.setOnClickListener(this::onWorkEditClicked)
        addAddressView.setOnClickListener(this::onAddFavoriteClicked)

        val progressBuilder = ProgressDialogHelper.Builder().cancellableOnTouchOutside(false)
        progressDialogHelper = progressBuilder.build(context)

        favoriteRemoveView.setOnClickListener(this::onFavoriteRemoveClicked)
    }

    /**
     * A display stat is sent on every resume, not only on the first display.
     */
    override fun onResume() {
        super.onResume()
        StatsBuilder().sendDisplayStat(R.id.personalize_home_fragment)
    }

    /**
     * Runs the same init path again, which reloads addresses, the favorite and the other settings
     * through the presenter.
     */
    fun refreshFavorites() {
        presenter.onInit(requireContext())
    }

    private fun onHomeEditClicked(view: View) {
        listener?.onEditFavoriteRequested(this.homeAddress, CalvevelFavoriteType.HOME)
    }

    private fun onWorkEditClicked(view: View) {
        listener?.onEditFavoriteRequested(this.workAddress, CalvevelFavoriteType.WORK)
    }

    private fun onAddFavoriteClicked(view: View) {
        listener?.onAddFavoriteRequested(CalvevelFavoriteType.HOME_PAGE)
    }

    private fun onFavoriteRemoveClicked(view: View) {
        CalvevelDialog.CalvevelDialogBuilder(view.context)
            .message(R.string.remove_favorite_dialog_message)
            .positiveButtonWithOk()
            .negativeButton(R.string.no)
            .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    // Reads homeFavorite when the user confirms, and does nothing if it is null.
                    // The delete result is observed with viewLifecycleOwner, so every emitted
                    // state is handled only while the view exists.
                    homeFavorite?.let { userFavorite ->
                        authViewModel.deleteFavorite(userFavorite).observe(
                            viewLifecycleOwner) { state -> onDeleteFavoriteResult(userFavorite, state)
                        }
                    }
                }

                override fun onNegativeButtonClick() {
                    // do nothing
                }
            })
            .build()
            .show()
    }

    private fun onDeleteFavoriteResult(userFavorite: Favorite, state: State<*>) {
        // Only Success and Error change the UI. Any other state, such as an in-progress one, is
        // ignored.
        when (state) {
            is State.Success<*> -> showFavoriteRemoved(userFavorite)
            is State.Error<*> -> showRemoveFavoriteError()
            else -> Unit
        }
    }

    private fun showFavoriteRemoved(favorite: Favorite) {
        // Returns silently if the fragment is detached, and the views are then left as they are.
        val context: Context = context ?: return
        // For example, label "Gym" gives the formatted success message with "Gym", while a null or
        // empty label gives the default message.
        val message = if (favorite.label.isNullOrEmpty()) context.getString(R.string.remove_favorite_success_message_default) else context.getString(
            R.string.remove_favorite_success_message, favorite.label)
        CalvevelToast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // Switches back to the add-address view locally, without asking the presenter to reload.
        favoriteView.visibility = View.GONE
        addAddressView.visibility = View.VISIBLE
    }

    private fun showRemoveFavoriteError() {
        val context: Context = context ?: return
        CalvevelToast.makeText(context, R.string.remove_favorite_error_message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Attaches an empty arguments bundle, so the fragment has no parameters.
         */
        fun newInstance(): PersonalizedHomeFragment {
            val args = Bundle()
            val fragment = PersonalizedHomeFragment()

            fragment.arguments = args
            return fragment
        }
    }
}
