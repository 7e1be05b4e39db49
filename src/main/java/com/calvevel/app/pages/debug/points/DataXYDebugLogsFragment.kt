/*
 * A screen with a back button and a container that holds one EventViewerFragment child, created
 * with the argument "DataXY". onAttach picks the Listener, trying the parent fragment first and
 * then the activity. onCreateView sends back clicks to that Listener and can push the content
 * below the status bar. onViewCreated adds the child, and onDetach clears the Listener.
 */
package com.calvevel.app.pages.debug.points

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.app.R
import com.calvevel.events.viewer.EventViewerFragment
import com.calvevel.utils.StatusBarUtil

class DataXYDebugLogsFragment : Fragment(), EventViewerFragment.Listener {

    interface Listener {
        fun onHeaderBackPressed()
    }

    companion object {
        const val LOG_TAG = "DataXYDebugLogsFragment"
        const val ARG_PADDING_TOP = "DataXYDebugLogsFragment.PaddingTop"

        @JvmStatic @JvmOverloads
        fun newInstance(addPaddingTop: Boolean = true): DataXYDebugLogsFragment =
            DataXYDebugLogsFragment().apply {
                // The flag is kept in the arguments Bundle, so onCreateView can still read it
                // after the fragment is recreated.
                arguments = Bundle().apply { putBoolean(ARG_PADDING_TOP, addPaddingTop) }
            }
    }

    var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If neither the parent fragment nor the activity implements Listener, this cast throws
        // ClassCastException.
        listener = when (parentFragment) {
            is Listener -> parentFragment as Listener
            else -> activity as Listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debug_points_logs,
                                    container,
                                    false)
        view.findViewById<View>(R.id.fragment_debug_points_back).setOnClickListener {
            listener?.onHeaderBackPressed()
        }
        arguments?.let {
            // getBoolean returns false when the key is missing, so an instance built without
            // newInstance gets no extra padding; for example, a top padding of 8 plus a status bar
            // of 24 gives 32.
            if (it.getBoolean(ARG_PADDING_TOP)) {
                val statusBarHeight = StatusBarUtil.getStatusBarHeight(view.context)
                view.setPadding(view.paddingLeft,
                                view.paddingTop + statusBarHeight,
                                view.paddingRight,
                                view.paddingBottom)
            }
        }
        return view
    }

    override fun onDetach() {
        // Cleared so that a back click after detach does nothing.
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onViewCreated runs again after recreation, when the child manager may already have
        // restored the viewer; this check stops a second copy from being added.
        if (childFragmentManager.findFragmentByTag(EventViewerFragment::class.java.name) != null) return
        childFragmentManager
            .beginTransaction()
            .add(R.id.fragment_debug_points_logs_content,
                 EventViewerFragment.newInstance("DataXY"),
                 EventViewerFragment::class.java.name)
            .commitNowAllowingStateLoss()
    }

}
