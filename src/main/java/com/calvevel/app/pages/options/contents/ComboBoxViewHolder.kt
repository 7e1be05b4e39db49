/*
 * Binds one selectable combo box row: it shows the label, marks both the label and the check icon
 * as selected when the row id equals the selected key, and relays touches on the row container to
 * both of those children.
 */
package com.calvevel.app.pages.options.contents

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.calvevel.app.R

internal class ComboBoxViewHolder(root: View) {

    private val valueView: View = root.findViewById(R.id.combobox_item_value)
    private val labelView: TextView = root.findViewById(R.id.combobox_item_value_label)
    private val checkView: View = root.findViewById(R.id.combobox_item_value_check)

    private fun forwardTouchEvent(v: View, event: MotionEvent): Boolean {

        checkView.dispatchTouchEvent(event)
        labelView.dispatchTouchEvent(event)

        // Returning false leaves the event unconsumed, so the row container's own touch and click
        // handling still runs.
        return false
    }

    fun bindView(label: String, id: String, selectedKey: String) {

        labelView.text = label
        setSelected(id == selectedKey)

        // Forward touch to label & check icon
        valueView.setOnTouchListener { v, event ->

            forwardTouchEvent(v, event)
        }
    }

    fun setSelected(selected: Boolean) {

        labelView.isSelected = selected
        checkView.isSelected = selected
    }
}
