/*
 * Shows two alert cards, home-to-work and work-to-home, and serves as the view of a presenter.
 * Each card is an inflated layout wrapped in a delegate, and the delegates are kept in a map by
 * alert type. Presenter calls are forwarded to the delegate for that type, and each delegate's
 * clicks go back to the presenter tagged with its type. The presenter is refreshed on resume,
 * whenever the activity-scoped alerts change, on user connection and on home/work favorite
 * refresh. Alert updates go through the shared AuthViewModel, and their results are observed with
 * the view lifecycle.
 */
package com.calvevel.app.pages.home.footer.alerting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.calvevel.account.model.Alert
import com.calvevel.account.model.Alert.Type.FROM_HOME_TO_WORK
import com.calvevel.account.model.Alert.Type.FROM_WORK_TO_HOME
import com.calvevel.app.R
import com.calvevel.app.pages.home.footer.NestedTabFragment
import com.calvevel.app.useraccount.AuthViewModel
import com.calvevel.app.useraccount.data.State
import com.calvevel.app.util.WelcomeAccountHelper

class MyAlertingInfoFragment : NestedTabFragment<MyAlertingInfoFragmentListener>(
    MyAlertingInfoFragmentListener::class.java
),
    MyAlertingInfoAlertView {

    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity.
     */
    private val authViewModel: AuthViewModel by activityViewModels()
    /**
     * The presenter gets this fragment as its view at construction. The setters it calls read
     * alerts, which throws if they run before onCreateContent.
     */
    private val presenter = MyAlertingInfoAlertPresenter(this)
    private lateinit var titleView: View
    /**
     * Holds exactly two entries. Any lookup for another type returns null, and every per-type
     * method below then does nothing.
     */
    private lateinit var alerts: Map<Alert.Type, MyAlertingInfoAlertDelegate>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An existing listener is kept. Otherwise the parent fragment must implement the
        // interface, or the cast throws.
        if (mListener == null) {
            mListener = parentFragment as MyAlertingInfoFragmentListener
        }
    }

    override fun onCreateContent(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Cast to ViewGroup because createAlertDelegate adds each card to it.
        val view = inflater.inflate(R.layout.fragment_my_alerting_info, container, false) as ViewGroup
        titleView = view.findViewById(R.id.my_alerting_info_title)
        // mapOf keeps insertion order, so the home-to-work card is added first and the loops below
        // visit it first. The id strings are the ones matched back in onSignInSuccess.
        alerts = mapOf(
            FROM_HOME_TO_WORK to createAlertDelegate(inflater, view, "HOMEWORK"),
            FROM_WORK_TO_HOME to createAlertDelegate(inflater, view, "WORKHOME")
        )
        // Tied to the view lifecycle, so the observer goes away with the view. Each emission
        // re-runs the presenter refresh.
        authViewModel.alerts.observe(viewLifecycleOwner) {
            refreshPresenter()
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // Listeners are removed while paused, so card clicks cannot reach the presenter until
        // onResume registers them again.
        for ((_, delegate) in alerts.entries) {
            delegate.unregisterListener()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each anonymous listener captures its own type, so the presenter knows which card was
        // clicked.
        for ((type, delegate) in alerts.entries) {
            delegate.registerListener(object : MyAlertingInfoListener {
                override fun onClickParent() {
                    presenter.onParentClick(type)
                }

                override fun onClickActivate() {
                    presenter.onActivateClick(type)
                }

                override fun onActivate(activate: Boolean) {
                    presenter.onAlertActivated(type, activate)
                }
            })
        }
        // The refresh runs after the listeners are in place.
        refreshPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onViewCreated()
    }

    override fun setTitle() {
        for ((_, delegate) in alerts.entries) {
            delegate.setTitle()
        }
    }

    override fun setInfo(type: Alert.Type, dayTitle: String, timesTitle: String, transportTitle: String) {
        val alertDelegate: MyAlertingInfoAlertDelegate? = alerts[type]
        if (alertDelegate != null) {
            alertDelegate.setInfo(dayTitle, timesTitle, transportTitle)
        }
    }

    override fun setInfoActivate(type: Alert.Type, isActivate: Boolean, enableAddressContainer: Boolean) {
        val alertDelegate: MyAlertingInfoAlertDelegate? = alerts[type]
        if (alertDelegate != null) {
            alertDelegate.setInfoActivate(isActivate, enableAddressContainer)
        }
    }

    override fun setAddress(type: Alert.Type, addressStart: String?, addressEnd: String?, isAlertAvailable: Boolean) {
        val alertDelegate: MyAlertingInfoAlertDelegate? = alerts[type]
        if (alertDelegate != null) {
            alertDelegate.setAddress(addressStart, addressEnd, isAlertAvailable)
        }
    }

    override fun openMyAlerting(homeToWork: Boolean) {
        // When no listener is set, the request is silently dropped.
        val fragmentListener = mListener
        if (fragmentListener != null) {
            fragmentListener.openMyAlerting(homeToWork)
        }
    }

    override fun connectAccount() {
        // Login is requested only while the fragment is visible.
        if (isVisible) {
            authViewModel.login()
        }
    }

    /**
     * Maps a delegate id back to its type, so "WORKHOME" gives FROM_WORK_TO_HOME. A null or
     * unknown id passes null to the presenter.
     */
    override fun onSignInSuccess(type: String?) = presenter.onSignInSuccess(
        when (type) {
            "HOMEWORK" -> FROM_HOME_TO_WORK
            "WORKHOME" -> FROM_WORK_TO_HOME
            else -> null
        }
    )

    override fun onUserConnected() {
        refreshPresenter()
    }

    override fun isConnected(): Boolean {
        return authViewModel.isLoggedIn()
    }

    override fun requestUpdateFailure(type: Alert.Type) {
        val alertDelegate: MyAlertingInfoAlertDelegate? = alerts[type]
        if (alertDelegate != null) {
            alertDelegate.requestUpdateFailure()
        }
    }

    override fun requestUpdateSuccess(type: Alert.Type, alertingEnabled: Boolean) {
        val alertDelegate: MyAlertingInfoAlertDelegate? = alerts[type]
        if (alertDelegate != null) {
            alertDelegate.requestUpdateSuccess(alertingEnabled)
        }
    }

    override fun resetView() {
        for ((_, delegate) in alerts.entries) {
            delegate.resetView()
        }
    }

    override fun updateAlert(alert: Alert, success: (Alert) -> Unit, error: (Exception) -> Unit) {
        // Each call observes a newly returned LiveData. Error and Success reach the callbacks, and
        // other states are ignored. Without a context, error is invoked at once with
        // IllegalAccessException.
        context?.let {
            authViewModel
                .updateAlert(alert)
                .observe(viewLifecycleOwner) {
                    when (it) {
                        is State.Error -> error(it.exception)
                        is State.Success -> success(it.value)
                        else -> Unit
                    }
                }
        } ?: error(IllegalAccessException("No android context available"))
    }

    override fun refreshHomeAndWorkFavorite() {
        super.refreshHomeAndWorkFavorite()
        refreshPresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code ACCOUNT_LOGIN counts, and it always reports the
        // home-to-work alert, whichever alert started the sign-in.
        if (requestCode == WelcomeAccountHelper.ACCOUNT_LOGIN && resultCode == Activity.RESULT_OK) {
            presenter.onUserConnected(FROM_HOME_TO_WORK)
        }
    }

    /**
     * Reuses the presenter's onResume as its general refresh entry point.
     */
    private fun refreshPresenter() {
        presenter.onResume()
    }

    private fun createAlertDelegate(inflater: LayoutInflater, parent: ViewGroup, alertID: String): MyAlertingInfoAlertDelegate {
        // Inflated with attachToRoot false and then added explicitly, so newView is the card
        // itself rather than the parent.
        val newView = inflater.inflate(R.layout.layout_my_alerting_info, parent, false)
        parent.addView(newView)
        return MyAlertingInfoAlertDelegate(newView, alertID)
    }

    companion object {
        fun newInstance(): MyAlertingInfoFragment {
            val fragment = MyAlertingInfoFragment()
            val args = Bundle()
            // The arguments bundle is set but carries no values.
            fragment.arguments = args
            return fragment
        }
    }
}
