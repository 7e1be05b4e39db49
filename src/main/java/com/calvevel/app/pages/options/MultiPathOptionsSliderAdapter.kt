/*
 * Feeds the transport mode slider. Row 0 is favorites, row 1 a separator, and rows from 2 on show
 * transportModes in order. Setting selectedTransportMode, directly or through selectByIndex,
 * redraws every row so each holder can mark the current choice. Clicks reach the Listener through
 * the holders' bind calls. selectedIndexes turns the current choice back into slider and content
 * positions with MultiPathOptionsSelectedIndexes.
 */
package com.calvevel.app.pages.options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.common.CalvevelBaseRecyclerViewAdapter
import com.calvevel.app.pages.options.slider.FavoriteModesViewHolder
import com.calvevel.app.pages.options.slider.SeparatorViewHolder
import com.calvevel.app.pages.options.slider.TransportModeViewHolder
import com.calvevel.utils.BuildUtil
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson
import java.util.concurrent.CopyOnWriteArrayList

class MultiPathOptionsSliderAdapter(
    private val layoutInflater: LayoutInflater,
    private val listener: Listener
) : CalvevelBaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Iterating a CopyOnWriteArrayList works on a snapshot, so a read never throws
     * ConcurrentModificationException while setItems is changing the list.
     */
    private val transportModes = CopyOnWriteArrayList<TransportModeStoreJson>()

    /**
     * The setter calls notifyDataSetChanged so that both the favorites row and every mode row
     * rebind with the new selection.
     */
    var selectedTransportMode: TransportModeStoreJson? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val selectedIndexes: MultiPathOptionsSelectedIndexes
        get() = MultiPathOptionsSelectedIndexes.getIndices(transportModes, selectedTransportMode)

    override fun getItemAt(@IntRange(from = 0) position: Int): Any? {
        return when (getItemViewType(position)) {
            FAVORITES_VIEW_TYPE -> null
            SEPARATOR_VIEW_TYPE -> null
            // Mode rows begin at position 2, so position 2 reads transportModes[0].
            TRANSPORT_MODE_VIEW_TYPE -> transportModes[position - 2]
            else -> null
        }
    }

    override fun getItemCount(): Int {
        // The two fixed rows are always counted, so an empty list still shows favorites and the
        // separator.
        return transportModes.size + 2
    }

    @ViewType
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> FAVORITES_VIEW_TYPE
            1 -> SEPARATOR_VIEW_TYPE
            else -> TRANSPORT_MODE_VIEW_TYPE
        }
    }

    fun selectByIndex(position: Int) {
        // position is a content index, not a slider position. 0 clears the selection, and 3
        // selects transportModes[2]. Any index above transportModes.size throws
        // IndexOutOfBoundsException.
        selectedTransportMode = if (position < 1) null else transportModes[position - 1]
    }

    fun setItems(items: List<TransportModeStoreJson>) {
        transportModes.clear()
        transportModes.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The separator holder has no match here and is never bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FavoriteModesViewHolder -> {
                holder.bind(selectedTransportMode, listener)
            }

            is TransportModeViewHolder -> {
                val counterPosition = position - 2
                holder.bind(transportModes[counterPosition], selectedTransportMode, listener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, @ViewType viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FAVORITES_VIEW_TYPE -> FavoriteModesViewHolder(layoutInflater, parent)
            SEPARATOR_VIEW_TYPE -> SeparatorViewHolder(layoutInflater, parent)
            TRANSPORT_MODE_VIEW_TYPE -> TransportModeViewHolder(layoutInflater, parent)
            else -> {
                // An unknown view type throws in non-release builds. Release builds get an empty
                // placeholder holder instead.
                if (BuildUtil.isRelease()) {
                    object : RecyclerView.ViewHolder(View(parent.context)) {}
                } else {
                    throw IllegalArgumentException("unknown viewType : $viewType")
                }
            }
        }
    }

    interface Listener {
        fun onFavoritesModeClicked(view: View)

        fun onTransportModeClicked(view: View, transportMode: TransportModeStoreJson)
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        FAVORITES_VIEW_TYPE,
        SEPARATOR_VIEW_TYPE,
        TRANSPORT_MODE_VIEW_TYPE
    )
    annotation class ViewType

    companion object {
        private const val FAVORITES_VIEW_TYPE = 1
        private const val SEPARATOR_VIEW_TYPE = 2
        private const val TRANSPORT_MODE_VIEW_TYPE = 3
    }
}
