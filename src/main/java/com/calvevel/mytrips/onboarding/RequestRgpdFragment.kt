/*
 * Presents accept and deny buttons whose taps call onRGPDRequested or onRGPDDenied on the hosting
 * context; onAttach throws a RuntimeException if the host does not implement RequestRGPDListener.
 * The listener lives from onAttach to onDetach and the binding from onCreateView to onDestroyView.
 */
package com.calvevel.mytrips.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calvevel.mytrips.databinding.FragmentRequestRgpdBinding

class RequestRgpdFragment : Fragment() {

    interface RequestRGPDListener {
        fun onRGPDRequested()
        fun onRGPDDenied()
    }

    private var binding: FragmentRequestRgpdBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val requireBinding get() = binding!!

    var listener : RequestRGPDListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RequestRGPDListener)
            throw RuntimeException("$context must implement RequestRGPDListener")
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
        binding = FragmentRequestRgpdBinding.inflate(inflater, container, false)
        val view = requireBinding.root

        // Taps after onDetach find a null listener and do nothing.
        requireBinding.requestRgpdAcceptButton.setOnClickListener { listener?.onRGPDRequested() }
        requireBinding.requestRgpdDenyButton.setOnClickListener { listener?.onRGPDDenied() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
