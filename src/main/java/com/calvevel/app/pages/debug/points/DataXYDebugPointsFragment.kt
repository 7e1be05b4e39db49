/*
 * Shows the points returned by DataXYDebugPointsProvider in a RecyclerView and reloads them on
 * every onResume. The title shows the count, and a toast appears when the list is empty. The back
 * button goes to the Listener that onAttach finds, either the parent fragment or the activity.
 */
package com.calvevel.app.pages.debug.points

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellenia.DataXYDebugPointsProvider
import com.calvevel.app.R

public class DataXYDebugPointsFragment : Fragment() {

    interface Listener {
        fun onHeaderBackPressed()
    }

    companion object {
        fun newInstance(): DataXYDebugPointsFragment = DataXYDebugPointsFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Created once per fragment, so it outlives view recreation; onCreateView attaches it to each
     * new list.
     */
    private val adapter: DebugPointsAdapter = DebugPointsAdapter()
    private lateinit var title: TextView
    private lateinit var pointsList: RecyclerView
    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when (parentFragment) {
            is Listener -> parentFragment as Listener
            else -> activity as Listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_debug_points, container, false)
        title = view.findViewById(R.id.fragment_debug_points_title)
        pointsList = view.findViewById(R.id.fragment_debug_points_list)
        pointsList.layoutManager = LinearLayoutManager(view.context)
        pointsList.adapter = adapter
        view.findViewById<View>(R.id.fragment_debug_points_back).setOnClickListener {
            listener?.onHeaderBackPressed()
        }
        return view
    }


    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // title and pointsList are set in onCreateView, which always runs before onResume.
        refreshPoints()
    }

    private fun refreshPoints() {
        // Returns early if the fragment is no longer attached to a context.
        val c = context ?: return

        val points = DataXYDebugPointsProvider.requestPoints(c)
        adapter.points = points

        // A null result and an empty list are handled the same way.
        if (points == null || points.isEmpty()) {
            title.text = "DataXY Center "
            Toast.makeText(pointsList.context, "No points to display", Toast.LENGTH_LONG)
                .show();
        } else {
            // For example, 3 points gives "DataXY Center 3 points".
            title.text = "DataXY Center " + points.size + " points"
        }
    }
}
