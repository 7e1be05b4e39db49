/*
 * Drives the navigation HUD overlay. It observes the activity-scoped navigation and map view
 * models and passes trip progress, banner instructions, ETA and route changes, connectivity and
 * the map style into the instruction view, the sub-header and the speedometer. A bottom-sheet
 * footer hosts either a settings fragment or a custom fragment supplied by the host. The fragments
 * can only be swapped while the sheet is collapsed, so the three *StateRequested flags carry the
 * wanted target across a collapse until onStateChanged calls restoreFooterState. On arrival an
 * ArrivalGPSDefaultFragment slides into the sub-header and the footer stays collapsed.
 * onViewCreated wires everything up, starting with the bottom sheet.
 */
package com.calvevel.mappygps.ui.fragment.overlay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.inLowEmissionZone
import com.mapbox.api.directions.v5.models.provider
import com.calvevel.calvevel_navigation_log.logs.NavigationLogManager
import com.calvevel.map.MapController
import com.calvevel.map.MapControllerCallback
import com.calvevel.map.MapStyle
import com.calvevel.map.MapUtils
import com.calvevel.map.CalvevelMapFragment
import com.calvevel.mappygps.CalvevelGPSHostInterface
import com.calvevel.mappygps.R
import com.calvevel.mappygps.controller.event.ICalvevelGpsEventManager
import com.calvevel.mappygps.controller.event.calvevelGpsEventManager
import com.calvevel.mappygps.databinding.GpsViewDefaultCalvevelGuiBinding
import com.calvevel.mappygps.model.Provider
import com.calvevel.mappygps.model.event.CalvevelGpsEvent
import com.calvevel.mappygps.ui.fragment.arrival.ArrivalGPSDefaultFragment
import com.calvevel.mappygps.ui.fragment.settings.GpsSettingsFragment
import com.calvevel.mappygps.ui.fragment.settings.GpsSettingsFragmentListener
import com.calvevel.mappygps.ui.view.subHeader.RouteChooserCallback
import com.calvevel.mappygps.ui.view.subHeader.RouteLegChooserCallback
import com.calvevel.mappygps.utils.GPSSoundPoolHelper
import com.calvevel.mappygps.utils.formatter.CalvevelDistanceFormatter
import com.calvevel.mappygps.viewmodel.connectivity.ConnectivityViewModel
import com.calvevel.mappygps.viewmodel.map.NavigationMapViewModel
import com.calvevel.mappygps.viewmodel.map.model.TrackingMode
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.mappygps.viewmodel.navigation.model.AlternativeRoute
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import com.calvevel.mappygps.viewmodel.navigation.model.TripSession
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel
import com.calvevel.mappygps.viewmodel.settings.SettingsViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fragment which represents the full GUI for Calvevel GPS navigation
 */
class CalvevelGPSGUIDefaultFragment : Fragment(), GpsSettingsFragmentListener {
    /**
     * Time thresholds and the tag under which the host's custom fragment is found in the child
     * fragment manager.
     */
    companion object {
        /**
         * Floor for the reported time saved by a faster route: a gain of 20 s is still reported as
         * 60.
         */
        const val minEtaDifferenceSeconds = 60
        /**
         * Change in ETA, in either direction, from which an updated itinerary plays a beep and
         * shows the increase or reduction.
         */
        const val etaChangeThresholdSeconds = 300
        /**
         * Wait after the finger lifts before the camera goes back to tracking.
         */
        const val trackingResetDelayMillis = 5000L
        const val customFragmentTag = "CUSTOM_FRAGMENT_TAG"
    }

    /**
     * Set in onAttach from the parent fragment, or else from the activity. It is null when neither
     * implements the interface, and then every custom-icon branch behaves as if the host has no
     * icon.
     */
    private var hostInterface: CalvevelGPSHostInterface? = null
    private var _binding: GpsViewDefaultCalvevelGuiBinding? = null
    /**
     * Assigned in setupBottomSheet. Reading it before then throws
     * UninitializedPropertyAccessException, and the button listeners, sheet callbacks and back
     * callback all read it.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<NestedScrollView>
    /**
     * Pending auto-recenter coroutine. Each new touch cancels it, so only the delay after the last
     * ACTION_UP counts.
     */
    private var trackingResetJob: Job? = null
    /**
     * True from a TripProgress.Arrival until the next Begin. While true it keeps the footer
     * buttons hidden, snaps the sheet shut on drag, blocks restoreFooterState and gives the close
     * button its text.
     */
    private var arrivalReached = false
    /**
     * Kept so that this observer can be removed from fasterRouteFound when traffic is switched
     * off.
     */
    private var fasterRouteObserver: Observer<AlternativeRoute>? = null

    /**
     * Pending target for the next collapse, read by restoreFooterState once STATE_COLLAPSED
     * arrives. defaultStateRequested restores the fragment that depends on the host icon,
     * settingsStateRequested loads settings and expands, and customStateRequested loads the custom
     * fragment and expands. Each is cleared when it is acted on.
     */
    private var defaultStateRequested = false
    private var settingsStateRequested = false
    private var customStateRequested = false

    /**
     * The navigation and map models are shared with the activity, while the settings and style
     * models are scoped to this fragment.
     */
    private val navigationViewModel: NavigationGPSViewModel by activityViewModels()
    private val mapViewModel: NavigationMapViewModel by activityViewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val styleViewModel: MapStyleSwitcherViewModel by viewModels()
    /**
     * Lazy because requireContext needs the fragment to be attached. The result can be null, so
     * every use goes through a safe call.
     */
    private val navigationLogManager by lazy {
        NavigationLogManager.getInstanceOrNull(requireContext())
    }


