/*
 * Drives a filtered-vehicle widget whose switch shows the inverse of the filter, so a checked
 * switch means not filtered. A click anywhere on the view toggles the switch, and each change
 * reports the inverted value to the listener. Both callbacks are attached only after
 * setEnabled(true).
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.calvevel.app.R
import com.calvevel.app.util.TextUtil

/**
 * Helper around the filtered vehicle widget.
 */
internal class FilteredVehicleHelper(

    val view: View,

    val listener: Listener?) : View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private val titleView: TextView = view.findViewById(R.id.filtered_vehicle_title)

    private val labelView: TextView = view.findViewById(R.id.filtered_vehicle_label)

    private val descriptionView: TextView = view.findViewById(R.id.filtered_vehicle_description)

    private val allowSwitch: SwitchCompat = view.findViewById(R.id.filtered_vehicle_allow_switch)

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Inverts the switch state: a checked switch reports filtered=false.
        listener?.onFilteredUpdated(!isChecked)
    }

    override fun onClick(v: View?) {
        // Setting isChecked in code fires onCheckedChanged, so one click results in exactly one
        // listener call.
        allowSwitch.isChecked = !allowSwitch.isChecked
    }

    fun bindTexts(title: String?, label: String, description: String) {
        TextUtil.setText(titleView, title)
        labelView.text = label
        descriptionView.text = description
    }

    fun setEnabled(enabled: Boolean) {
        // Null detaches both handlers, so a disabled widget ignores clicks and reports no switch
        // changes.
        view.setOnClickListener(if (enabled) this else null)
        allowSwitch.setOnCheckedChangeListener(if (enabled) this else null)
    }

    fun isFiltered(): Boolean = allowSwitch.isChecked.not()

    fun setFiltered(filtered: Boolean) {
        // For example, setFiltered(true) unchecks the switch; while enabled, that change also
        // reports filtered=true to the listener.
        allowSwitch.isChecked = filtered.not()
    }

    fun setVisible(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    interface Listener {

        fun onFilteredUpdated(filtered: Boolean)

    }

}
