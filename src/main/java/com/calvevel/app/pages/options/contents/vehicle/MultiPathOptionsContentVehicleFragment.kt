/*
 * Shows the settings for one vehicle option and reports every change to a listener, which is the
 * parent fragment if it implements Listener and otherwise the host activity. onCreate reads the
 * vehicle, provider and transport mode from the arguments, and onCreateView inflates and binds the
 * views. onViewCreated then fills the layout from the saved state, or from the arguments on first
 * creation. Every layout callback (consumption, Crit'Air, fuel, vehicle) goes through
 * notifyVehicleUpdated. Click and layout listeners are attached only between onResume and onPause.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.json.vehicles.ProviderJson

class MultiPathOptionsContentVehicleFragment : Fragment(), VehicleLayout.Listener, View.OnClickListener, FilteredVehicleHelper.Listener {

    interface Listener {
        fun onVehicleUpdated(vehicle: OptionsVehicle, holder: VehicleLayoutHolder)
        fun onFilteredVehicleUpdated(vehicle: OptionsVehicle, filtered: Boolean)
        fun onGPSLinkClick()
    }

    var listener: Listener? = null

    private lateinit var vehicleLayout: VehicleLayout
    private lateinit var filteredVehicleHelper: FilteredVehicleHelper
    private lateinit var gpsLink: View
    private lateinit var vehicle: OptionsVehicle
    private lateinit var providerJson: ProviderJson
    private lateinit var transportModeJson: TransportModeStoreJson

    /**
     * Passing false detaches both listeners, so layout changes and GPS link clicks are not
     * forwarded while the fragment is paused.
     */
    private fun updateListeners(pEnabled: Boolean) {
        vehicleLayout.listener = if (pEnabled) this else null
        gpsLink.setOnClickListener(if (pEnabled) this else null)
    }

    /**
     * The cast throws ClassCastException if neither the parent fragment nor the activity
     * implements Listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Prefer the parent fragment as listener, otherwise fall back to the host activity
        listener = (parentFragment as? Listener ?: activity) as Listener
    }

    override fun onClick(pView: View) {
        if (pView.id == R.id.multipath_options_content_gps_link_container) {
            listener?.onGPSLinkClick()
        }
    }

    override fun onConsumptionChanged() {
        notifyVehicleUpdated()
    }

    override fun onCreate(pSavedInstanceState: Bundle?) {
        super.onCreate(pSavedInstanceState)
        val lArgs = requireArguments()
        // The argument holds the enum ordinal written by newInstance. A missing value selects the
        // first constant, and an out-of-range ordinal throws.
        vehicle = OptionsVehicle.values()[lArgs.getInt(VEHICLE_KEY, 0)]
        // newInstance accepts a null provider or transport mode, but a null value for either makes
        // creation throw NullPointerException here.
        providerJson = lArgs.getParcelable<ProviderJson?>(PROVIDER_KEY)!!
        transportModeJson = lArgs.getParcelable<TransportModeStoreJson?>(TRANSPORT_MODE_KEY)!!
    }

    override fun onCreateView(pInflater: LayoutInflater, pContainer: ViewGroup?, pSavedInstanceState: Bundle?): View? {
        val lView = pInflater.inflate(R.layout.fragment_multipath_options_content_vehicles, pContainer, false)
        val lTitle = lView.findViewById<TextView>(R.id.multipath_options_content_vehicle_title)
        lTitle.setText(vehicle.title)
        vehicleLayout = lView.findViewById(R.id.multipath_options_content_vehicle_vehicle)
        filteredVehicleHelper = FilteredVehicleHelper(lView.findViewById(R.id.filtered_vehicle_content), this)
        gpsLink = lView.findViewById(R.id.multipath_options_content_vehicle_gps)
        vehicleLayout.tag = getString(vehicle.title)
        val lContext = lView.context
        // Labels and visibility are set only for vehicles with a personal filter; otherwise the
        // helper is left as inflated.
        vehicle.personalFilter?.let {
            filteredVehicleHelper.bindTexts(
                null,
                lContext.getString(it.includePersonalLabel),
                lContext.getString(it.includePersonalDescription))
            filteredVehicleHelper.setVisible(true)
        }
        return lView
    }

    override fun onCritAirSelected() {
        notifyVehicleUpdated()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Filtering disables the vehicle controls. For example, pFiltered = true notifies the
     * listener, then calls setChildEnabled(false).
     */
    override fun onFilteredUpdated(pFiltered: Boolean) {
        listener?.onFilteredVehicleUpdated(vehicle, pFiltered)
        vehicleLayout.setChildEnabled(!pFiltered)
    }

    override fun onFuelSelected() {
        notifyVehicleUpdated()
    }

    override fun onPause() {
        updateListeners(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateListeners(true)
    }

    /**
     * The holder and the filter flag are saved under the same keys as the arguments, so
     * onViewCreated can read either bundle in the same way.
     */
    override fun onSaveInstanceState(pOutState: Bundle) {
        super.onSaveInstanceState(pOutState)
        pOutState.putParcelable(HOLDER_KEY, vehicleLayout.holder)
        pOutState.putBoolean(PERSONAL_FILTERED_KEY, filteredVehicleHelper.isFiltered())
    }

    override fun onVehicleSelected() {
        notifyVehicleUpdated()
    }

    override fun onViewCreated(pView: View, pSavedInstanceState: Bundle?) {
        super.onViewCreated(pView, pSavedInstanceState)
        // Saved state takes precedence over the arguments, so edits made before recreation are
        // restored rather than the initial holder.
        val lArgs = pSavedInstanceState ?: requireArguments()
        vehicleLayout.transportModeJson = transportModeJson
        vehicleLayout.setValues(lArgs.getParcelable(HOLDER_KEY)!!)
        vehicleLayout.providerJson = providerJson
        vehicleLayout.customize(vehicle)
        // The filter counts only when the vehicle has a personal filter. Without one, a stored
        // true is ignored, the helper is disabled and the controls stay enabled.
        filteredVehicleHelper.setFiltered(vehicle.personalFilter != null && lArgs.getBoolean(PERSONAL_FILTERED_KEY))
        filteredVehicleHelper.setEnabled(vehicle.personalFilter != null)
        vehicleLayout.setChildEnabled(!filteredVehicleHelper.isFiltered())
    }

    /**
     * Sends the layout's current holder, so the listener always receives the latest selections and
     * not the initial argument.
     */
    private fun notifyVehicleUpdated() {
        listener?.onVehicleUpdated(vehicle, vehicleLayout.holder)
    }

    companion object {

        const val TAG = "MultiPathOptionsContentVehicleFragment"

        /**
         * Prefixing with TAG keeps these keys distinct from other entries in the same bundle.
         */
        const val VEHICLE_KEY = "${TAG}.Vehicle"
        const val PROVIDER_KEY = "${TAG}.Provider"
        const val TRANSPORT_MODE_KEY = "${TAG}.TransportMode"
        const val HOLDER_KEY = "${TAG}.Holder"
        const val PERSONAL_FILTERED_KEY = "${TAG}.PersonalFiltered"

        /**
         * Builds the argument bundle that onCreate and onViewCreated read. personalFiltered
         * defaults to false, so the controls start enabled unless the caller asks otherwise.
         */
        fun newInstance(
            type: OptionsVehicle,
            transportMode: TransportModeStoreJson?,
            provider: ProviderJson?,
            vehicleHolder: VehicleLayoutHolder,
            personalFiltered: Boolean = false) : MultiPathOptionsContentVehicleFragment {
            return MultiPathOptionsContentVehicleFragment().apply {
                arguments = Bundle().apply {
                    putInt(VEHICLE_KEY, type.ordinal)
                    putParcelable(TRANSPORT_MODE_KEY, transportMode)
                    putParcelable(PROVIDER_KEY, provider)
                    putParcelable(HOLDER_KEY, vehicleHolder)
                    putBoolean(PERSONAL_FILTERED_KEY, personalFiltered)
                }
            }
        }
    }
}
