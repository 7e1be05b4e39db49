/*
 * A settings screen for a commute alert, with departure and arrival addresses, a start time, seven
 * day toggles, an enable switch and a map area. The state lives behind mListener (start hour and
 * minute, selected days, enabled flag, addresses), and the fragment reads it when content is built
 * and writes user changes back to it. On each resume the addresses are refreshed and a car
 * itinerary fetch is started with a progress dialog showing. The hasItinerary flag, together with
 * at least one selected day, decides whether the validate menu item is enabled. Validation first
 * goes through a notification channel check, and click and switch listeners exist only between
 * onResume and onPause.
 */
package com.calvevel.app.pages.alerting

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.calvevel.app.R
import com.calvevel.app.alerting.AlertingNotificationManager
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.app.useraccount.data.CalvevelFavoriteType
import com.calvevel.app.util.AlertingDateUtils
import com.calvevel.app.util.NotificationHelper
import com.calvevel.app.util.UiInteractionInterceptor
import com.calvevel.app.view.helpers.ProgressDialogHelper
import com.calvevel.calvevel_common_ui.CalvevelDialog
import com.calvevel.utils.Logger

class MyAlertingFragment : BaseGreenScreenFragment<MyAlertingFragmentListener>(
    MyAlertingFragmentListener::class.java
) {

    /**
     * Map views: the container is shown only in portrait, and the overlay's on-screen rectangle is
     * handed to the listener so the map can be positioned under it.
     */
    private lateinit var mapContainer: View
    private lateinit var mapOverlay: View

    private lateinit var departureContainer: View
    private lateinit var departureImage: ImageView
    private lateinit var departure: TextView

    private lateinit var arrivalContainer: View
    private lateinit var arrivalImage: ImageView
    private lateinit var arrival: TextView

    private lateinit var enableSwitch: SwitchCompat
    private lateinit var startTime: TextView
    private lateinit var dayViews: List<CompoundButton>

    /**
     * Created in onAttach and dismissed and cleared in onDetach, so it is null while the fragment
     * is not attached.
     */
    private var progressDialogHelper: ProgressDialogHelper? = null
    /**
     * Built only when a listener exists at content creation; if it stays null, tapping the start
     * time with alerting enabled opens nothing.
     */
    private var timePickerDialog: TimePickerDialog? = null

    /**
     * Each assignment re-evaluates the validate button. For example, onErrorFetchCarItinerary sets
     * false, which disables validation whatever days are chosen.
     */
    var hasItinerary: Boolean = false
        set(value) {
            field = value
            mListener?.getSelectedDays()?.let { updateValidateButton(it) }
        }

    override fun getMainLayout(): Int = R.layout.fragment_green_screen_with_map

    override fun getContentViewLayoutId(): Int = R.layout.fragment_my_alerting_content

    override fun getCalvevelMenuLayoutResId(): Int = R.layout.calvevel_menu_validate_map

    /**
     * Lazy, so the arguments are read on first use rather than at construction, when newInstance
     * has not yet attached them.
     */
    private val fromHomeToWorkLazy = lazy { readFromHomeToWork(arguments) }
    private val fromHomeToWork: Boolean get() = fromHomeToWorkLazy.value

    override fun onCreateViewContent(view: ViewGroup, savedInstanceState: Bundle?) {
        departureContainer = view.findViewById(R.id.my_alerting_departure_container)
        departureImage = view.findViewById(R.id.my_alerting_departure_image)
        departure = view.findViewById(R.id.my_alerting_departure)

        arrivalContainer = view.findViewById(R.id.my_alerting_arrival_container)
        arrivalImage = view.findViewById(R.id.my_alerting_arrival_image)
        arrival = view.findViewById(R.id.my_alerting_arrival)

        mapContainer = view.findViewById(R.id.green_screen_map_container)
        mapOverlay = view.findViewById(R.id.green_screen_map_overlay)
        enableSwitch = view.findViewById(R.id.my_alerting_switch)
        startTime = view.findViewById(R.id.my_alerting_hour_start)

        // Index 0 is Monday, in the order of DAY_VIEW_IDS, and these indices match the boolean
        // array from getSelectedDays.
        dayViews = DAY_VIEW_IDS.map { view.findViewById(it) }
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        // The direction flag swaps both icons and hints: home to work shows the home icon first,
        // otherwise the office icon first.
        departureImage.setImageResource(if (fromHomeToWork) R.drawable.home else R.drawable.office)
        arrivalImage.setImageResource(if (fromHomeToWork) R.drawable.office else R.drawable.home)

        departure.setHint(
            if (fromHomeToWork) R.string.my_alerting_placeholder_address_home else R.string.my_alerting_placeholder_address_work
        )
        arrival.setHint(
            if (fromHomeToWork) R.string.my_alerting_placeholder_address_work else R.string.my_alerting_placeholder_address_home
        )
        // Placeholder grey; refreshHomeAndWorkFavorite switches to a different grey once an
        // address is present.
        departure.setTextColor(ContextCompat.getColor(requireContext(), R.color.cui_grey_3_3))
        arrival.setTextColor(ContextCompat.getColor(requireContext(), R.color.cui_grey_3_3))

        // Without a listener there is no time picker or day restore, and validation is disabled
        // outright.
        mListener?.let { listener ->
            val hour = listener.getStartHour()
            val minute = listener.getStartMinute()
            // The final true requests 24-hour mode; the picker starts at the listener's stored
            // hour and minute.
            timePickerDialog = TimePickerDialog(
                startTime.context,
                R.style.CalvevelTheme_Time_Picker,
                { _, hourPicked, minutePicked -> onTimeSet(hourPicked, minutePicked) },
                hour,
                minute,
                true
            )

            startTime.text = AlertingDateUtils.getTimeStringFromHourMinute(hour, minute)

            val selectedDays = listener.getSelectedDays()
            // Each entry maps to dayViews by index, so the array must have at most seven entries
            // or this throws.
            selectedDays.forEachIndexed { index, selected ->
                dayViews[index].isChecked = selected
            }

            updateValidateButton(selectedDays)

            // The state is applied directly because the switch's change listener is attached only
            // by setListeners in onResume.
            enableSwitch.isChecked = listener.isAlertingEnabled()
            applyAlertingEnabled(listener.isAlertingEnabled())
        } ?: run {
            setCalvevelMenuItemEnable(R.id.green_screen_header_validate, false)
        }

        updateMapOverlayLayout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        progressDialogHelper = ProgressDialogHelper.Builder()
            .cancellableOnTouchOutside(false)
            .build(context)
    }

    override fun onDetach() {
        progressDialogHelper?.run {
            if (isShowing) {
                dismiss()
            }
        }
        progressDialogHelper = null
        super.onDetach()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateMapOverlayLayout()
    }

    /**
     * Registers a one-shot layout listener that removes itself on its first callback, so
     * measurements are taken after layout. In portrait it passes the overlay's visible rectangle
     * and asks for a map padding refresh; in landscape it resets the content height instead.
     */
    private fun updateMapOverlayLayout() {
        mapContainer.visibility = if (mIsPortrait) View.VISIBLE else View.GONE
        mapOverlay.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mapOverlay.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (mIsPortrait) {
                    mListener?.let { listener ->
                        val coordinates = Rect()
                        mapOverlay.getGlobalVisibleRect(coordinates)
                        listener.setMapCoordinates(coordinates)
                        listener.refreshMapPadding()
                    }
                } else {
                    resetContentHeight()
                }
            }
        })
    }

    fun getLayerTransparentLeftWidthBorder(): Int {
        return mapOverlay.resources.getDimensionPixelOffset(R.dimen.alerting_screen_map_horizontal_padding)
    }

    /**
     * Same dimension as the left border, so the transparent area is symmetric.
     */
    fun getLayerTransparentRightWidthBorder(): Int {
        return mapOverlay.resources.getDimensionPixelOffset(R.dimen.alerting_screen_map_horizontal_padding)
    }

    fun getMarkerSize(context: Context): Int {
        return context.resources.getDimensionPixelSize(R.dimen.alerting_screen_marker_size)
    }

    override fun getTitle() = getString(R.string.my_alerting_title)

    /**
     * Order matters: the addresses are refreshed, which also starts the itinerary fetch, before
     * the click listeners are reattached.
     */
    override fun onResume() {
        super.onResume()
        UiInteractionInterceptor.enableUiInteraction()

        refreshHomeAndWorkFavorite()

        setListeners(true)

        // The display stat is sent only when the fragment is actually visible.
        if (isVisible) {
            StatsBuilder().sendDisplayStat(R.id.my_alerting_container)
        }
    }

    /**
     * Refresh home and work addresses and fetch the related car itinerary
     * If params are not filled the listener's current addresses are used
     */
    fun refreshHomeAndWorkFavorite(departureAddress: String? = mListener?.getDepartureAddress(), arrivalAddress: String? = mListener?.getArrivalAddress()) {
        // A null address leaves the hint and placeholder colour in place, but the fetch below
        // still runs with that null.
        departureAddress?.let {
            departure.text = departureAddress
            departure.setTextColor(ContextCompat.getColor(requireContext(), R.color.cui_grey_2))
        }
        arrivalAddress?.let {
            arrival.text = arrivalAddress
            arrival.setTextColor(ContextCompat.getColor(requireContext(), R.color.cui_grey_2))
        }
        fetchItinerary(departureAddress, arrivalAddress)
    }

    override fun onPause() {
        setListeners(false)
        super.onPause()
    }

    /**
     * The bottom minimum height is cleared first so the parent's reset is not constrained by the
     * earlier value.
     */
    override fun resetContentHeight() {
        val bottomLayout = content.findViewById<View>(R.id.my_alerting_bottom_container)
        bottomLayout.minimumHeight = 0
        super.resetContentHeight()
    }

    /**
     * The bottom container fills whatever minimum height remains. For example, a content minimum
     * of 1200 px with a top of 300 and an overlay of 500 gives a bottom minimum of 400; in
     * landscape the overlay counts as 0, giving 900.
     */
    override fun computeContentHeight() {
        super.computeContentHeight()
        val topLayout = content.findViewById<View>(R.id.my_alerting_top_container)
        val bottomLayout = content.findViewById<View>(R.id.my_alerting_bottom_container)
        val actionBorderTopHeight = topLayout.measuredHeight
        val mapOverlayHeight = if (mIsPortrait) {
            mapOverlay.measuredHeight
        } else {
            0
        }

        var limitHeight = content.minimumHeight - actionBorderTopHeight
        limitHeight -= mapOverlayHeight
        bottomLayout.minimumHeight = limitHeight
    }

    /**
     * Passing false detaches every listener set here so no callbacks arrive while paused; day
     * toggle listeners are handled in applyAlertingEnabled.
     */
    private fun setListeners(set: Boolean) {
        departureContainer.setOnClickListener(if (!set) null else View.OnClickListener { view -> onDepartureClick(view) })
        arrivalContainer.setOnClickListener(if (!set) null else View.OnClickListener { view -> onArrivalClick(view) })
        enableSwitch.setOnCheckedChangeListener(if (!set) null else CompoundButton.OnCheckedChangeListener { button, checked -> onEnableCheckedChanged(button, checked) })
        startTime.setOnClickListener(if (!set) null else onStartTimeClickListener)
    }

    /**
     * Guarded so nothing is shown while the fragment is detached or hidden; the overlay becomes
     * visible while waiting.
     */
    fun showProgressDialog() {
        if (isAdded && !isDetached && isVisible) {
            mapOverlay.visibility = View.VISIBLE
            progressDialogHelper?.show()
        }
    }

    /**
     * Same guard as showProgressDialog: if the fragment is not visible, the dialog stays up until
     * onDetach dismisses it.
     */
    fun hideProgressDialog() {
        if (isAdded && !isDetached && isVisible) {
            mapOverlay.visibility = View.INVISIBLE
            progressDialogHelper?.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    /**
     * The dialog is shown before the request so it covers the whole wait; ending it is left to
     * hideProgressDialog or onErrorFetchCarItinerary.
     */
    private fun fetchItinerary(departureAddress: String?, arrivalAddress: String?) {
        showProgressDialog()
        mListener?.fetchCarItinerary(departure.context, departureAddress, arrivalAddress)
    }

    /**
     * Validation proceeds only when the channel check returns true; otherwise the user sees a
     * dialog and must press validate again later.
     */
    override fun onCalvevelMenuItemClick(view: View) {
        super.onCalvevelMenuItemClick(view)
        if (view.id == R.id.green_screen_header_validate) {
            context?.let {
                if (checkNotificationChannel(it)) {
                    mListener?.onValidatePressed()
                }
            }
        }
    }

    /**
     * Held in a field so the same listener instance is reused on every attach.
     */
    private val onStartTimeClickListener = View.OnClickListener { onStartTimeClick(it) }

    /**
     * The departure's favourite type follows the direction: HOME when going home to work, WORK
     * otherwise.
     */
    private fun onDepartureClick(view: View) {
        mListener?.openEditFavorite(
            departure.text.toString(),
            if (fromHomeToWork) CalvevelFavoriteType.HOME else CalvevelFavoriteType.WORK
        )
        StatsBuilder().sendClickStat(R.id.my_alerting_departure_container)
    }

    private fun onArrivalClick(view: View) {
        mListener?.openEditFavorite(
            arrival.text.toString(),
            if (fromHomeToWork) CalvevelFavoriteType.WORK else CalvevelFavoriteType.HOME
        )
        StatsBuilder().sendClickStat(R.id.my_alerting_arrival_container)
    }

    private fun onEnableCheckedChanged(button: CompoundButton, checked: Boolean) {
        applyAlertingEnabled(checked)
    }

    /**
     * Writes the picked time to the listener and refreshes the label; nothing is stored without a
     * listener.
     */
    private fun onTimeSet(hour: Int, minute: Int) {
        mListener?.let { listener ->
            listener.setStartHour(hour)
            listener.setStartMinute(minute)
            startTime.text = AlertingDateUtils.getTimeStringFromHourMinute(hour, minute)
        }
    }

    /**
     * With alerting off, a tap turns the switch on instead of opening the picker, and the switch
     * listener then applies the enabled state.
     */
    private fun onStartTimeClick(view: View) {
        if (enableSwitch.isChecked) {
            timePickerDialog?.show()
        } else {
            enableSwitch.isChecked = true
        }
    }

    private val onDayCheckedChangeListener = CompoundButton.OnCheckedChangeListener { button, checked -> onDayCheckedChanged(button, checked) }

    /**
     * The index comes from the button id's position in DAY_VIEW_IDS; that entry of the array
     * returned by getSelectedDays is set, then validation is re-evaluated.
     */
    private fun onDayCheckedChanged(button: CompoundButton, checked: Boolean) {
        val index = DAY_VIEW_IDS.indexOf(button.id)
        mListener?.getSelectedDays()?.let { selectedDays ->
            selectedDays[index] = checked
            updateValidateButton(selectedDays)
        }
    }

    /**
     * Both conditions are required. For example, hasItinerary true with all seven days false keeps
     * validate disabled.
     */
    private fun updateValidateButton(selectedDays: BooleanArray) {
        val enableLaunch = hasItinerary && selectedDays.any { it }
        setCalvevelMenuItemEnable(R.id.green_screen_header_validate, enableLaunch)
    }

    /**
     * Ends the wait and, through the hasItinerary setter, disables validation.
     */
    fun onErrorFetchCarItinerary() {
        hideProgressDialog()
        hasItinerary = false
    }

    //<editor-fold desc="Permission">
    /**
     * Check that the alerting notification channel is enabled
     * Show a dialog if it is not, offering to open the application settings
     */
    private fun checkNotificationChannel(context: Context): Boolean {
        // Make sure the alerting channel exists
        AlertingNotificationManager.createChannelAlerting(context)
        
        // Defaults to enabled, so if the channel query throws, validation proceeds.
        var enable = true

        try {
            if (!NotificationHelper.isNotificationChannelEnabled(context, ".Alerting")) {
                enable = false
            }
        } catch (e: Exception) {
            Logger.e("Could not detect if notification channel has been enabled, use default value: true")
        }

        // The dialog is asynchronous; false is returned at once, whatever the user picks.
        if (!enable) {
            //Show a dialog to go to the application detail to enable notifications
            CalvevelDialog.CalvevelDialogBuilder(context)
                    .title(R.string.my_alerting_dialog_check_notification_title)
                    .message(R.string.my_alerting_dialog_check_notification_message)
                    .positiveButton(R.string.my_alerting_dialog_check_notification_positive)
                    .negativeButton(R.string.my_alerting_dialog_check_notification_negative)
                    .onClickListener(object : CalvevelDialog.DialogYesNoListener {
                        override fun onPositiveButtonClick() {
                            openAppSettings(context)
                        }

                        override fun onNegativeButtonClick() {
                            //Nothing to do
                        }
                    })
                    .build()
                    .show()
        }

        return enable
    }


    /**
     * Does nothing without an activity. It tries the app details screen first and falls back to
     * the general settings screen if nothing resolves.
     */
    private fun openAppSettings(context: Context) {
        val packageManager = getActivity()?.packageManager ?: return
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!tryStartActivity(intent, packageManager)) {
            val settingsIntent = Intent(android.provider.Settings.ACTION_SETTINGS)
            tryStartActivity(settingsIntent, packageManager)
        }
    }

    /**
     * Starts the intent only if an activity resolves, which avoids an ActivityNotFoundException;
     * the result tells the caller whether to fall back.
     */
    private fun tryStartActivity(intent: Intent, packageManager: PackageManager): Boolean {
        val componentName = intent.resolveActivity(packageManager)
        if (componentName != null) {
            startActivity(intent)
        }
        return componentName != null
    }
    //</editor-fold>

    private fun applyAlertingEnabled(enabled: Boolean) {
        // Without a listener, neither the stored flag nor the UI is updated.
        val listener = mListener ?: return

        listener.setAlertingEnabled(enabled)

        // When disabled, touching a day turns the switch on and consumes the touch, so the day
        // itself does not toggle.
        val unselectableListener =
                if (!enabled) View.OnTouchListener(function = { _, _ ->
                    enableSwitch.isChecked = true
                    true
                })
                else null

        // The day change listener is re-set on each call, which is harmless since it is the same
        // instance.
        dayViews.forEach {
            it.isSelected = enabled

            it.setOnCheckedChangeListener(onDayCheckedChangeListener)
            it.setOnTouchListener(unselectableListener)
        }

        // Only the selected state changes; the start time stays clickable, and onStartTimeClick
        // decides what a tap does.
        startTime.isSelected = enabled

        mListener?.getSelectedDays()?.let { updateValidateButton(it) }
    }

    companion object {
        const val TAG = "MyAlertingFragment"
        const val KEY_FROM_HOME_TO_WORK = "MyAlertingFragment.FromHomeToWork"

        /**
         * Monday to Sunday; a position in this array is the index into the selected days array.
         */
        private val DAY_VIEW_IDS = intArrayOf(
                R.id.my_alerting_monday,
                R.id.my_alerting_tuesday,
                R.id.my_alerting_wednesday,
                R.id.my_alerting_thursday,
                R.id.my_alerting_friday,
                R.id.my_alerting_saturday,
                R.id.my_alerting_sunday
        )

        /**
         * Stores the direction in the arguments bundle so it survives fragment re-creation.
         */
        fun newInstance(isFromHomeToWork: Boolean): MyAlertingFragment = MyAlertingFragment().apply {
            arguments = Bundle().also { bundle ->
                writeFromHomeToWork(bundle, isFromHomeToWork)
            }
        }

        /**
         * Yields true only when there is no bundle; a bundle without the key yields false from
         * getBoolean.
         */
        private fun readFromHomeToWork(bundle: Bundle?) = bundle?.getBoolean(KEY_FROM_HOME_TO_WORK) ?: true

        private fun writeFromHomeToWork(bundle: Bundle?, fromHomeToWork: Boolean) {
            bundle?.putBoolean(KEY_FROM_HOME_TO_WORK, fromHomeToWork)
        }
    }

}
