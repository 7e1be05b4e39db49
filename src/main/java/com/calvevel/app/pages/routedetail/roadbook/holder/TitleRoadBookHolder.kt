package com.calvevel.app.pages.routedetail.roadbook.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvevel.app.R
import com.calvevel.app.pages.routedetail.roadbook.wrapper.TitleRoadBookWrapper
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView

/**
 * This class encapsulates all logic needed to bind a [TitleRoadBookWrapper] to the Road Book Section Header View
 * It is a proxy for the [TitleRoadBookHolderPresenter] and the Road Book Section Header View.
 *
 * @param parent ViewGroup that will contain the view of this [ViewHolder]
 * @param layoutInflater the inflater to use for the instantiation of the layout
 */
class TitleRoadBookHolder(layoutInflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.roadbook_section_header, parent, false)), TitleRoadBookHolderView {

    /*region Attributes*/
    private val presenter: TitleRoadBookHolderPresenter = TitleRoadBookHolderPresenter(this)
    /**
     * Looked up once per holder; the layout is inflated unattached because the RecyclerView adds
     * the item view itself.
     */
    private val icon: AutoMappedImageView = itemView.findViewById(R.id.roadbook_section_header_icon)
    private val label: TextView = itemView.findViewById(R.id.roadbook_section_header_label)
    /*endregion*/

    /**
     * Proxy method of [TitleRoadBookHolderPresenter.onBind]
     */
    fun bind(wrapper: TitleRoadBookWrapper) {
        // The label view's context resolves the string resources.
        presenter.onBind(wrapper, label.context)
    }

    /**
     * Refer to [TitleRoadBookHolderView.displayIcon]
     */
    override fun displayIcon(vehicleResourceKey: String) {
        // Only keys that RoadBookResourceManager found for the vehicle reach here.
        icon.setImageFromMapping(AutoMappedImageView.FILE.generic, vehicleResourceKey)
    }

    /**
     * Refer to [TitleRoadBookHolderView.displayLabel]
     */
    override fun displayLabel(label: String) {
        this.label.text = label
    }

    /**
     * Refer to [TitleRoadBookHolderView.hideIcon]
     */
    override fun hideIcon() {
        // Clears the drawable so a recycled holder never keeps the previous section's icon.
        icon.setImageDrawable(null)
    }
}
