/*
 * Shows four settings switches (voice instructions, speed, traffic, night mode) that are bound to
 * SettingsViewModel, plus a header back button that reports to its host. Two flags from the
 * arguments, read in onCreate, decide whether the header and separators are hidden and whether the
 * colours follow the map style. A click reads the current LiveData value, triggers a settings
 * click event and asks the view model to store the inverted value. The switch changes only when
 * the matching observer fires. The binding exists only between onCreateView and onDestroyView, so
 * every requireBinding call must fall inside that window.
 */
package com.calvevel.mappygps.ui.fragment.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.calvevel.calvevel_navigation_log.logs.INavigationLogManager
import com.calvevel.calvevel_navigation_log.logs.NavigationLogManager
import com.calvevel.map.MapStyle
import com.calvevel.mappygps.R
import com.calvevel.mappygps.controller.event.ICalvevelGpsEventManager
import com.calvevel.mappygps.controller.event.calvevelGpsEventManager
import com.calvevel.mappygps.databinding.GpsFragmentGpsSettingsBinding
import com.calvevel.mappygps.model.event.CalvevelGpsEvent
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel
import com.calvevel.mappygps.viewmodel.settings.SettingsViewModel

class GpsSettingsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared so the fragment does not
     * keep the destroyed view tree alive.
     */
    private var binding: GpsFragmentGpsSettingsBinding? = null
    private val settingsViewModel by viewModels<SettingsViewModel>()
    private val mapStyleSwitcherViewModel by viewModels<MapStyleSwitcherViewModel>()
    /**
     * Lazy, so requireContext runs only on first use, in onViewCreated, when the fragment is
     * attached; the result may be null, and each use is null-safe.
     */
    private val navigationLogManager: INavigationLogManager? by lazy {
        NavigationLogManager.getInstanceOrNull(requireContext())
    }

    private var onlyOptions: Boolean = false
    private var hasNightMode: Boolean = false

    private var listener: GpsSettingsFragmentListener? = null

    /**
     * Throws a NullPointerException whenever binding is null, i.e. outside the view lifetime.
     */
    private inline fun requireBinding(block: GpsFragmentGpsSettingsBinding.() -> Unit) {
        binding!!.block()
    }

    private fun setupClickListeners() {
        // A local delegated property, so the delegate is consulted each time the click handlers
        // read it.
        val gpsEventManager: ICalvevelGpsEventManager by calvevelGpsEventManager()
        requireBinding {
            voiceInstruction.setOnClickListener{
                // Comparing with false maps true to false, false to true, and a not-yet-set null
                // to false, so an unknown state never enables the feature.
                val enable = settingsViewModel.isVoiceInstructionEnabled.value == false
                gpsEventManager.trigger(CalvevelGpsEvent.Click.GPSSettingsClick.Voice(enable))
                settingsViewModel.enableVoiceInstruction(enable) }
            speed.setOnClickListener {
                val show = settingsViewModel.isSpeedShown.value == false
                gpsEventManager.trigger(CalvevelGpsEvent.Click.GPSSettingsClick.Speed(show))
                settingsViewModel.showSpeed(show) }
            traffic.setOnClickListener {
                val enable = settingsViewModel.isTrafficEnabled.value == false
                gpsEventManager.trigger(CalvevelGpsEvent.Click.GPSSettingsClick.TrafficInfo(enable))
                settingsViewModel.enableTraffic(enable)
            }
            nightMode.setOnClickListener {
                val enable = settingsViewModel.isNightModeEnabled.value == false
                gpsEventManager.trigger(CalvevelGpsEvent.Click.GPSSettingsClick.NightMode(enable))
                settingsViewModel.enableNightMode(enable)
            }

            // Does nothing when onAttach found no listener.
            headerBackIcon.setOnClickListener {
                listener?.onBackPressed()
            }
        }
    }

    private fun applyNightMode(isNightMode: Boolean) = requireBinding {
        // A colour resource passed as a background resource is applied as a solid colour drawable.
        root.setBackgroundResource(if(isNightMode) R.color.footer_background_color_night else R.color.footer_background_color_day)

        val textColor = ContextCompat.getColor(
            requireContext(),
            if(isNightMode) R.color.cui_white else R.color.cui_brownish_grey
        )

        voiceInstructionTextview.setTextColor(textColor)
        voiceInstructionDescriptionTextview.setTextColor(textColor)
        speedTextview.setTextColor(textColor)
        speedDescriptionTextview.setTextColor(textColor)
        trafficTextview.setTextColor(textColor)
        trafficDescriptionTextview.setTextColor(textColor)
        nightModeTextview.setTextColor(textColor)
        nightModeDescriptionTextview.setTextColor(textColor)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment wins over the hosting activity; the preceding is-check means each
        // safe cast cannot yield null.
        listener = if (parentFragment != null && parentFragment is GpsSettingsFragmentListener) {
            parentFragment as? GpsSettingsFragmentListener
        } else if (activity is GpsSettingsFragmentListener) {
            activity as? GpsSettingsFragmentListener
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments; a missing key reads as false.
        onlyOptions = requireArguments().getBoolean(ONLY_OPTIONS)
        hasNightMode = requireArguments().getBoolean(HAS_NIGHT_MODE)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GpsFragmentGpsSettingsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null

        super.onDetach()
    }

    /**
     * The whole body runs inside requireBinding, so it relies on onCreateView having set binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = requireBinding {
        super.onViewCreated(view, savedInstanceState)

        if (onlyOptions) {
            header.visibility = View.GONE
            voiceMuteSeparator.visibility = View.GONE
            speedSeparator.visibility = View.GONE
            trafficSeparator.visibility = View.GONE
            nightModeSeparator.visibility = View.GONE
        }

        // Writing is enabled before the observers are registered, so the first values they deliver
        // are logged too.
        navigationLogManager?.setEnableWrite(true)
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and never reach a null binding.
        settingsViewModel.isVoiceInstructionEnabled.observe(viewLifecycleOwner) { enabled ->
            voiceInstructionValue.isChecked = enabled
            navigationLogManager?.addEvent("[${this@GpsSettingsFragment.javaClass.simpleName}]  Voice Instruction $enabled")
        }
        settingsViewModel.isSpeedShown.observe(viewLifecycleOwner) { enabled ->
            speedValue.isChecked = enabled
            navigationLogManager?.addEvent("[${this@GpsSettingsFragment.javaClass.simpleName}]  Speed $enabled")
        }
        settingsViewModel.isTrafficEnabled.observe(viewLifecycleOwner) { enabled ->
            trafficValue.isChecked = enabled
            navigationLogManager?.addEvent("[${this@GpsSettingsFragment.javaClass.simpleName}]  Traffic $enabled")
        }
        settingsViewModel.isNightModeEnabled.observe(viewLifecycleOwner) { enabled ->
            nightModeValue.isChecked = enabled
            navigationLogManager?.addEvent("[${this@GpsSettingsFragment.javaClass.simpleName}] Night Mode $enabled")

        }

        setupClickListeners()

        // Without night-mode support the day palette is fixed. Otherwise every style except
        // GPS_NIGHT gives day colours.
        if (hasNightMode)
            mapStyleSwitcherViewModel.style.observe(viewLifecycleOwner) { res ->
                applyNightMode(res == MapStyle.GPS_NIGHT)
            }
        else
            applyNightMode(false)

    }

    companion object {

        const val TAG : String = "GpsSettingsFragment"
        const val ONLY_OPTIONS = "GpsSettingsFragment.OnlyOptions"
        const val HAS_NIGHT_MODE = "GpsSettingsFragment.HasNightMode"

        @JvmStatic
        fun newInstance(onlyOptions: Boolean, hasNightMode: Boolean = false) : GpsSettingsFragment {
            return GpsSettingsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ONLY_OPTIONS, onlyOptions)
                    putBoolean(HAS_NIGHT_MODE, hasNightMode)
                }
            }
        }
    }
}
