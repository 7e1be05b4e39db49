/*
 * Shows a titled list of a roadbook step's points of interest. newInstance packs the step index
 * and the list into the fragment arguments. onCreateView reads them back and hands the list to
 * RoadBookStepInfoAdapter. The fragment therefore has to be created through newInstance, or
 * through arguments stored under the same keys.
 */
package com.calvevel.app.pages.routedetail.roadbook.stepInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBaseFragment
import com.calvevel.webservices.resource.model.dao.roadbook.RoadBookActionPOI
import kotlin.jvm.JvmStatic

class RoadBookStepInfoFragment : CalvevelBaseFragment() {
    companion object {
        const val stepInfoKey = "STEP_INFO_KEY"
        const val stepInfoIndexKey = "STEP_INFO_INDEX_KEY"

        @JvmStatic
        fun newInstance(actionPOIArrayList: List<RoadBookActionPOI>, index: Int) = RoadBookStepInfoFragment().apply {
            this.arguments = Bundle().apply {
                putInt(stepInfoIndexKey, index)
                putParcelableArrayList(stepInfoKey, ArrayList(actionPOIArrayList))
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.roadbook_action_details, container, false)
        val titleView = root.findViewById<TextView>(R.id.step_info_detail_title)
        // The !! throws if the fragment has no arguments. getInt returns 0 when the index key is
        // missing.
        var stepInfoIndex = this.arguments!!.getInt(RoadBookStepInfoFragment.stepInfoIndexKey)
        val actionPOIList = this.arguments!!.getParcelableArrayList<RoadBookActionPOI>(RoadBookStepInfoFragment.stepInfoKey)
        // The index is formatted into the roadbook_info string, so an index of 3 fills that
        // string's placeholder with 3.
        titleView.text = root.resources.getString(R.string.roadbook_info, stepInfoIndex)

        // Build our list.
        val list = root.findViewById<RecyclerView>(R.id.step_info_detail_list)
        list.layoutManager = LinearLayoutManager(list.context)
        // Throws if the arguments hold no list under stepInfoKey.
        list.adapter = RoadBookStepInfoAdapter(inflater, actionPOIList!!)

        return root
    }
}
