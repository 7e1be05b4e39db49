/*
 * Shows one vehicle's speed picker, an optional personal-filter toggle and an optional GPS link,
 * and forwards what the user does to a host that implements Listener. newInstance puts three keys
 * in the arguments, and onSaveInstanceState writes the same three keys, so restoreState can read
 * either bundle the same way. onViewCreated picks the bundle and onStart applies it once the views
 * exist. The speed and GPS-link listeners are attached in onResume and removed in onPause, so host
 * callbacks only come while the fragment is resumed.
 */
package com.calvevel.app.pages.options.contents.speed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.calvevel.app.R
import com.calvevel.app.common.LockableScrollView
import com.calvevel.app.pages.options.MultiPathOptionUtilInject
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.app.pages.options.contents.vehicle.FilteredVehicleHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Lets the user choose the speed of the given vehicle.
 */
@AndroidEntryPoint
class MultiPathOptionsContentSpeedFragment : Hilt_MultiPathOptionsContentSpeedFragment() , SpeedLayout.TouchListener,
    SpeedLayout.OnSpeedSelectedListener, View.OnClickListener, FilteredVehicleHelper.Listener {

    companion object {
        const val TAG = "MultiPathOptionsContentVehicleFragment"

        // Argument and state restoration
        private const val ARG_VEHICLE = "$TAG.Vehicle"
        /**
         * The speed is kept as a key string, not as the layout index; multiPathOptionUtilInject
         * converts between the two.
         */
        private const val ARG_SELECTED_SPEED_KEY = "$TAG.selectedBikeSpeedKey"
        private const val ARG_PERSONAL_FILTERED = "$TAG.PersonalFiltered"

        /**
         * The vehicle is stored as its enum ordinal, which onCreate turns back into a constant by
         * indexing values().
         */
        fun newInstance(
            type: OptionsVehicle,
            selectedVehicleSpeedKey: String,
            isPersonalFilterSet: Boolean = false
        ): MultiPathOptionsContentSpeedFragment = MultiPathOptionsContentSpeedFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_VEHICLE, type.ordinal)
                putString(ARG_SELECTED_SPEED_KEY, selectedVehicleSpeedKey)
                putBoolean(ARG_PERSONAL_FILTERED, isPersonalFilterSet)
            }
        }
    }

    private lateinit var vehicle: OptionsVehicle
    private var listener: Listener? = null

    private var restoreBundle: Bundle? = null

    private lateinit var scrollView: LockableScrollView
    private lateinit var speedLayout: SpeedLayout
    private lateinit var filteredVehicleHelper: FilteredVehicleHelper
    private lateinit var gpsLink: View

    @Inject lateinit var multiPathOptionUtilInject: MultiPathOptionUtilInject

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Listener wins over the activity. If neither implements
        // it, the cast throws ClassCastException.
        val listener = (parentFragment as? Listener) ?: activity
        this.listener = listener as Listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.multipath_options_content_gps_link_container -> listener?.onGPSLinkClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(requireArguments()) {
            // A missing argument falls back to index 0, the first constant. An ordinal outside
            // values() throws.
            vehicle = OptionsVehicle.values()[getInt(ARG_VEHICLE, 0)]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.fragment_multipath_options_content_speed, container, false)
        scrollView = view.findViewById(R.id.multipath_options_content_speed_scrollview)
        view.findViewById<TextView>(R.id.multipath_options_content_speed_title).apply {
            setText(vehicle.title)
        }
        speedLayout = view.findViewById(R.id.multipath_options_content_speed)
        gpsLink = view.findViewById(R.id.multipath_options_content_speed_gps)
        filteredVehicleHelper = FilteredVehicleHelper(view.findViewById(R.id.filtered_vehicle_content), this)
        // The filter section is only bound and shown for vehicles with a personalFilter. Its
        // includePersonalTitle is asserted non-null, so a null value throws here.
        vehicle.personalFilter?.let {
            val includePersonalTitle = view.context.getString(it.includePersonalTitle!!)
            val includePersonalLabel = view.context.getString(it.includePersonalLabel)
            val includePersonalDescription = view.context.getString(it.includePersonalDescription)
            filteredVehicleHelper.bindTexts(includePersonalTitle, includePersonalLabel, includePersonalDescription)
            filteredVehicleHelper.setVisible(true)
        }
        speedLayout.apply {
            tag = getString(vehicle.title)
            setSpeedInfo(vehicle.speedInfo)
        }
        return view
    }

    override fun onDetach() {
        // Cleared so that late callbacks do not reach a host the fragment has left.
        listener = null
        super.onDetach()
    }

    override fun onFilteredUpdated(isFiltered: Boolean) {
        // The vehicle is passed with the flag so one host can tell several of these fragments
        // apart.
        listener?.onFilteredVehicleUpdated(vehicle, isFiltered)
    }

    override fun onPause() {
        setListenersEnabled(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setListenersEnabled(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            putInt(ARG_VEHICLE, vehicle.ordinal)
            // The current index is turned back into a key so the saved state has the same form as
            // the arguments.
            putString(ARG_SELECTED_SPEED_KEY, multiPathOptionUtilInject.speedLayoutIndexToKey(speedLayout.selectedSpeed))
            putBoolean(ARG_PERSONAL_FILTERED, filteredVehicleHelper.isFiltered())
        }
    }

    override fun onSpeedSelected(speedIndex: Int) {
        // This forwards the raw layout index, not the key stored in the bundles.
        listener?.onSpeedChanged(vehicle, speedIndex)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but the bundle is applied only on the first start after the view
        // is created, so a later start keeps the user's current speed and filter.
        restoreBundle?.let { restoreState(it) }
        restoreBundle = null
    }

    override fun onTouchStateChange(isTouching: Boolean) {
        // Turns scrolling off while a finger is on the speed layout, so dragging the picker does
        // not also scroll the page.
        scrollView.scrollable = !isTouching
        listener?.onTouchStateChange(isTouching)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state comes before the arguments, so after recreation the user's last choice wins
        // over the values the fragment was created with.
        restoreBundle =  savedInstanceState ?: requireArguments()
    }

    private fun restoreState(bundle: Bundle) {
        // The key is asserted non-null. Both bundle writers always store it, because newInstance
        // takes a non-null String.
        speedLayout.setSelectedSpeed(multiPathOptionUtilInject.speedLayoutKeyToIndex(
            bundle.getString(
                ARG_SELECTED_SPEED_KEY
            )!!))
        // Vehicles without a personal filter keep the helper untouched and hidden, as onCreateView
        // left it.
        if (vehicle.personalFilter != null) {
            filteredVehicleHelper.setFiltered(bundle.getBoolean(ARG_PERSONAL_FILTERED))
            filteredVehicleHelper.setEnabled(true)
        }
        gpsLink.isVisible = vehicle.withGpsLink
    }

    private fun setListenersEnabled(isEnabled: Boolean) {
        speedLayout.apply {
            // Inside apply, this would be the speed layout, so the fragment is named explicitly.
            touchListener = if (isEnabled) this@MultiPathOptionsContentSpeedFragment else null
            selectedSpeedListener = if (isEnabled) this@MultiPathOptionsContentSpeedFragment else null
        }
        // Outside apply, this is the fragment again. A null listener here blocks GPS-link clicks
        // while paused.
        gpsLink.setOnClickListener(if (isEnabled) this else null)
    }

    /**
     * The host must implement this. onAttach looks for it on the parent fragment first, then on
     * the activity.
     */
    interface Listener {

        fun onGPSLinkClick()

        fun onFilteredVehicleUpdated(vehicle: OptionsVehicle, isFiltered: Boolean)

        fun onSpeedChanged(vehicle: OptionsVehicle, speedIndex: Int)

        fun onTouchStateChange(isTouching: Boolean)
    }
}
