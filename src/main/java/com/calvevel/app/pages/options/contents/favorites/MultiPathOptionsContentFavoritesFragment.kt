/*
 * Shows every transport mode passed in through newInstance as a grid of bubbles and marks the
 * selected one. When a feature toggle is on, the selected mode is also moved to the front.
 * onCreate reads the full list from the arguments. onCreateView restores the selection, then
 * builds the grid and the BubbleAdapter. A tap reports the mode to the parent fragment or the
 * activity, records it as selected and rebuilds the list. The grid has 4 columns in portrait and 5
 * otherwise, and onOrientationChanged updates the count.
 */
package com.calvevel.app.pages.options.contents.favorites

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.utils.ToggleFeatureHelper
import com.calvevel.webservices.resource.json.inventory.TransportModeStoreJson

class MultiPathOptionsContentFavoritesFragment : Fragment(),
    BubbleAdapter.Listener {

    var listener: Listener? = null
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: GridLayoutManager
    lateinit var adapter: BubbleAdapter
    private lateinit var allModes: List<TransportModeStoreJson>
    var selectedMode: TransportModeStoreJson? = null

    /**
     * This reads recyclerView, so it only works once onCreateView has assigned it, which happens
     * before the layout manager is built.
     */
    private val spanCount: Int
        get() = if (recyclerView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            PORTRAIT_SPAN_COUNT else LANDSCAPE_SPAN_COUNT

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Prefer a listening parent fragment, otherwise fall back to the hosting activity
        listener = (parentFragment?.takeIf { it is Listener } ?: activity) as Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle and the mode list are both required, so the fragment must be
        // created through newInstance.
        this.allModes = arguments!!.getParcelableArrayList<TransportModeStoreJson>(ALL_MODES_KEY)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_multipath_options_content_favorites, container, false)

        this.recyclerView = root.findViewById(R.id.fragment_multipath_options_content_favorites_list)
        // A selection saved in the instance state takes precedence over the one in the arguments,
        // so a tapped mode stays selected when the fragment is recreated.
        selectedMode = ((savedInstanceState ?: arguments)?.getParcelable(SELECTED_MODE_KEY))

        val context = root.context
        this.layoutManager = GridLayoutManager(context, spanCount)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager

        val modes = getSortedModes(context)
        this.adapter = BubbleAdapter(inflater, modes, this)
        recyclerView.adapter = adapter

        return root
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onItemClick(v: View, transportMode: TransportModeStoreJson) {
        // The listener is told about the tap before the local selection and the list are updated.
        listener?.onTransportModeSelected(v, transportMode)
        this.selectedMode = transportMode
        adapter.modes = getSortedModes(v.context)
        adapter.notifyDataSetChanged()
    }

    fun onOrientationChanged() {
        // This fails if called before onCreateView, because layoutManager and recyclerView are
        // lateinit.
        layoutManager.spanCount = spanCount
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SELECTED_MODE_KEY, selectedMode)
    }

    private fun getSortedModes(context: Context): List<TransportModeHolder> {
        // Modes are matched to the selection by label, so every mode with the selected label is
        // flagged.
        val newList = allModes.mapTo(ArrayList(allModes.size)) { TransportModeHolder(it, it.label == this.selectedMode?.label) }
        if (ToggleFeatureHelper.useMultiPathOptionsFavoritesSorter(context)) {
            // Selected mode first
            newList.sortByDescending { it.selected }
        }
        return newList
    }

    interface Listener {
        fun onTransportModeSelected(v: View, transportMode: TransportModeStoreJson)
    }

    companion object {
        internal const val TAG: String = "MultiPathOptionsContentDefaultFragment"
        internal const val ALL_MODES_KEY: String = "$TAG.AllModes"

        internal const val SELECTED_MODE_KEY: String = "$TAG.SelectedMode"

        internal const val PORTRAIT_SPAN_COUNT: Int = 4
        internal const val LANDSCAPE_SPAN_COUNT: Int = 5

        fun newInstance(allMode: List<TransportModeStoreJson>, selectedMode: TransportModeStoreJson): MultiPathOptionsContentFavoritesFragment {
            val fragment = MultiPathOptionsContentFavoritesFragment()
            val arguments = Bundle()
            arguments.putParcelableArrayList(ALL_MODES_KEY, ArrayList(allMode))
            arguments.putParcelable(SELECTED_MODE_KEY, selectedMode)
            fragment.arguments = arguments
            return fragment
        }
    }
}