    //************************************************************************************//
    //*************************************    MGFI     **********************************//
    //************************************************************************************//

    /**
     * Navigation Trip View Handler
     */
    private fun observeTripProgress() {
        // Applies a stored begin state at once, before the observer below gets tripProgress's
        // current value when the view starts.
        navigationViewModel.navigationBegan?.let { showBegin(it) }
        navigationViewModel.tripProgress.observe(
            viewLifecycleOwner,
            object : Observer<TripProgress> {
                override fun onChanged(progress: TripProgress) {
                    // Begin resets the view for a new trip, Route refreshes distances, speed and
                    // ETA, and Arrival locks the footer and shows the arrival banner.
                    when (progress) {
                        is TripProgress.Begin -> {
                            showBegin(progress)
                        }
                        is TripProgress.Route -> {
                            updateRoute(progress)
                        }
                        is TripProgress.Arrival -> {
                            showArrival(progress)
                        }
                    }
                }
            })
    }

    /**
     * Navigation Trip Session Handler
     *
     */
    private fun observeTripSession() {
        navigationViewModel.tripSession.observe(
            viewLifecycleOwner,
            object : Observer<TripSession> {
                override fun onChanged(session: TripSession) {
                    when (session) {
                        is TripSession.Started -> {
                            // The views change only when the session sets updateView. The
                            // sub-header is told the session started after it is made visible.
                            if (session.updateView) {
                                binding.instructionView.isVisible = true
                                binding.subHeaderView.isVisible = true
                                binding.subHeaderView.onTripSessionStarted()
                            }
                        }
                        is TripSession.Stopped -> {
                            // Stopping touches the views only when a route was loaded. The
                            // speedometer is made invisible, so it keeps its layout space.
                            if (session.updateView && session.hasRoute) {
                                binding.subHeaderView.onTripSessionStopped()
                                binding.gpsSpeedLayout.isInvisible = true
                            }
                        }
                    }
                }
            })
    }

    /**
     * Reset bottom sheet button to original state
     * and goes back on the previous bottom sheet selected, if any
     */
    private fun resetFooterIcons() {
        // Called only from restoreFooterState, so it always runs with the sheet collapsed. It
        // deselects both buttons before loading the default fragment: the custom one if the host
        // supplies an icon, otherwise settings.
        binding.bottomSheetView.fragmentGpsSettingsImage.isSelected = false
        binding.bottomSheetView.fragmentGpsCustomImage.isSelected = false

        if (hostInterface?.getBottomSheetIcon() != null) {
            showCustomFragment()
        } else {
            showSettingsFragment()
        }
        // Cleared so that the next collapse does not reset the footer again.
        defaultStateRequested = false
    }

    private fun setupCloseButton() {
        // Publishes the close event and then goes through the activity back press. The back press
        // reaches the callback registered in onAttach, which collapses an expanded sheet and
        // otherwise passes the press on.
        binding.bottomSheetView.fragmentGpsClose.setOnClickListener {
            triggerEvent(CalvevelGpsEvent.Click.GPSClose())
            activity?.onBackPressed()
        }
    }

