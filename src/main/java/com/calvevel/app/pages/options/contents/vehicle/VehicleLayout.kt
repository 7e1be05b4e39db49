/*
 * Shows four tappable rows (vehicle, fuel, consumption, crit'air) for one transport option and
 * lets the user change each one through a dialog. The selection is held in vehicleId, fuelId,
 * consumption and critAir. Every setter passes through updateSelection, which stores the values
 * and, once providerJson is set, calls updateFromProvider to resolve defaults and redraw the rows.
 * Taps do nothing until providerJson is assigned. After each user change, Listener is notified,
 * and it also supplies the FragmentManager for the consumption dialog.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.calvevel.app.R
import com.calvevel.app.pages.options.ConsumptionDialogFragment
import com.calvevel.app.pages.options.contents.OptionsVehicle
import com.calvevel.app.stats.StatsBuilder
import com.calvevel.utils.CalvevelDensity
import com.calvevel.webservices.resource.json.inventory.CritairJson
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import com.calvevel.webservices.resource.json.vehicles.ProviderJson

class VehicleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigning a provider re-resolves the stored ids against it at once; ids the provider doesn't
     * know fall back to its default vehicle and that vehicle's default fuel.
     */
    var providerJson: ProviderJson? = null
        set(value) {
            field = value
            updateFromProvider()
        }
    /**
     * Source of the crit'air list. While it is null, updateSelection ignores crit'air arguments
     * and setValues finds no match for a holder's crit'air id.
     */
    var transportModeJson: TransportModeStoreJson? = null
    private var optionsVehicle: OptionsVehicle? = null
    var listener: Listener? = null
    /**
     * updateFromProvider overwrites this with the id of the vehicle it actually resolved,
     * including a default.
     */
    private var vehicleId: String? = null
    private var fuelId: String? = null

    /**
     * 0.0 means unset; updateFromProvider replaces it with the fuel's default consumption.
     */
    private var consumption = 0.0
    /**
     * Starts empty and is only set when a fuel with a non-zero consumption is displayed; the
     * consumption dialog receives it.
     */
    private var consumptionUnit: String
    private var critAir: CritairJson? = null

    private val myVehicleView: View
    private val myFuelView: View
    private val fuelConsumptionView: View
    private val critAirView: View
    private val vehicleDescriptionView: TextView
    private val fuelDescriptionView: TextView
    private val fuelValueView: TextView
    private val consumptionValueView: TextView
    private val vehicleLabel: TextView
    private val critAirIconView: ImageView
    private val titleView: TextView
    /**
     * The open chooser, if any. It is cleared both by dismissDialog and by the dialog's own
     * dismiss listener, so a non-null value means a chooser is on screen.
     */
    private var dialog: AlertDialog? = null
    private val clickListener = View.OnClickListener { view -> handleClick(view) }

    /**
     * All rows use the same child ids, so each child is looked up inside its own row view and not
     * on this layout.
     */
    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_multipath_options_vehicle, this)

        myVehicleView = findViewById(R.id.multipath_options_my_vehicle)
        myVehicleView.findViewById<TextView>(R.id.multipath_options_value_label).setText(R.string.multipath_options_vehicle_label)
        myVehicleView.findViewById<TextView>(R.id.multipath_options_value_description).setText(R.string.multipath_options_vehicle_label)

        myFuelView = findViewById(R.id.multipath_options_my_fuel)
        myFuelView.findViewById<TextView>(R.id.multipath_options_value_label).setText(R.string.multipath_options_vehicle_fuel)

        fuelConsumptionView = findViewById(R.id.multipath_options_fuel_consumption)
        fuelConsumptionView.findViewById<TextView>(R.id.multipath_options_value_label).setText(R.string.multipath_options_vehicle_consumption)

        critAirView = findViewById(R.id.multipath_options_critair)
        critAirView.findViewById<TextView>(R.id.multipath_options_value_label).setText(R.string.multipath_options_vehicle_critair_label)
        critAirView.findViewById<TextView>(R.id.multipath_options_value_description).setText(R.string.multipath_options_vehicle_critair)

        myVehicleView.setOnClickListener(clickListener)
        myFuelView.setOnClickListener(clickListener)
        fuelConsumptionView.setOnClickListener(clickListener)
        critAirView.setOnClickListener(clickListener)

        // This is the same label TextView that was given text above, so customize can later
        // replace that text.
        titleView = myVehicleView.findViewById(R.id.multipath_options_value_label)
        vehicleLabel = myVehicleView.findViewById(R.id.multipath_options_value_value)
        vehicleDescriptionView = myVehicleView.findViewById(R.id.multipath_options_value_description)

        fuelValueView = myFuelView.findViewById(R.id.multipath_options_value_value)
        fuelDescriptionView = myFuelView.findViewById(R.id.multipath_options_value_description)

        consumptionValueView = fuelConsumptionView.findViewById(R.id.multipath_options_value_value)
        critAirIconView = critAirView.findViewById(R.id.multipath_options_value)
        consumptionUnit = ""
    }

    /**
     * With no vehicle chosen yet, the provider's default is used. The crit'air row does nothing
     * while no crit'air value is selected.
     */
    private fun handleClick(view: View) {
        val provider = providerJson ?: return
        val currentVehicleId = vehicleId ?: provider.defaultVehicle
        when (view.id) {
            R.id.multipath_options_my_vehicle -> showVehicleChooser(provider, currentVehicleId)
            R.id.multipath_options_my_fuel -> showFuelChooser(provider, currentVehicleId)
            R.id.multipath_options_fuel_consumption -> showConsumptionDialog()
            R.id.multipath_options_critair -> critAir?.let { showCritAirChooser(it) }
        }
    }

    /**
     * vehicleId must not be null here; handleClick passes the stored id or the provider default.
     */
    private fun showVehicleChooser(provider: ProviderJson, vehicleId: String?) {
        val title = context.getString(R.string.multipath_options_vehicle_label)
        val adapter = VehicleAdapter(context, provider, vehicleId!!)
        // The position indexes provider.vehicles, so the adapter must list vehicles in that order.
        // Choosing a vehicle resets fuel to null and consumption to 0.0, so the new vehicle's
        // default fuel and consumption are shown.
        val itemListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            setSelectedVehicleId(provider.vehicles[position].id)
            listener?.onVehicleSelected()
            dismissDialog()
        }
        showChooserDialog(context, title, adapter, itemListener)
    }

    /**
     * Used when the provider has neither a matching nor a default vehicle; the crit'air icon is
     * left as it is.
     */
    private fun resetLabels() {
        vehicleLabel.text = PLACEHOLDER
        fuelValueView.text = PLACEHOLDER
        consumptionValueView.text = PLACEHOLDER
    }

    private fun showConsumptionDialog() {
        val label = context.getString(R.string.multipath_options_vehicle_consumption)
        // The value is passed as the Double's text, e.g. 6.5 becomes "6.5". Cancelling leaves the
        // selection unchanged.
        showConsumptionFragment(label, consumption.toString(), consumptionUnit, object : ConsumptionDialogFragment.OnConsumptionChangeListener {
            override fun onConsumptionChange(newConsumption: Double) {
                setConsumption(newConsumption)
                listener?.onConsumptionChanged()
            }

            override fun onConsumptionChangeCanceled() {

            }
        })
    }

    /**
     * Resolves in order vehicle → fuel → consumption, each falling back to a default. Example: the
     * stored vehicle id is unknown, fuelId is null and consumption is 0.0. The result is the
     * default vehicle, its default fuel, and that fuel's default consumption, e.g. 5.4.
     */
    private fun updateFromProvider() {
        var vehicle = providerJson?.getVehicle(vehicleId)
        if (vehicle == null) {
            vehicle = providerJson?.defaultVehicleJson
        }
        if (vehicle == null) {
            resetLabels()
        } else {
            vehicleId = vehicle.id
            vehicleLabel.text = vehicle.label
            var fuel = vehicle.getFuel(fuelId)
            if (fuel == null) {
                fuel = vehicle.defaultFuelJson
            }
            fuelId = fuel?.id
            val fuelLabel = fuel?.label ?: PLACEHOLDER
            fuelValueView.text = fuelLabel
            // A consumption of 0.0 means none was set: fall back to the fuel's default.
            val currentConsumption = if (consumption == 0.0) null else consumption
            // The resolved default is written back, so holder later reports it and not 0.0.
            consumption = currentConsumption ?: fuel?.defaultConsumption ?: 0.0
            // The placeholder is shown when there is no fuel or the fuel has no default
            // consumption; consumptionUnit then keeps its earlier value.
            val displayedConsumption = if (fuel == null || consumption == 0.0) {
                PLACEHOLDER
            } else {
                // The decimal point is shown as a comma: 5.4 is displayed as "5,4 " followed by
                // the unit.
                consumptionUnit = fuel.consumptionUnit ?: ""
                "${consumption} ".replace(".", ",") + consumptionUnit
            }
            consumptionValueView.text = displayedConsumption
            // The icon URL is chosen for the screen density by CalvevelDensity before Glide loads
            // it.
            if (critAir != null) {
                Glide.with(critAirIconView)
                        .load(CalvevelDensity.getPoiAssetUrlFromDensity(critAir!!.icon))
                        .into(critAirIconView)
            }
        }
    }

    /**
     * Texts are replaced only when personalVehicle is present; otherwise the labels set in init
     * remain.
     */
    fun customize(vehicle: OptionsVehicle) {
        this.optionsVehicle = vehicle
        val personalVehicle = vehicle.personalVehicle
        if (personalVehicle != null) {
            titleView.setText(personalVehicle.vehicleTitle)
            vehicleDescriptionView.setText(personalVehicle.vehicleDescription)
            vehicleDescriptionView.visibility = View.VISIBLE
            fuelDescriptionView.setText(personalVehicle.fuelDescription)
            fuelDescriptionView.visibility = View.VISIBLE
        }
    }

    /**
     * A fresh snapshot of the current selection on each read. When no crit'air value is selected,
     * the fixed id "2" is reported.
     */
    val holder: VehicleLayoutHolder
        get() = VehicleLayoutHolder(vehicleId, fuelId, consumption, critAir?.id ?: "2")

    /**
     * Closes any chooser so none outlives the layout.
     */
    public override fun onDetachedFromWindow() {
        dismissDialog()
        super.onDetachedFromWindow()
    }

    /**
     * Disables the rows and removes their clickability; the crit'air icon is shown at half opacity
     * while disabled.
     */
    fun setChildEnabled(enabled: Boolean) {
        myVehicleView.isEnabled = enabled
        myFuelView.isEnabled = enabled
        fuelConsumptionView.isEnabled = enabled
        critAirView.isEnabled = enabled
        critAirIconView.alpha = if (enabled) 1f else 0.5f
        myVehicleView.isClickable = enabled
        myFuelView.isClickable = enabled
        fuelConsumptionView.isClickable = enabled
        critAirView.isClickable = enabled
    }

    /**
     * Keeps the vehicle, fuel and crit'air choices; the redraw happens only if a provider is set.
     */
    fun setConsumption(newConsumption: Double) {
        updateSelection(vehicleId, fuelId, newConsumption, critAir)
    }

    fun setCritAirValue(critAir: CritairJson) {
        updateSelection(vehicleId, fuelId, consumption, critAir)
    }

    /**
     * Consumption is reset to 0.0 so the new fuel's default consumption applies.
     */
    fun setSelectedFuelId(selectedFuelId: String?) {
        updateSelection(vehicleId, selectedFuelId, 0.0, critAir)
    }

    fun setSelectedVehicleId(selectedVehicleId: String?) {
        updateSelection(selectedVehicleId, null, 0.0, critAir)
    }

    /**
     * A null holder is ignored. The crit'air value is found by id in transportModeJson's list;
     * with no match, null is passed on, which clears critAir when transportModeJson is set.
     */
    fun setValues(holder: VehicleLayoutHolder?) {
        if (holder != null) {
            val typeKey = holder.typeKey
            val fuelKey = holder.fuelKey
            val consumption = holder.consumption
            var json: CritairJson? = null
            val critairJsons = transportModeJson?.critair
            if (critairJsons != null) {
                for (aCritair in critairJsons) {
                    if (aCritair.id == holder.critAirId) {
                        json = aCritair
                        break
                    }
                }
            }
            updateSelection(typeKey, fuelKey, consumption, json)
        }
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Returns true if it closed a chooser; callers then stop, so a second tap closes the open
     * chooser and opens nothing.
     */
    private fun closeOpenDialog(): Boolean {
        if (dialog != null) {
            dismissDialog()
            return true
        }
        return false
    }

    /**
     * Nothing opens if the provider doesn't know the vehicle, or if there is neither a stored fuel
     * id nor a default fuel.
     */
    private fun showFuelChooser(provider: ProviderJson, vehicleId: String?) {
        val vehicle = provider.getVehicle(vehicleId) ?: return
        val fuelId = fuelId ?: vehicle.defaultFuel ?: return
        val title = context.getString(R.string.multipath_options_vehicle_fuel)
        val adapter = FuelAdapter(context, vehicle, fuelId)
        // The position indexes vehicle.fuels in the adapter's order.
        showChooserDialog(context, title, adapter, AdapterView.OnItemClickListener { _, _, position, _ ->
            setSelectedFuelId(vehicle.fuels[position].id)
            listener?.onFuelSelected()
            dismissDialog()
        })
    }

    /**
     * A display stat is sent each time this chooser opens; a missing crit'air list gives an empty
     * chooser.
     */
    private fun showCritAirChooser(critAir: CritairJson) {
        StatsBuilder().sendDisplayStat(R.id.critair_dialog)
        val title = context.getString(R.string.multipath_options_vehicle_critair_label)
        var crits = transportModeJson?.critair
        if (crits == null) {
            crits = emptyList()
        }
        val adapter = CritAirAdapter(context, crits, critAir)
        // Unlike the other choosers, this takes the picked item from the adapter rather than by
        // indexing a list.
        val itemListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            setCritAirValue(parent.adapter.getItem(position) as CritairJson)
            listener?.onCritAirSelected()
            dismissDialog()
        }
        showChooserDialog(context, title, adapter, itemListener)
    }

    /**
     * Opens nothing when a chooser was already open; that chooser is only closed.
     */
    private fun showChooserDialog(context: Context, title: String, adapter: BaseAdapter,
            itemListener: AdapterView.OnItemClickListener) {
        if (closeOpenDialog()) {
            return
        }
        // The dismiss listener also clears the field when the dialog is closed by back or an
        // outside tap. The dialog must be shown before its views can be found, and dialog_chooser
        // must contain both ids used below.
        val chooserDialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_chooser)
                .setOnDismissListener { dialog = null }
                .show()
        chooserDialog.findViewById<TextView>(R.id.dialog_chooser_title)!!.text = title
        val list = chooserDialog.findViewById<ListView>(R.id.dialog_chooser_list)!!
        list.adapter = adapter
        list.onItemClickListener = itemListener
        // A transparent window background lets the chooser layout's own background show.
        chooserDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog = chooserDialog
    }

    /**
     * This fragment is not stored in dialog, so closeOpenDialog does not track it. Nothing is
     * shown without a listener that returns a FragmentManager.
     */
    private fun showConsumptionFragment(label: String, value: String?, unit: String?,
            listener: ConsumptionDialogFragment.OnConsumptionChangeListener) {
        if (closeOpenDialog()) {
            return
        }
        if (this.listener != null) {
            val manager = this.listener!!.getFragmentManager() ?: return
            val dialog = ConsumptionDialogFragment.newInstance(label, value, unit)
            dialog.listener = listener
            dialog.show(manager, ConsumptionDialogFragment::class.java.name)
        }
    }

    /**
     * critAir is only stored while transportModeJson is set; otherwise the previous value stays.
     * Without a provider, the values are only stored until providerJson is assigned and triggers
     * the redraw.
     */
    private fun updateSelection(vehicleId: String?, fuelId: String?, consumption: Double, critAir: CritairJson?) {
        this.vehicleId = vehicleId
        this.fuelId = fuelId
        this.consumption = consumption
        if (transportModeJson != null) {
            this.critAir = critAir
        }
        if (providerJson != null) {
            updateFromProvider()
        }
    }

    /**
     * The callbacks are invoked after the layout's own state has already been updated.
     */
    interface Listener {

        fun onVehicleSelected()

        fun onFuelSelected()

        fun onConsumptionChanged()

        fun onCritAirSelected()

        fun getFragmentManager(): FragmentManager?
    }

    companion object {

        const val PLACEHOLDER = "-"
    }
}
