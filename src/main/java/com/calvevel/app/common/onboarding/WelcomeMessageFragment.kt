/*
 * Shows the first-launch welcome screen, with a loading view and scrollable welcome content, and
 * ends onboarding for a host that implements WelcomeMessageListener. onAttach finds the host, and
 * the host's loading answer sets the flag that onCreateView uses to pick which view shows first.
 * The host then drives the screen through hideLoading, displayLoadingTimeout and
 * onMyLocationAvailableResult. Both buttons lead to finishWelcomeMessage, which clears both
 * onboarding flags and tells the host. onDetach drops the host, so later calls skip their
 * notifications.
 */
package com.calvevel.app.common.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.location.LocationUtil
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

class WelcomeMessageFragment : CalvevelBaseFragment() {

    /**
     * Null before onAttach and after onDetach; every use checks for null except the read right
     * after assignment in onAttach.
     */
    private var listener: WelcomeMessageListener? = null

    protected lateinit var genericContainer: View

    private lateinit var image: AutoMappedImageView

    private lateinit var scrollview: ScrollView

    private lateinit var loadingView: View

    /**
     * Decides whether a timeout brings up the error dialog and whether that dialog's retry does
     * anything; hideLoading sets it to false.
     */
    private var loading: Boolean = false

    private lateinit var permissionBackgroundView: View

    private fun onPositiveClick(view: View) {
        onGeolocOkClick()
    }

    private fun onNegativeClick(view: View) {
        StatsBuilder().sendClickStat(R.id.welcome_click_negative)
        // Declining geolocation ends onboarding the same way as an available location does.
        finishWelcomeMessage()
    }

    private fun finishWelcomeMessage() {
        // Uses a view-bound context, so this must not run before onCreateView has set
        // genericContainer.
        val context = genericContainer.context
        OnboardingHelper.saveDisplayLocationPermission(context, false)
        OnboardingHelper.saveDisplayWelcomeDescription(genericContainer.context, false)

        if (listener != null) {
            listener!!.onWelcomeMessageFinished()
        }
    }

    /**
     * Applies the image size dimension to both width and height, and the margin dimension to both
     * top and bottom, reading them from the view's current resources each time the orientation
     * changes.
     */
    private fun updateImageLayout() {
        val params = image.layoutParams as ViewGroup.MarginLayoutParams
        val size = image.resources.getDimensionPixelSize(R.dimen.welcome_message_image_size)
        val margin = image.resources
                .getDimensionPixelSize(R.dimen.welcome_message_image_margin)
        params.width = size
        params.height = size
        params.topMargin = margin
        params.bottomMargin = margin
        image.layoutParams = params
    }

    /**
     * Display the loading timeout error. Display an AlertDialog if we are still loading. Else
     * remove loading and display generic welcome message.
     */
    fun displayLoadingTimeout() {
        // A timeout while still loading keeps the loading view and shows the retry dialog;
        // otherwise the content view replaces the loading view.
        if (loading) {
            showNetworkErrorDialog()
        } else {
            setLoadingVisible(false)
            setScrollViewVisible(true)
        }
    }

    /**
     * Hide loading and display generic welcome view.
     */
    fun hideLoading() {
        loading = false
        setLoadingVisible(false)
        setScrollViewVisible(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // retrieve the listener on the parent fragment
        // if the parent is not a MessageListener then the parent
        // activity forced to implement it
        val parentFragment = getParentFragment()
        listener = if (parentFragment is WelcomeMessageListener) {
            parentFragment
        } else {
            // If neither the parent fragment nor the activity implements WelcomeMessageListener,
            // this cast throws, so one of them must implement it.
            activity as WelcomeMessageListener
        }

        // The stored value is the negation of the host's answer, and onCreateView reads it to
        // choose the first visible view.
        loading = !listener!!.isWelcomeMessageLoading()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_welcome_message, container, false)

        image = root.findViewById(R.id.welcome_message_image)
        genericContainer = root.findViewById(R.id.welcome_message_generic_container)
        scrollview = root.findViewById(R.id.welcome_message_scroll_view)
        loadingView = root.findViewById(R.id.welcome_message_loading)
        permissionBackgroundView = root.findViewById(R.id.welcome_message_show_permission_popup_background)

        val positiveButton = root.findViewById<View>(R.id.welcome_message_positive)
        positiveButton.setOnClickListener{ v: View -> onPositiveClick(v) }

        val negativeButton = root.findViewById<View>(R.id.welcome_message_negative)
        negativeButton.setOnClickListener{v: View -> onNegativeClick(v) }



        // Exactly one of the two views ends up visible; showing the scroll view also sends its
        // display stats.
        if (loading) {
            setLoadingVisible(true)
            setScrollViewVisible(false)
        } else {
            setScrollViewVisible(true)
            setLoadingVisible(false)
        }

        return root
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    fun onMyLocationAvailableResult() {
        finishWelcomeMessage()
    }

    fun onOrientationChanged(orientation: Int) {
        updateImageLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (listener != null) {
            // Runs after onCreateView, so the host can already call hideLoading or
            // displayLoadingTimeout, which need the views set there.
            listener!!.onWelcomeMessageDisplayed()
        }
    }

    /**
     * Set loading layout visible.
     *
     * @param visible true is visible, else false.
     */
    private fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Display error dialog in case a network error occurred while loading preferences
     */
    private fun showNetworkErrorDialog() {
        val context = requireContext()
        CalvevelDialog.CalvevelDialogBuilder(context)
                .title(R.string.welcome_message_error_nework_title)
                .message(R.string.welcome_message_error_nework_message)
                .positiveButton(R.string.retry)
                .onClickListener(object : CalvevelDialog.DialogYesNoListener {

                    override fun onPositiveButtonClick() {
                        // Retry acts only while still loading: it shows the loading view again and
                        // asks the host to reload. If hideLoading ran while the dialog was open,
                        // the click does nothing.
                        if (loading) {
                            setLoadingVisible(true)
                            if (listener != null) {
                                listener!!.onRetryLoad()
                            }
                        }
                    }

                    override fun onNegativeButtonClick() {

                    }
                }).build().show()

        StatsBuilder().sendDisplayStat(R.id.welcome_network_error)
    }

    /**
     * Set scroll view visible.
     *
     * @param visible true is visible, else false.
     */
    private fun setScrollViewVisible(visible: Boolean) {
        if (visible) {
            // Both stats are sent on every show, so each call to hideLoading or
            // displayLoadingTimeout that shows the content sends them again.
            StatsBuilder().sendDisplayStat(R.id.welcome_manage_geoloc)
            StatsBuilder().sendOnboardingStat(StatsBuilder.FIRST_LAUNCH)
            scrollview.visibility = (View.VISIBLE)
        } else {
            scrollview.visibility = (View.GONE)
        }
    }

    /**
     * Triggered when a click on the OK button happens in the geolocation permission part.
     * Shows the permission background, fades out the welcome content and finishes the
     * welcome message if localization is already possible.
     */
    private fun onGeolocOkClick() {
        StatsBuilder().sendClickStat(R.id.welcome_click_geoloc_ok)

        permissionBackgroundView.visibility = (View.VISIBLE)
        // The content fades to fully transparent while its visibility stays VISIBLE.
        scrollview.animate().alpha(0f).start()

        val canLocalize = LocationUtil.canLocalize(activity, null)

        // If localization is not yet possible, the screen stays faded until
        // onMyLocationAvailableResult ends it.
        if (canLocalize) {
            // quit welcome message once geolocation is available
            finishWelcomeMessage()
        }
    }

}
