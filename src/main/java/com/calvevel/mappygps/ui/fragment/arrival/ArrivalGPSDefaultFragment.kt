/*
 * Shows the arrival banner and colours it from the map style in MapStyleSwitcherViewModel: the
 * night style gives a dark background with white text, and any other style gives a white
 * background with grey text. The binding exists only between onCreateView and onDestroyView.
 */
package com.calvevel.mappygps.ui.fragment.arrival

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.calvevel.map.MapStyle
import com.calvevel.mappygps.R
import com.calvevel.mappygps.databinding.GpsFragmentGpsArrivalDefaultBinding
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel

class ArrivalGPSDefaultFragment : Fragment() {

    private val viewModel: MapStyleSwitcherViewModel by viewModels()

    private var _binding: GpsFragmentGpsArrivalDefaultBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    /**
     * Runs on every style emission, so the label text is also reset to the good-day string each
     * time.
     */
    private fun applyTheme(isNightMode: Boolean) {
        val backgroundColor = ResourcesCompat.getColor(
            resources,
            if (isNightMode) R.color.gps_marine_blue_three else R.color.cui_white,
            null
        )
        val textColorRes = if (isNightMode) R.color.cui_white else R.color.cui_grey_2
        binding.root.setBackgroundColor(backgroundColor)
        binding.labelArrival.setTextColor(ContextCompat.getColor(requireContext(), textColorRes))
        binding.labelArrival.setText(R.string.gps_good_day)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = GpsFragmentGpsArrivalDefaultBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no reference to the destroyed view tree.
        _binding = null
    }

    /**
     * The style observer is bound to viewLifecycleOwner, so it stops before onDestroyView clears
     * the binding and applyTheme never reads a null binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Style value 48 selects the night theme
        viewModel.style.observe(viewLifecycleOwner, Observer { style ->
            applyTheme(style == MapStyle.GPS_NIGHT)
        })
    }

    companion object {
        /**
         * Tag under which CalvevelGPSGUIDefaultFragment adds this banner and later finds it again
         * to remove it.
         */
        val TAG: String = ArrivalGPSDefaultFragment::class.java.simpleName

        /**
         * The arguments are an empty Bundle, and the fragment reads none of them.
         */
        @JvmStatic
        fun newInstance() = ArrivalGPSDefaultFragment().apply { arguments = Bundle() }

    }
}
