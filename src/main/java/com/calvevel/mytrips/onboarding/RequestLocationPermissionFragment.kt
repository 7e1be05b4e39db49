/*
 * Shows a screen with accept and deny buttons and passes each tap to the hosting context, which
 * must implement RequestLocationListener or onAttach throws. The listener is held from onAttach to
 * onDetach, and the view binding only from onCreateView to onDestroyView.
 */
package com.calvevel.mytrips.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.mytrips.databinding.FragmentRequestLocationPermissionBinding

class RequestLocationPermissionFragment : Fragment() {

    interface RequestLocationListener {
        fun onPermissionRequested()
        fun onPermissionDenied()
    }

    private var binding: FragmentRequestLocationPermissionBinding? = null
    /**
     * Throws if read outside the window from onCreateView to onDestroyView, when binding is null.
     */
    private val requireBinding get() = binding!!

    var listener : RequestLocationListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RequestLocationListener)
            throw RuntimeException("$context must implement RequestLocationListener")
        // The click lambdas use ?. on this field, so taps that arrive after onDetach clears it are
        // ignored.
        listener = context
    }
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRequestLocationPermissionBinding.inflate(inflater, container, false)
        val view = requireBinding.root

        requireBinding.requestPermissionAcceptButton.setOnClickListener { listener?.onPermissionRequested() }
        requireBinding.requestPermissionDenyButton.setOnClickListener { listener?.onPermissionDenied() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment keeps no reference to destroyed views; the next onCreateView
        // inflates a fresh binding.
        binding = null
    }
}
