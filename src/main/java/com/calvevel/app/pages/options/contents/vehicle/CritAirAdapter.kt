/*
 * Supplies a list view with one row per Crit'Air entry, inflating item_critair rows and recycling
 * them through a holder kept in each row's tag. Each bind sets the label and description, loads a
 * density-specific icon with Glide, and marks the row selected when its entry equals the one given
 * at construction. It also makes touches on the row's value area reach the check mark and the
 * label.
 */
package com.calvevel.app.pages.options.contents.vehicle

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvevel.app.R
import com.calvevel.utils.CalvevelDensity
import com.calvevel.webservices.resource.json.inventory.CritairJson

/**
 * Adapter for the Crit'Air list.
 */
internal class CritAirAdapter(context: Context, private val items: List<CritairJson>, private val selectedCritAir: CritairJson) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    /**
     * A recycled row is read back through its tag, so the cast holds only while every row returned
     * to this adapter was inflated here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: CritAirViewHolder
        var view: View? = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.item_critair, parent, false)
            holder = CritAirViewHolder(view)
            view!!.tag = holder
        } else {
            holder = view.tag as CritAirViewHolder
        }
        // Binding runs for new and recycled rows alike, so every text, image, state and listener
        // is overwritten rather than kept from an earlier position.
        holder.bindView(getItem(position), selectedCritAir)
        return view
    }

    override fun getItem(position: Int): CritairJson = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Extends RecyclerView.ViewHolder only to hold the root view, because this BaseAdapter never
     * hands it to a RecyclerView.
     */
    private inner class CritAirViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        private val valueView: View = root.findViewById(R.id.critair_item_value)

        private val labelView: TextView = root.findViewById(R.id.critair_item_value_label)

        private val descriptionView: TextView = root.findViewById(R.id.critair_item_value_description)

        private val imageView: ImageView = root.findViewById(R.id.critair_item_value_imageview)

        private val checkView: View = root.findViewById(R.id.critair_item_value_check)

        fun bindView(critAir: CritairJson, selectedKey: CritairJson) {
            labelView.setText(critAir.label)
            descriptionView.setText(critAir.description)
            Glide.with(imageView)
                    .load(CalvevelDensity.getPoiAssetUrlFromDensity(critAir.icon))
                    .into(imageView)
            // Uses == on CritairJson, so selection follows that type's equals rather than
            // identity.
            setSelected(critAir == selectedKey)
            // Each bind installs a new listener, replacing the one from the row's previous
            // position.
            valueView.setOnTouchListener(forwardTouchEvent(this))
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun forwardTouchEvent(holder: CritAirViewHolder): OnTouchListener {
            // The same event goes to the check view and then to the label, so both can react to a
            // press on the value area. Returning false leaves the event unconsumed, so valueView
            // still handles it itself.
            return OnTouchListener { _, event: MotionEvent
                ->
                holder.checkView.dispatchTouchEvent(event)
                holder.labelView.dispatchTouchEvent(event)
                false
            }
        }

        // The flag goes to the label, description and check views so their state-based drawables
        // or colours can show the choice; the image is left unchanged.
        fun setSelected(selected: Boolean) {
            labelView.isSelected = selected
            descriptionView.isSelected = selected
            checkView.isSelected = selected
        }

    }

}