    private fun setupCustomButton() {
        // The button toggles its own selection first. The branches below then test the new
        // selection together with the sheet state.
        binding.bottomSheetView.fragmentGpsCustomImage.setOnClickListener {
            binding.bottomSheetView.fragmentGpsCustomImage.isSelected =
                !binding.bottomSheetView.fragmentGpsCustomImage.isSelected

            // Example: the sheet is collapsed and custom was unselected. The tap selects it, and
            // hideCustomFragment commits the custom fragment if it is absent and expands the sheet
            // once the commit is done.
            if (binding.bottomSheetView.fragmentGpsCustomImage.isSelected &&
                sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {

                hideCustomFragment()
                triggerEvent(CalvevelGpsEvent.Click.GPSPoiOnRoute())
            } else if (binding.bottomSheetView.fragmentGpsCustomImage.isSelected.not() &&
                sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
            ) {
                // Tapping the selected custom button while the sheet is expanded only collapses
                // it. With no request pending and neither button selected, restoreFooterState then
                // leaves the footer as it is.
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else if (binding.bottomSheetView.fragmentGpsSettingsImage.isSelected &&
                binding.bottomSheetView.fragmentGpsCustomImage.isSelected
            ) {
                // Settings is selected so we need to swap to custom
                binding.bottomSheetView.fragmentGpsSettingsImage.isSelected = false
                // Reached only when the sheet is not collapsed, since a collapsed sheet takes the
                // first branch. The sheet collapses first, and restoreFooterState then sees
                // customStateRequested, loads the custom fragment and expands.
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                customStateRequested = true
                // Reports settings as deselected, because its selection was just cleared above.
                triggerEvent(
                    CalvevelGpsEvent.Click.GPSSettings(binding.bottomSheetView.fragmentGpsSettingsImage.isSelected)
                )
            }

        }
    }

    private fun setupSettingsButton() {
        binding.bottomSheetView.fragmentGpsSettingsImage.setOnClickListener {
            // Ignores taps while the fragment is not visible, including the performClick calls
            // issued by restoreFooterState.
            if (!isVisible) return@setOnClickListener

            binding.bottomSheetView.fragmentGpsSettingsImage.isSelected = !binding.bottomSheetView.fragmentGpsSettingsImage.isSelected
            triggerEvent(CalvevelGpsEvent.Click.GPSSettings(binding.bottomSheetView.fragmentGpsSettingsImage.isSelected))
            // Same three cases as the custom button, with two differences. The settings event
            // fires on every toggle, and deselecting while expanded sets defaultStateRequested, so
            // the collapse makes resetFooterIcons restore the default fragment.
            if (binding.bottomSheetView.fragmentGpsSettingsImage.isSelected &&
                sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED
            ) {

                hideSettingsFragment()
            } else if (binding.bottomSheetView.fragmentGpsSettingsImage.isSelected.not() &&
                sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
            ) {
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                defaultStateRequested = true
            } else if (hostInterface?.getBottomSheetIcon() != null &&
                binding.bottomSheetView.fragmentGpsSettingsImage.isSelected &&
                binding.bottomSheetView.fragmentGpsCustomImage.isSelected
            ) {
                binding.bottomSheetView.fragmentGpsCustomImage.isSelected = false
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                // Swaps from custom to settings, which is only possible when the host supplies an
                // icon. The settings fragment is loaded and expanded after the collapse, by
                // restoreFooterState.
                settingsStateRequested = true
            }

        }
    }

    /**
     * Resolves the event manager through its property delegate on every call instead of keeping it
     * in a field.
     */
    private fun triggerEvent(type: CalvevelGpsEvent) {
        val eventManager: ICalvevelGpsEventManager by calvevelGpsEventManager()
        eventManager.trigger(type)
    }

    /**
     * Locks the footer: both toggle buttons are hidden, the sheet is collapsed and nested
     * scrolling is disabled. arrivalReached is set before updateCloseButton runs, so the close
     * button gets its label and wider padding.
     */
    private fun showArrival(progress: TripProgress.Arrival) {
        arrivalReached = true
        with(binding) {
            instructionView.showDistanceText(false)
            bottomSheetView.fragmentGpsSettingsImage.isGone = true
            bottomSheetView.fragmentGpsCustomImage.isGone = true
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomSheetView.gpsHudContentBottomSheet.isNestedScrollingEnabled = false
            updateCloseButton()
        }
        // replace keeps at most one banner in the container. commitAllowingStateLoss lets the
        // commit go through even after the state has been saved.
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.gps_enter_from_top,
                R.anim.gps_exit_slide_top
            )
            .replace(
                binding.subHeaderArrivalContainer.id,
                ArrivalGPSDefaultFragment.newInstance(),
                ArrivalGPSDefaultFragment.TAG
            )
            .commitAllowingStateLoss()
        // Published after the UI switch so that listeners see the arrival view already in place.
        triggerEvent(CalvevelGpsEvent.Publisher.ArrivalToDestination())
    }

    private fun showBegin(progress: TripProgress.Begin) {
        // Cleared before updateCloseButton so that the close button goes back to icon-only with
        // equal padding.
        arrivalReached = false
        updateCloseButton()
        // Removes a banner left over from an earlier arrival, and does nothing when there is none.
        val arrivalFragment = childFragmentManager.findFragmentByTag(ArrivalGPSDefaultFragment.TAG)
        arrivalFragment?.let {
            childFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.gps_enter_from_top,
                    R.anim.gps_exit_slide_top
                )
                .remove(it)
                .commitAllowingStateLoss()
        }
        binding.instructionView.showDistanceText(true)
        progress.route?.let {
            // inLowEmissionZone can be null, so only an explicit true shows the alert.
            if (it.inLowEmissionZone() == true) {
                binding.subHeaderView.onLowEmissionZoneDetected()
            }
        }
        // Uses a new CalvevelDistanceFormatter when the options carry none. The same instance is
        // then shared by the instruction view and the sub-header.
        var distanceFormatter = progress.option.distanceFormatter
        if(distanceFormatter==null){
            distanceFormatter = CalvevelDistanceFormatter()
        }


        binding.instructionView.setDistanceFormatter(distanceFormatter)
        binding.subHeaderView.setDistanceFormatter(distanceFormatter)
        binding.subHeaderView.setTimeFormatter(progress.option.timeFormatType)

        // Clears the sub-header timeline left from any earlier trip.
        binding.subHeaderView.resetTimeline()
    }


    private fun updateRoute(progress: TripProgress.Route) {
        binding.instructionView.updateDistanceWith(progress.progress)
        // Speed is pushed only while both the user setting and the current behavior allow it.
        // Visibility itself is handled by setSpeedometerVisible.
        if (shouldShowSpeedometer()) {
            binding.gpsSpeedLayout.updateSpeed(progress.speedInfo)
        }
        binding.subHeaderView.updateJourney(progress)
        // Remaining duration and distance are cut to whole numbers by toInt, so 125.9 becomes 125.
        binding.subHeaderView.updateETAInfo(
            progress.progress.durationRemaining.toInt(),
            progress.progress.distanceRemaining.toInt()
        )
    }

