/*
 * Shows the onboarding screen that asks for background location permission, swapping between a
 * loading view and the main layout depending on isLoading. The host, a parent fragment or the
 * activity implementing RequestBackgroundListener, is told when the view is displayed, when a
 * reload is retried and when the request is finished. Accepting logs a stat and asks for the
 * permission. Declining, or a later call to onMyLocationAvailableResult, stores that the popup
 * should no longer show and notifies the host. The host ends loading with hideLoading, or calls
 * displayLoadingTimeout to show a retry dialog if loading is still pending.
 */
package com.calvevel.app.common.onboarding

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.PermissionHelper

internal class RequestBackgroundPermissionFragment : CalvevelBaseFragment() {

    private var listener: RequestBackgroundListener? = null

    private var isLoading = false

    private lateinit var mainLayout: View

    private lateinit var loadingView: View

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun requestBackgroundLocation() {

        // The stat is sent before the system permission request, so it is logged even if the user
        // then denies it.
        StatsBuilder().sendClickStat(R.id.welcome_click_background_geoloc_ok)

        // The request does not finish here; finishing is driven by a later call to
        // onMyLocationAvailableResult.
        PermissionHelper.askForBackgroundLocationPermission(activity)
    }

    private fun finishRequest() {
        // mark that the popup for background location permission should no longer be displayed
        val context = mainLayout.context
        // Through OnboardingHelper, the flag is only written on Android Q and later.
        OnboardingHelper.saveDisplayBackgroundLocationPermission(context, false)

        listener?.onRequestBackgroundFinished()
    }

    fun displayLoadingTimeout() {

        // After hideLoading has cleared isLoading, a timeout just reveals the main layout instead
        // of showing the error dialog.
        if (isLoading) {
            showNetworkErrorDialog()
        } else {
            setLoadingVisible(false)
            setMainLayoutVisible(true)
        }
    }

    fun hideLoading() {
        // Clearing isLoading also makes the retry button in an open error dialog do nothing.
        isLoading = false

        setLoadingVisible(false)

        setMainLayoutVisible(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parent = this.parentFragment
        // The parent fragment is preferred; otherwise the hosting activity must implement the
        // listener, or the cast throws.
        listener = parent as? RequestBackgroundListener
                ?: activity as RequestBackgroundListener

        if (listener == null || listener!!.isRequestBackgroundLoading()) {
            isLoading = false
        } else {
            isLoading = true
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.request_background_permission_fragment, container, false)

        this.mainLayout = view.findViewById(R.id.request_background_permission_layout)
        this.loadingView = view.findViewById(R.id.request_background_loading)

        val declineButton = view.findViewById<View>(R.id.request_permission_deny_button)
        declineButton.setOnClickListener {
            StatsBuilder().sendClickStat(R.id.welcome_click_background_negative)

            finishRequest()
        }

        val acceptButton = view.findViewById<View>(R.id.request_permission_accept_button)
        acceptButton.setOnClickListener { requestBackgroundLocation() }

        // The initial visibility follows the isLoading value computed in onAttach, which runs
        // before this.
        if (isLoading) {
            setLoadingVisible(true)
            setMainLayoutVisible(false)
        } else {
            setMainLayoutVisible(true)
            setLoadingVisible(false)
        }

        return view
    }

    override fun onDetach() {
        // Clearing the listener makes any later callbacks, such as a dialog retry, reach no host.
        listener = null
        super.onDetach()
    }

    fun onMyLocationAvailableResult() {
        // Ends the request the same way as the decline button, but without the decline stat.
        finishRequest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listener?.onRequestBackgroundDisplayed()
    }

    private fun setMainLayoutVisible(visible: Boolean) {
        if (visible) {
            // The display stat is sent on each call that shows the layout, including from
            // hideLoading and displayLoadingTimeout.
            StatsBuilder().sendDisplayStat(R.id.welcome_manage_background_geoloc)
            mainLayout.visibility = View.VISIBLE
        } else {
            mainLayout.visibility = View.GONE
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showNetworkErrorDialog() {

        CalvevelDialog.CalvevelDialogBuilder(requireContext())
            .title(R.string.welcome_message_error_nework_title)
            .message(R.string.welcome_message_error_nework_message)
            .positiveButton(R.string.retry)
            .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                override fun onPositiveButtonClick() {
                    // The loading view is shown again, but the main layout keeps its current
                    // visibility; only the host's reload, followed by hideLoading, reveals it.
                    if (isLoading) {
                        setLoadingVisible(true)
                        listener?.onRetryLoad()
                    }
                }

                override fun onNegativeButtonClick() {
                    // no impl
                }
            }).build().show()

        StatsBuilder().sendDisplayStat(R.id.welcome_network_error)
    }
}
