/*
 * Runs the preferences step of account setup, with home and work address rows, a transport mode
 * picker, an alerting block and a validate button. onContentViewCreated binds every widget, reads
 * the arguments from newInstance and hands them to the presenter, which is built with this
 * fragment as its view. User actions go out to the host listener: favorite editing, mode changes,
 * the alerting toggle and validation. The host calls back in through updateFavorite,
 * allowNextScreen, restore and validateScreen. The lateinit views are set only in
 * onContentViewCreated, so every other view method needs that call to have run first.
 */
package com.calvevel.app.pages.accountsignup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels

import com.calvevel.account.model.Favorite
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan
import com.calvevel.utils.Logger
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class PrepareAccountPreferencesFragment : BaseGreenScreenFragment<PrepareAccountPreferencesFragmentListener>(
    PrepareAccountPreferencesFragmentListener::class.java,
    true
), PrepareAccountPreferencesView {
    /**
     * Source of the displayed modes and the current selection; getTransportModeById looks modes up
     * here rather than in the presenter.
     */
    private lateinit var transportModesView: TransportModesView
    private lateinit var homeAddress: View
    private lateinit var homeAddressText: TextView
    private lateinit var workAddress: View
    private lateinit var workAddressText: TextView
    private lateinit var validateButton: Button
    private lateinit var alerting: ViewGroup
    private lateinit var alertingSwitch: SwitchCompat
    /**
     * Kept so that a running fade of the alerting block can be cancelled before updateAlerting
     * decides again.
     */
    private var alertingAnimator: ViewPropertyAnimator? = null
    /**
     * Built when the fragment is constructed, before any view exists; it only reaches widgets
     * through the view methods below.
     */
    private val presenter = PrepareAccountPreferencesPresenter(this)

    /**
     * Scoped to the activity, so this fragment and the activity share one AuthViewModel and one
     * login state.
     */
    override val authViewModel by activityViewModels<AuthViewModel>()

    override fun getTitle(): String = getString(R.string.prepare_preferences_title)

    override fun getContentViewLayoutId() = R.layout.fragment_prepare_account_preferences

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        view.run {
            transportModesView = findViewById(R.id.prepare_account_preferences_transport_modes)
            homeAddress = findViewById(R.id.prepare_account_preferences_address_home)
            homeAddressText = findViewById(R.id.prepare_account_preferences_address_home_text)
            workAddress = findViewById(R.id.prepare_account_preferences_address_work)
            workAddressText = findViewById(R.id.prepare_account_preferences_address_work_text)

            // Change color of text
            val color = workAddressText!!.resources.getColor(R.color.cui_grey_3_3)
            // Both address texts start grey; setHomeAddress and setWorkAddress turn them black
            // only when a non-null address arrives, so a row that has no address keeps the grey
            // look.
            workAddressText!!.setTextColor(color)
            homeAddressText!!.setTextColor(color)

            alerting = findViewById(R.id.prepare_account_preferences_alerting)
            alertingSwitch = findViewById(R.id.prepare_account_preferences_alerting_switch)
            validateButton = findViewById(R.id.prepare_account_preferences_validate)

            // Only a logged-in user gets the validate label; otherwise the button keeps the text
            // from the layout.
            if (authViewModel.isLoggedIn()) {
                validateButton!!.setText(R.string.validate)
            }
            // Throws if the fragment was created without arguments, so instances should come from
            // newInstance.
            val bundle = requireArguments()

            homeAddress?.setOnClickListener { v: View -> onHomeAddressClick(v) };
            workAddress?.setOnClickListener { v: View -> onWorkAddressClick(v) };
            validateButton?.setOnClickListener { v: View -> onValidateClick(v) };

            // The restore flag is true only when onSaveInstanceState wrote RESTORING_KEY earlier;
            // a fresh creation has a null state and passes false. A missing ALLOW_NEXT_SCREEN_KEY
            // reads as false, which disables validation.
            presenter.onInit(
                context,
                bundle.getString(HOME_KEY),
                bundle.getString(WORK_KEY),
                bundle.getParcelable(TRANSPORT_MODE_KEY),
                bundle.getBoolean(ALLOW_NEXT_SCREEN_KEY),
                savedInstanceState?.getBoolean(RESTORING_KEY) ?: false
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back from another screen records another display.
        StatsBuilder().sendDisplayStat(R.id.page_account_mytrips_preferences_setup)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only this flag is saved; addresses and mode are read again from the arguments, which the
        // fragment keeps across recreation.
        outState.putBoolean(RESTORING_KEY, true)
    }

    fun restore(
        homeAddress: String?,
        workAddress: String?,
        transportMode: TransportModeStoreJson?,
        nextScreenAllowed: Boolean,
        restore: Boolean
    ) {
        // Returns without doing anything when the fragment is not attached, because the presenter
        // needs a context.
        val context: Context = this.context ?: return
        presenter.onInit(context, homeAddress, workAddress, transportMode, nextScreenAllowed, restore)
    }

    override fun selectedTransportMode(transportMode: TransportModeStoreJson, change: Boolean) {
        transportModesView!!.selectedTransportMode(transportMode)
        // A false change updates only the picker, so the listener hears of a mode only when the
        // selection actually changed.
        if (change) {
            listener?.transportModeSelected(transportMode)
        }
    }

    override fun fillVehiclesList(transportModes: List<TransportModeStoreJson>) {
        transportModesView!!.fillVehiclesList(transportModes)
    }

    override fun updateAlerting(selectedMode: TransportModeStoreJson?, animate: Boolean) {
        // The alerting block applies only to the mode whose id is "voiture"; any other mode, or
        // null, hides it.
        val visibility = if (selectedMode?.id == "voiture") View.VISIBLE else View.GONE
        if (alertingAnimator != null) {
            alertingAnimator!!.cancel()
        }
        // Animates only when the visibility really changes. For example, switching away from
        // "voiture" while the block is shown makes it VISIBLE, fades alpha to 0 over 400 ms, and
        // sets GONE in onAnimationEnd.
        if (animate && visibility != alerting!!.visibility) {
            alerting!!.visibility = View.VISIBLE
            alertingAnimator =
                alerting!!.animate().alpha(if (visibility == View.VISIBLE) 1f else 0f).setDuration(400)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            alerting!!.visibility = visibility
                        }
                    })
            alertingAnimator?.start()
        } else {
            // No animation requested, or nothing to change, so the target visibility is applied at
            // once.
            alerting!!.visibility = visibility
        }
        // Alerting counts as enabled only when the block is shown and the switch is on; "voiture"
        // with the switch off reports false.
        listener?.enableAlerting(visibility == View.VISIBLE && alertingSwitch!!.isChecked)
    }

    override fun initAlerting() {
        val line1: TextView = alerting!!.findViewById(R.id.prepare_account_preferences_alerting_line_1)
        val start = SpannableStringBuilder(alerting!!.context.getString(R.string.my_account_home_to_work))
        // The span covers only the label and is set before appending, and INCLUSIVE_EXCLUSIVE does
        // not stretch over text added at its end, so the space and the default time keep the
        // normal font.
        start.setSpan(FiraMediumSpan(), 0, start.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        start.append(" ")
        start.append(alerting!!.context.getString(R.string.my_alerting_time_default_home))
        line1.text = start

        val line2: TextView = alerting!!.findViewById(R.id.prepare_account_preferences_alerting_line_2)
        val end = SpannableStringBuilder(alerting!!.context.getString(R.string.my_account_work_to_home))
        end.setSpan(FiraMediumSpan(), 0, end.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        end.append(" ")
        end.append(alerting!!.context.getString(R.string.my_alerting_time_default_work))
        line2.text = end
        // Switch changes go straight to the listener, not through the presenter.
        alertingSwitch!!.setOnCheckedChangeListener { buttonView, isChecked ->
            onAlertingSwitchChanged(
                buttonView,
                isChecked
            )
        }
    }

    override fun initVehiclesList() {

        // Picks in the list go to the presenter first; the listener hears of them only through
        // selectedTransportMode with change set.
        transportModesView.listener = object : TransportModesView.Listener {
            override fun onTransportModeSelected(selectedTransportMode: TransportModeStoreJson) {
                presenter.onSelectedTransportMode(selectedTransportMode)
            }
        }
    }

    override fun initView(home: String?, work: String?, nextScreenAllowed: Boolean) {
        this.setAddresses(home, work)
        allowNextScreen(nextScreenAllowed)
    }

    /**
     * Called by the host after a favorite has been edited; types other than HOME and WORK are
     * ignored, and a null address leaves the row unchanged.
     */
    fun updateFavorite(favorite: Favorite) {
        when (CalvevelFavoriteType.getTypeByFavoriteType(favorite.type)) {
            CalvevelFavoriteType.HOME -> {
                this.setHomeAddress(favorite.address)
            }

            CalvevelFavoriteType.WORK -> this.setWorkAddress(favorite.address)
            else -> {}
        }
    }

    private fun onHomeAddressClick(v: View) {
        val fragmentListener = listener
        if (fragmentListener != null) {
            // Passes the current row text, which is the layout's placeholder when no address has
            // been set yet.
            fragmentListener.openEditFavorite(homeAddressText!!.text.toString(), CalvevelFavoriteType.HOME)
        }
    }

    private fun onWorkAddressClick(v: View) {
        val fragmentListener = listener
        if (fragmentListener != null) {
            fragmentListener.openEditFavorite(workAddressText!!.text.toString(), CalvevelFavoriteType.WORK)
        }
    }

    private fun onValidateClick(v: View) {
        listener?.validateScreen();
    }

    private fun onAlertingSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val fragmentListener = listener
        if (fragmentListener != null) {
            fragmentListener.enableAlerting(isChecked)
        }
    }

    fun allowNextScreen(enable: Boolean) {
        // Validation can only start from the button, so disabling it blocks the next screen.
        validateButton!!.isEnabled = enable
    }

    private fun setAddresses(homeAddress: String?, workAddress: String?) {
        this.setHomeAddress(homeAddress)
        this.setWorkAddress(workAddress)
    }

    private fun setHomeAddress(homeAddress: String?) {
        // A null address keeps both the previous text and its grey or black color.
        homeAddress?.let { home ->
            homeAddressText!!.text = home
            // Change color of text
            val color = homeAddressText!!.resources.getColor(R.color.cui_black)
            homeAddressText!!.setTextColor(color)
        }
    }

    private fun setWorkAddress(workAddress: String?) {
        workAddress?.let { work ->
            workAddressText!!.text = work
            val color = workAddressText!!.resources.getColor(R.color.cui_black)
            workAddressText!!.setTextColor(color)
        }
    }

    override fun validateAccountError(throwable: Throwable) {
        Logger.e(throwable)
        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
        // Makes the same onValidateSuccess call as on success, so the host moves on even after an
        // error, once it has been logged and a toast shown.
        mListener?.onValidateSuccess()
    }

    override fun validateAccountSuccess() {
        mListener?.onValidateSuccess()
    }

    override fun displayError(@StringRes error: Int) {
        Toast.makeText(transportModesView!!.context, getString(error), Toast.LENGTH_LONG).show()
    }

    override fun getTransportModeById(id: String?): TransportModeStoreJson? {
        return this.transportModesView!!.getTransportModeById(id)
    }

    fun validateScreen(
        requestedFavorite: List<Favorite>?,
        requestedTransportMode: TransportModeStoreJson?,
        enableAlerting: Boolean
    ) {
        // The default alert labels are read from resources here, so the presenter receives them as
        // plain strings.
        val context: Context = validateButton!!.context;
        val defaultHomeToWork = context.getString(R.string.my_alerting_home_work_default_label)
        val defaultWorkToHome = context.getString(R.string.my_alerting_work_home_default_label)

        presenter.onValidate(
            requestedFavorite,
            requestedTransportMode,
            enableAlerting,
            authViewModel,
            defaultHomeToWork,
            defaultWorkToHome
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACCOUNT_SIGN_IN_REQUEST_CODE) {
            Logger.d("ACCOUNT_SIGN_IN resultCode=$resultCode")
            // Runs for every result code of the sign-in request. The confirmation dialog below
            // appears only for RESULT_OK while the user is still not logged in.
            mListener?.onValidateSuccess()
            val accountCreated = authViewModel.isLoggedIn()
            if (resultCode == Activity.RESULT_OK && !accountCreated) {
                StatsBuilder().sendDisplayStat(R.id.page_account_inscription_popin_confirm)
                CalvevelDialog.CalvevelDialogBuilder(validateButton!!.context).title(R.string.account_validate_success_title)
                    .message(R.string.account_validate_success_message)
                    .positiveButton(R.string.account_validate_success_action).build().show()
            }
        }
    }

    companion object {
        const val TAG: String = "PrepareAccountPreferencesFragment"
        const val ALLOW_NEXT_SCREEN_KEY: String = "PrepareAccountPreferencesFragment.AllowNextScreen"
        const val HOME_KEY: String = "PrepareAccountPreferencesFragment.Home"
        const val WORK_KEY: String = "PrepareAccountPreferencesFragment.Work"
        const val TRANSPORT_MODE_KEY: String = "PrepareAccountPreferencesFragment.TransportMode"
        const val RESTORING_KEY: String = "PrepareAccountPreferencesFragment.Restoring"
        /**
         * The request code onActivityResult matches to recognise the sign-in result.
         */
        const val ACCOUNT_SIGN_IN_REQUEST_CODE: Int = 200

        /**
         * Takes work before home, the reverse of the order in restore and initView; each value is
         * stored under its own key, so only the call site order matters.
         */
        fun newInstance(
            work: String?,
            home: String?,
            transportMode: TransportModeStoreJson?,
            allowNextScreen: Boolean
        ): PrepareAccountPreferencesFragment {
            val fragment = PrepareAccountPreferencesFragment()
            val bundle = Bundle()
            bundle.putBoolean(ALLOW_NEXT_SCREEN_KEY, allowNextScreen)
            bundle.putString(HOME_KEY, home)
            bundle.putString(WORK_KEY, work)
            bundle.putParcelable(TRANSPORT_MODE_KEY, transportMode)
            // The arguments outlive recreation, which is why onContentViewCreated can read them
            // again after a restore.
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