    private fun showCustomFragment(onCommitCallback: (() -> Unit)? = null) {
        // The host's content fragment is committed only if no fragment with customFragmentTag
        // exists; otherwise the callback runs at once. The callback runs after the commit, so a
        // caller that expands the sheet finds the content in place. The host must supply a
        // non-null icon, or the !! throws. If hostInterface is null, neither the commit nor the
        // callback happens.
        if (childFragmentManager.findFragmentByTag(customFragmentTag) == null) {
            hostInterface?.let { fragmentInterface ->
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_gps_bottom,
                        fragmentInterface.getBottomSheetIcon()!!.iconContent.contentFragmentFactory.invoke(),
                        customFragmentTag
                    )
                    .also {
                        if (onCommitCallback != null) {
                            it.runOnCommit { onCommitCallback() }
                        }
                    }
                    .commit()
            }
        } else {
            onCommitCallback?.invoke()
        }
    }

    /**
     * Applies the day or night theme to the footer:
     * updates the background and image src, icon tint based on the night mode
     *
     * @param isNightMode boolean requesting show the night mode
     */
    private fun applyNightMode(isNightMode: Boolean) {
        // Chooses day or night resources for the sheet, the toggle buttons, the close button and
        // the recenter button, then applies them all in one pass below.
        @ColorRes val bottomSheetBackgroundColorRes = if (isNightMode) {
            R.color.footer_background_color_night
        } else {
            R.color.footer_background_color_day
        }
        @DrawableRes val bottomBackgroundHorizontalSmallRes = if (isNightMode) {
            R.drawable.gps_background_button_night
        } else {
            R.drawable.gps_background_button_day
        }

        @ColorRes val bottomImageButtonTintColorRes = if (isNightMode) {
            R.color.gps_selector_icon_gps_settings_button_tint_night
        } else {
            R.color.gps_selector_icon_gps_settings_button_tint
        }
        val closeBackgroundSmallRes = if (isNightMode) {
            R.drawable.gps_background_button_close_night
        } else {
            R.drawable.gps_background_button_close_day
        }
        val closeTintColorRes = if (isNightMode) {
            R.color.gps_marine_blue
        } else {
            R.color.cui_white
        }


        binding.bottomSheetView.root.setBackgroundResource(bottomSheetBackgroundColorRes)
        binding.bottomSheetView.fragmentGpsSettingsImage.setTintRes(bottomImageButtonTintColorRes)
        binding.bottomSheetView.fragmentGpsSettingsImage.setBackgroundResource(
            bottomBackgroundHorizontalSmallRes
        )
        // The custom button is shown only when the host supplies an icon, and its drawable and
        // description come from that icon. Otherwise the button is hidden.
        hostInterface?.getBottomSheetIcon()?.let { fragmentInterface ->
            binding.bottomSheetView.fragmentGpsCustomImage.apply {
                isVisible = true
                contentDescription = fragmentInterface.iconDescription.contentDescription
                setImageDrawable(fragmentInterface.iconDescription.iconDrawable)
                setTintRes(bottomImageButtonTintColorRes)
                setBackgroundResource(bottomBackgroundHorizontalSmallRes)
            }
        } ?: run {
            binding.bottomSheetView.fragmentGpsCustomImage.isVisible = false
        }

        // The close icon and its text share one tint colour. If getDrawable returns null, no start
        // drawable is set.
        val color = ContextCompat.getColor(binding.root.context, closeTintColorRes)
        val drawable = ContextCompat.getDrawable(binding.root.context, R.drawable.cui_generic_remove)
        drawable?.setTint(color)

        binding.bottomSheetView.fragmentGpsClose.setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawable,
            null,
            null,
            null
        )
        binding.bottomSheetView.fragmentGpsClose.setTextColor(color)
        binding.bottomSheetView.fragmentGpsClose.setBackgroundResource(closeBackgroundSmallRes)
        // tracking button night mode
        binding.bottomSheetView.fragmentGpsNavigationRecenter.setBackgroundResource(
            if (isNightMode) {
                R.drawable.gps_background_gps_my_location_night
            } else {
                R.drawable.gps_background_gps_my_location
            }
        )


        binding.bottomSheetView.recenterImageview.setTintRes(
            if (isNightMode) {
                R.color.cui_white
            } else {
                R.color.cui_grey_2
            }
        )
        binding.bottomSheetView.recenterTextview.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isNightMode) {
                    R.color.cui_white
                } else {
                    R.color.cui_grey_2
                }
            )
        )
    }

    private fun showSettingsFragment(onCommitCallback: (() -> Unit)? = null) {
        // Same pattern as showCustomFragment, keyed by the settings class's simple name. Unlike
        // the custom variant, it does not depend on hostInterface, so its callback always runs.
        if (childFragmentManager.findFragmentByTag(GpsSettingsFragment::class.simpleName) == null) {
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_gps_bottom,
                    GpsSettingsFragment.newInstance(true, true),
                    GpsSettingsFragment::class.simpleName
                )
                .also {
                    if (onCommitCallback != null) {
                        it.runOnCommit { onCommitCallback() }
                    }
                }
                .commit()
        } else {
            onCommitCallback?.invoke()
        }
    }

    private fun setSpeedometerVisible(visible: Boolean) {
        // Makes the layout invisible rather than gone, so it keeps its space.
        binding.gpsSpeedLayout.isInvisible = visible.not()
    }

    private fun shouldShowSpeedometer(): Boolean {
        // Both conditions must be exactly true, so a null setting or a null behavior counts as
        // false.
        return settingsViewModel.isSpeedShown.value==true &&
                navigationViewModel.behavior.value?.shouldShowSpeedometer() == true
    }
    private fun hideCustomFragment() {
        // Loads the custom fragment if it is absent and expands the sheet after the commit.
        // customStateRequested is cleared right away, before the expansion.
        showCustomFragment {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        customStateRequested = false
    }

    private fun updateRecenterVisibility(shouldCenterCamera: Boolean) {
        // updateCloseButton runs on every camera-mode change, so the close button always reflects
        // arrivalReached.
        updateCloseButton()
        // When centering is needed, the sheet collapses and the recenter button replaces the
        // toggles. The custom slot is made invisible if the host has an icon, and gone otherwise.
        if (shouldCenterCamera) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            binding.bottomSheetView.fragmentGpsNavigationRecenter.isVisible = true

            with(binding.bottomSheetView) {
                fragmentGpsSettingsImage.isInvisible = true
                fragmentGpsCustomImage.visibility =
                    if (hostInterface?.getBottomSheetIcon() != null) View.INVISIBLE else View.GONE
            }
        } else {
            binding.bottomSheetView.fragmentGpsNavigationRecenter.isGone = true

            // After arrival the toggles stay hidden even once the camera no longer needs
            // centering.
            if (arrivalReached.not()) {
                with(binding.bottomSheetView) {
                    fragmentGpsSettingsImage.isVisible = true
                    if (hostInterface?.getBottomSheetIcon() != null) {
                        fragmentGpsCustomImage.isVisible = true
                    }
                }
            }
        }
    }

    private fun hideSettingsFragment() {
        // Loads settings if it is absent and expands after the commit, then clears
        // settingsStateRequested.
        showSettingsFragment {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        settingsStateRequested = false
    }

    private fun updateCloseButton() {
        // After arrival the button shows the close label with a wider end padding. Otherwise it is
        // icon-only with the same padding on all four sides.
        binding.bottomSheetView.fragmentGpsClose.text = when (arrivalReached) {
            true -> getString(R.string.gps_close)
            else -> ""
        }
        // The padding is skipped while detached, since reading resources needs a context.
        context?.let {
            val paddingStart = resources.getDimensionPixelSize(R.dimen.gps_close_padding)
            val paddingEnd = when (arrivalReached) {
                true -> resources.getDimensionPixelSize(R.dimen.gps_close_with_text_padding_end)
                else -> paddingStart
            }
            val paddingTop = paddingStart
            val paddingBottom = paddingStart
            binding.bottomSheetView.fragmentGpsClose.setPadding(
                paddingStart,
                paddingTop,
                paddingEnd,
                paddingBottom
            )
        }
    }


    private fun createFasterRouteObserver() = object : Observer<AlternativeRoute> {
        override fun onChanged(alternativeRoute: AlternativeRoute) {
            // Stays 0 when either duration is missing.
            var timeDifference = 0
            val currentDuration = alternativeRoute.current.duration()
            val alternativeDuration = alternativeRoute.alternative.duration()
            if (currentDuration != null && alternativeDuration != null) {
                // Time saved is the current duration minus the alternative, cut to an Int and
                // raised to at least 60. For example, 900 s against 870.5 s gives 29, reported as
                // 60, and 900 s against 600 s gives 300.
                timeDifference = maxOf(
                    minEtaDifferenceSeconds,
                    (currentDuration - alternativeDuration).toInt()
                )
            }
            // The beep plays before the sub-header offers the route. Choosing it redraws the map
            // with that route, and keeping the current one does nothing.
            GPSSoundPoolHelper.getInstance().playBipSound(context)
            binding.subHeaderView.onFasterRouteFound(
                alternativeRoute.alternative,
                timeDifference,
                object : RouteChooserCallback {
                    override fun onBestRouteChosen(bestRoute: DirectionsRoute) {
                        mapViewModel.draw(bestRoute)
                    }

                    override fun onSameRouteChosen() {
                        // do nothing
                    }
                })
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView, so callbacks that can run outside that
     * window read _binding instead.
     */
    private val binding get() = _binding!!

    private fun setupBottomSheet() {
        // Setup view for main content bottom sheet
        sheetBehavior = BottomSheetBehavior.from(binding.bottomSheetView.gpsHudContentBottomSheet)
        // Starts in day colours. applyNightMode overrides them whenever a style is observed.
        with(binding) {
            bottomSheetView.gpsHudContentBottomSheet.setBackgroundResource(R.color.cui_white)
            //Set close section
            val closeColorRes = R.color.cui_white
            val color = ContextCompat.getColor(requireContext(), closeColorRes)
            val drawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.cui_generic_remove)
            drawable?.setTint(color)
            bottomSheetView.fragmentGpsClose.setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
            bottomSheetView.fragmentGpsClose.setTextColor(color)
            bottomSheetView.fragmentGpsClose.setBackgroundResource(R.drawable.gps_background_button_close_day)
        }

        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {
                // Reads the nullable field and returns when the view is gone, so the callback
                // cannot throw on a destroyed binding.
                val binding = _binding ?: return
                // Cross-fade between the close button and the separator. At offset 0 (collapsed)
                // close is opaque and the separator is hidden, at 1 (expanded) it is the reverse,
                // and 0.25 gives close 0.75 and separator 0.25.
                binding.bottomSheetView.fragmentGpsClose.alpha = 1 - slideOffset
                binding.bottomSheetView.gpsBottomSeparatorView.alpha = slideOffset
            }

            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                // Add listener on expend view
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        val binding = _binding ?: return
                        // Close cannot be clicked while the sheet is expanded. restoreFooterState
                        // makes it clickable again on collapse.
                        binding.bottomSheetView.fragmentGpsClose.isClickable = false

                        // An expansion with neither button selected, such as a drag, selects the
                        // default button. That is custom, with the POI event, when the host has an
                        // icon, and settings otherwise.
                        if (binding.bottomSheetView.fragmentGpsSettingsImage.isSelected.not() &&
                            binding.bottomSheetView.fragmentGpsCustomImage.isSelected.not()
                        ) {
                            if (hostInterface?.getBottomSheetIcon() != null) {
                                binding.bottomSheetView.fragmentGpsCustomImage.isSelected = true
                                triggerEvent(CalvevelGpsEvent.Click.GPSPoiOnRoute())
                            } else {
                                binding.bottomSheetView.fragmentGpsSettingsImage.isSelected = true
                            }

                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Every collapse, whatever caused it, applies the pending footer request.
                        restoreFooterState()
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // After arrival the sheet snaps back to collapsed as soon as a drag
                        // starts.
                        if (arrivalReached) {
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        })

    }

    private fun observeBannerInstructions() {
        // Each set of banner instructions goes straight to the instruction view.
        navigationViewModel.bannerInstructions.observe(
            viewLifecycleOwner,
            Observer { bannerInstructions ->
                binding.instructionView.updateBannerInstructionsWith(bannerInstructions)
            }
        )
    }

    private fun observeBehavior() {
        // A behavior change re-evaluates speedometer visibility. observeSettings applies the same
        // rule when the speed setting changes.
        navigationViewModel.behavior.observe(viewLifecycleOwner) { behavior ->
            setSpeedometerVisible(shouldShowSpeedometer())
        }
    }

    private fun setupMapObservers() {
        binding.bottomSheetView.fragmentGpsNavigationRecenter.setOnClickListener {
            // A recenter tap is logged and switches the camera back to tracking.
            navigationLogManager?.addEvent(" Recenter click")
            mapViewModel.updateCameraTracking(TrackingMode.TRACKING)
        }

        // The recenter button shows only while centering is needed and the trip has not arrived.
        mapViewModel.cameraMode.observe(viewLifecycleOwner, Observer {
            val shouldCenterCamera = mapViewModel.shouldCenterCamera()
            updateRecenterVisibility(shouldCenterCamera = shouldCenterCamera && arrivalReached.not())
        })

        // Touches are ignored unless a trip session has started; only an explicit false returns
        // early.
        mapViewModel.mapTouchEvent.observe(viewLifecycleOwner, Observer { motionEvent ->
            if (navigationViewModel.isTripSessionStarted == false) {
                return@Observer
            }
            // Down or move frees the camera and cancels any pending recenter. Up schedules a
            // return to tracking after 5000 ms if the map model allows auto-recentering, and a new
            // touch within that time cancels it.
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE,
                -> {
                    mapViewModel.updateCameraTracking(TrackingMode.FREE)
                    trackingResetJob?.cancel()
                    trackingResetJob = null
                }
                MotionEvent.ACTION_UP -> {
                    trackingResetJob?.cancel()
                    if (mapViewModel.shouldReCenterAutoCamera()) {
                        // Launched in the fragment's lifecycleScope on the main dispatcher and
                        // cancelled when that lifecycle is destroyed.
                        trackingResetJob = lifecycleScope.launch {
                            delay(trackingResetDelayMillis)
                            mapViewModel.updateCameraTracking(TrackingMode.TRACKING)
                        }
                    }
                }
            }
        })
    }

    private fun observeConnectivity() {
        // viewModels returns a Lazy, and value creates or fetches the instance. It is also added
        // as a lifecycle observer so that it receives this fragment's lifecycle events.
        val connectivityViewModel = viewModels<ConnectivityViewModel>()
        lifecycle.addObserver(connectivityViewModel.value)
        // The error shows when either the location or the network connection is missing, and it is
        // dismissed once both are back. Every status is logged.
        connectivityViewModel.value.connectionStatus.observe(viewLifecycleOwner) { status ->
            binding.subHeaderView.showConnectionErrorDetected(
                !status.hasLocation || !status.hasNetworkConnection
            )
            navigationLogManager?.addEvent("[${this@CalvevelGPSGUIDefaultFragment.javaClass.simpleName}] connectionStatus location ${status.hasLocation} hasNetworkConnection ${status.hasNetworkConnection}")
        }
    }

    private fun observeControlZone() {
        // The danger-zone alert needs both a zone and permission to show the speedometer. Any
        // other case dismisses it, so a null zone clears an alert already on screen.
        navigationViewModel.controlZone.observe(viewLifecycleOwner) { zone ->
            if (zone != null && shouldShowSpeedometer()) {
                binding.subHeaderView.showDangerZoneAlert(zone.message, zone.progress)
            } else {
                binding.subHeaderView.dismissDangerZoneAlert()
            }
        }
    }

    private fun observeTrafficEnabled() {
        // A true emission creates a new faster-route observer, attaches it and stores it. A false
        // emission detaches the stored one and clears the field.
        settingsViewModel.isTrafficEnabled.observe(viewLifecycleOwner) { trafficEnabled ->
            fasterRouteObserver = if (trafficEnabled) {
                createFasterRouteObserver().also { observer ->
                    navigationViewModel.fasterRouteFound.observe(viewLifecycleOwner, observer)
                }
            } else {
                fasterRouteObserver?.also { observer ->
                    navigationViewModel.fasterRouteFound.removeObserver(observer)
                }
                null
            }
        }
    }

    private fun observeItineraryUpdated() {
        navigationViewModel.itineraryUpdated.observe(viewLifecycleOwner) { alternativeRoute ->
            if (navigationViewModel.behavior.value?.shouldAlertRouteEtaChanged() == true) {
                val currentDuration = alternativeRoute.current.duration()
                val alternativeDuration = alternativeRoute.alternative.duration()
                if (currentDuration != null && alternativeDuration != null) {
                    // A positive value means the new itinerary is slower than the current one.
                    val timeDifference =
                        (alternativeDuration - currentDuration).toInt()
                    when {
                        // Example: current 800 s and new route 1200 s give 400, which reaches
                        // 300, so onEtaIncreased(400). A difference of -400 calls
                        // onEtaReduced(400) with the sign flipped. Anything from -299 to 299 only
                        // shows the update, with no sound.
                        timeDifference >= etaChangeThresholdSeconds -> {
                            GPSSoundPoolHelper.getInstance().playBipSound(context)
                            binding.subHeaderView.onEtaIncreased(timeDifference)
                        }
                        timeDifference <= -etaChangeThresholdSeconds -> {
                            GPSSoundPoolHelper.getInstance().playBipSound(context)
                            binding.subHeaderView.onEtaReduced(-timeDifference)
                        }
                        else -> {
                            binding.subHeaderView.showItineraryUpdated()
                        }
                    }
                }
            }
        }
    }

    private fun observeNightMode() {
        // Only GPS_NIGHT counts as night. Each emission passes the flag to the three child views
        // and then restyles the footer.
        styleViewModel.style.observe(viewLifecycleOwner) { style ->
            val isNightMode = style == MapStyle.GPS_NIGHT
            binding.subHeaderView.onNightModeChanged(isNightMode)
            binding.instructionView.onNightModeChanged(isNightMode)
            binding.gpsSpeedLayout.onNightModeChanged(isNightMode)
            applyNightMode(isNightMode)
            navigationLogManager?.addEvent("[${this@CalvevelGPSGUIDefaultFragment.javaClass.simpleName}] nightMode Theme location isNightMode $isNightMode")
        }
    }

    private fun observeNavigationStatus() {
        // Success clears the service error. A missing user location, or a failed START request,
        // stops navigation. Other failed requests show the service error, and the remaining
        // statuses change nothing.
        navigationViewModel.navigationGPSStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                is NavigationGPSStatus.Success -> binding.subHeaderView.dismissServiceErrorDetected()
                is NavigationGPSStatus.Error.NoUserLocation -> navigationViewModel.stop()
                is NavigationGPSStatus.Error.Request -> when (status.typeRequest) {
                    NavigationGPSStatus.TypeRequest.START -> navigationViewModel.stop()
                    else -> binding.subHeaderView.showServiceErrorDetected()
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun setupNextLegCallback() {
        // The sub-header calls back here when the user chooses to move to the next leg.
        binding.subHeaderView.setNextLegCallback(object : RouteLegChooserCallback {
            override fun navigateNextRouteLeg() {
                navigationViewModel.navigateNextRouteLeg()
            }
        })

        navigationViewModel.switchToNextLegInfo.observe(viewLifecycleOwner) { info ->
            val legProvider = info?.routeLegProgress?.routeLeg?.provider()
            val nextLegProvider = info?.nextLegProvider

            // Hides the hint when there is no info or the current leg has no provider. The hint
            // shows only when the provider changes between walk and bike, as in WALK then BIKE.
            // WALK followed by any other provider leaves the hint as it is.
            if (info == null || legProvider == null) {
                binding.subHeaderView.requestHideNextLegInfo()
            } else if (legProvider != nextLegProvider &&
                (legProvider == Provider.WALK || legProvider == Provider.BIKE)
            ) {
                if (nextLegProvider == Provider.WALK || nextLegProvider == Provider.BIKE) {
                    binding.subHeaderView.requestShowNextLegInfo(info.nextLegProvider)
                }
            }
        }
    }


    private fun observeOffRoute() {
        // Any off-route emission forces the ETA to be shown.
        navigationViewModel.offRoute.observe(viewLifecycleOwner) {
            binding.subHeaderView.forceShowEta()
        }
    }

    private fun observeSettings() {
        // isTrafficEnabled is observed here as well as in observeTrafficEnabled, so both observers
        // run on each emission.
        settingsViewModel.isTrafficEnabled.observe(viewLifecycleOwner) {
            binding.subHeaderView.displayJourney(it)
            binding.subHeaderView.onUpdateTrafficEnabled(it)
        }

        // The speed setting uses the same visibility rule as behavior changes.
        settingsViewModel.isSpeedShown.observe(viewLifecycleOwner) {
            setSpeedometerVisible(shouldShowSpeedometer())
        }
    }

    private fun restoreFooterState() {
        // Runs on every collapse. It returns if the view is already gone and makes close clickable
        // again.
        val binding = _binding ?: return
        binding.bottomSheetView.fragmentGpsClose.isClickable = true
        // After arrival the footer stays as showArrival left it.
        if (arrivalReached) {
            return
        }

        // Applies at most one pending request, in the order default, settings, custom. With no
        // request but a button still selected, it clicks that button to toggle it off and resets
        // the footer to the default fragment.
        if (defaultStateRequested) {
            resetFooterIcons()
        } else if (settingsStateRequested) {
            hideSettingsFragment()
        } else if (customStateRequested) {
            hideCustomFragment()
        } else if (binding.bottomSheetView.fragmentGpsSettingsImage.isSelected) {
            binding.bottomSheetView.fragmentGpsSettingsImage.performClick()
            resetFooterIcons()
        } else if (binding.bottomSheetView.fragmentGpsCustomImage.isSelected) {
            binding.bottomSheetView.fragmentGpsCustomImage.performClick()
            resetFooterIcons()
        }
    }


    //************************************************************************************//
    //*************************************    Lifecycle     *****************************//
    //************************************************************************************//

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the activity.
        hostInterface = (parentFragment as? CalvevelGPSHostInterface
            ?: activity as? CalvevelGPSHostInterface)
        // Registered with this fragment as its lifecycle owner, so the callback is active only
        // while the fragment is at least started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back collapses an expanded sheet. In any other state the press is passed on
                    // to the other back handlers.
                    when (sheetBehavior.state) {
                        BottomSheetBehavior.STATE_EXPANDED -> sheetBehavior.state =
                            BottomSheetBehavior.STATE_COLLAPSED
                        else -> {
                            // To prevent infinite loop, I disable and then re-enable the callback
                            isEnabled = false
                            activity?.onBackPressed()
                            isEnabled = true
                        }
                    }
                }
            })
    }

    /**
     * Implements the listener's back hook with no action. Back handling lives in the dispatcher
     * callback registered in onAttach.
     */
    override fun onBackPressed() {
        // do nothing: it is consumed
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = GpsViewDefaultCalvevelGuiBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super, so that callbacks arriving later find _binding null and return.
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Every resume publishes a display event, pads the map around the navigation marker and
        // puts the camera back into tracking, dropping any free camera mode from before.
        triggerEvent(CalvevelGpsEvent.Page.Display())
        //        Map Projection Mechanism
        applyMapInsets(
            bottomInset = resources.getDimensionPixelSize(R.dimen.gps_marker_navigation_margin_bottom),
            markerHeight = resources.getDimensionPixelOffset(R.dimen.gps_marker_navigation_size)
        )
        mapViewModel.updateCameraTracking(TrackingMode.TRACKING)
    }

    /**
     * Applied asynchronously once the map controller is ready. Nothing happens without a host map
     * fragment.
     */
    private fun applyMapInsets(bottomInset: Int, markerHeight: Int, animate: Boolean = false) {
        hostInterface?.calvevelMapFragment?.let { mapFragment ->
            mapFragment.getMapControllerAsync(
                MapPaddingCallback(
                    mapFragment,
                    bottomInset,
                    markerHeight,
                    animate
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a fresh creation adds the first bottom fragment. After recreation, the child
        // fragment manager restores the fragment that was there.
        if (savedInstanceState == null) {
            when (hostInterface?.getBottomSheetIcon()) {
                null -> {
                    showSettingsFragment()
                }
                else -> {
                    showCustomFragment()
                }
            }
        }

        // Must run first, because it initialises sheetBehavior and the button listeners and
        // several observers read it.
        setupBottomSheet()
        setupSettingsButton()
        setupCustomButton()
        setupCloseButton()

        observeBannerInstructions()
        setupNextLegCallback()
        observeBehavior()
        setupMapObservers()
        observeConnectivity()
        observeControlZone()
        observeItineraryUpdated()
        observeTrafficEnabled()
        observeNightMode()
        observeOffRoute()
        observeNavigationStatus()
        observeSettings()
        observeTripProgress()
        observeTripSession()
        // Turns on navigation log writing once all the observers are registered.
        navigationLogManager?.setEnableWrite(true)
    }

    /**
     * Pads the map so that the navigation marker sits above the footer. The padding array holds
     * minPadWithMap, the height minus twice the margin minus the marker height, minPadWithMap and
     * 0, in that order. For example, a 2000 px view with margin 100 and marker 80 gives 1720 as
     * the second value.
     */
    class MapPaddingCallback(val fragment: CalvevelMapFragment,
                             val margin: Int,
                             val endViewHeightPx: Int,
                             val animated: Boolean): MapControllerCallback {
        override fun onMapControllerReady(mapController: MapController?) {
            // Returns without padding when the map fragment has no view or no context yet.
            var h = fragment.view?.height ?: return
            val context = fragment.context ?: return

            val mapMetaDataOverlayLeft = context.resources.getDimensionPixelSize(R.dimen.gps_margin_left_meta_data_overlay)
            val mapMetaDataOverlayTop = context.resources.getDimensionPixelSize(R.dimen.gps_margin_top_meta_data_overlay)
            val mapMetaDataOverlayRight = context.resources.getDimensionPixelSize(R.dimen.gps_margin_right_meta_data_overlay)
            val mapMetaDataOverlayBottom = context.resources.getDimensionPixelSize(R.dimen.gps_margin_bottom_meta_data_overlay)

            val minPadWithMap = context.resources.getDimensionPixelSize(R.dimen.gps_min_padding_with_map)
            val padding = intArrayOf(minPadWithMap, h - margin*2 - endViewHeightPx, minPadWithMap, 0)

            MapUtils.setMapPaddingAccordingToParent(mapController, animated, fragment.view, null, null, null, null, padding)
            fragment.setMapMetaDataOverlayMargin(mapMetaDataOverlayLeft, mapMetaDataOverlayTop, mapMetaDataOverlayRight, mapMetaDataOverlayBottom)
            fragment.updateMapMetaDataOverlayDirection(CalvevelMapFragment.Builder.COPYRIGHTS_RIGHT_TOP)

        }

    }
}
