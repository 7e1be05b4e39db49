/*
 * Overlays GPS navigation on a map fragment that a host parent fragment or activity supplies. On
 * attach it locks the screen to portrait and finds the host. On view creation it snapshots the map
 * state and adds the GUI child fragment. After a short delay it waits for one full map render,
 * then applies styles and wires the map into the navigation view models. Two activity-scoped view
 * models supply trip state, camera behavior, waypoints and optional debug tools, which the tool
 * panel drives through the ToolInterface methods. Back press removes waypoint markers, restores
 * the saved map state and returns control to the host; detach restores the earlier orientation.
 */
package com.calvevel.mappygps.ui.fragment.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.calvevel.common.model.LatLng
import com.calvevel.location.CalvevelLocationManager
import com.calvevel.map.LatLngUtils
import com.calvevel.map.MapController
import com.calvevel.map.MapControllerCallback
import com.calvevel.map.MapStyle
import com.calvevel.map.CalvevelGPSHelper
import com.calvevel.map.CalvevelMapFragment
import com.calvevel.map.CalvevelMarker
import com.calvevel.calvevel_common_ui.font.TypeFaceUtils
import com.calvevel.mappygps.CalvevelGPS
import com.calvevel.mappygps.CalvevelGPSHostInterface
import com.calvevel.mappygps.R
import com.calvevel.mappygps.databinding.GpsFragmentCalvevelGpsOverlayBinding
import com.calvevel.mappygps.model.Provider
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.utils.extensions.toCamera
import com.calvevel.mappygps.utils.tools.ToolInterface
import com.calvevel.mappygps.viewmodel.map.NavigationMapViewModel
import com.calvevel.mappygps.viewmodel.navigation.NavigationGPSViewModel
import com.calvevel.mappygps.viewmodel.navigation.model.TripSession
import com.calvevel.mappygps.viewmodel.night.MapStyleSwitcherViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CalvevelGPSOverlayFragment : Fragment(), ToolInterface {

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle; nothing is read from it in this
         * class.
         */
        @JvmStatic
        fun newInstance() = CalvevelGPSOverlayFragment().apply {
            arguments = Bundle()
        }

        const val TAG = "CalvevelGPSOverlayFragment"
        /**
         * Maximum map tilt in portrait orientation; mapTilt uses 60.0 in any other orientation.
         */
        const val PORTRAIT_TILT = 45.0
        /**
         * Pause in milliseconds before the map controller is requested in onViewCreated.
         */
        const val DELAY_MILLIS = 250L
        const val WAYPOINT_TAG = "gps_waypoint"
    }

    /**
     * Both navigation view models are activity-scoped, so they are shared with the host and the
     * GUI child fragment. The style switcher is scoped to this fragment only.
     */
    private val navigationViewModel: NavigationGPSViewModel by activityViewModels()
    private val navigationMapViewModel: NavigationMapViewModel by activityViewModels()
    private val mapStyleSwitcherViewModel: MapStyleSwitcherViewModel by viewModels()
    /**
     * This is lazy because calvevelMapFragment goes through hostInterface, which is only set in
     * onAttach. Reading it earlier throws.
     */
    private val calvevelGPSHelper by lazy { CalvevelGPSHelper(calvevelMapFragment) }

    /**
     * Holds the markers added by addWaypointMarkers so that they can be passed to the helper for
     * removal on the next redraw and on back press.
     */
    val waypointMarkers = mutableListOf<CalvevelMarker>()

    /**
     * Assigned in onAttach; any access before that, including through calvevelMapFragment, throws.
     */
    lateinit var hostInterface: CalvevelGPSHostInterface

    /**
     * Stays null until initMap finds debug tools in the view model, so every debug tool override
     * does nothing until then.
     */
    var debugTools: NavigationGPSViewModel.DebugTools? = null

    private var _binding: GpsFragmentCalvevelGpsOverlayBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; calling it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Orientation the activity requested before this fragment forced portrait, restored in
     * onDetach.
     */
    var savedOrientation: Int? = null

    private val calvevelMapFragment: CalvevelMapFragment
        get() = hostInterface.calvevelMapFragment

    //region view life cycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Snapshots the map state so that handleBackPressed can put it back with restore.
        calvevelMapFragment.save()

        // The GUI fragment is added only on a fresh start, because after recreation the child
        // fragment manager brings back the existing one and a second add would duplicate it.
        if (savedInstanceState == null) {
            val fragment = CalvevelGPS.GUIFactory.create()
            childFragmentManager
                .beginTransaction()
                .add(R.id.gui_container, fragment)
                .commit()
        }
        lifecycleScope.launch {

            delay(DELAY_MILLIS)

            // The setup continues only after the controller is ready and the map has rendered
            // fully once.
            calvevelMapFragment.getMapControllerAsync(object : MapControllerCallback {
                override fun onMapControllerReady(controller: MapController) {
                    controller.setOnMapFullyRenderedListener(object : MapController.OnMapFullyRenderedListener {
                        override fun onMapFullyRendered(renderedController: MapController) {
                            // Unregisters itself so that the logo, overlay and style setup below
                            // runs once, not on every later full render.
                            renderedController.setOnMapFullyRenderedListener(null)
                            calvevelMapFragment.updateLogoAndScaleLocation(false, false)
                            calvevelMapFragment.updateMapMetaDataOverlayDirection(CalvevelMapFragment.Builder.COPYRIGHTS_RIGHT_TOP)

                            // The style LiveData can emit many times, for example on day and night
                            // switches. This flag makes initMap run only after the first style
                            // load, while every emission still restyles the map.
                            var styleLoaded = false

                            mapStyleSwitcherViewModel.style.observe(viewLifecycleOwner) { internalMapStyle ->
                                controller.setStyle(internalMapStyle, Runnable {
                                    if (!styleLoaded) {
                                        styleLoaded = true
                                        initMap(controller, calvevelGPSHelper.mapView, calvevelGPSHelper.mapBoxMap)
                                    }
                                })

                                // update toolUI (48 is the night style)
                                binding.toolUI.onNightModeChanged(internalMapStyle == MapStyle.GPS_NIGHT)
                            }
                        }
                    })
                }
            })
        }

        // Tied to this fragment's lifecycle, so the callback stops intercepting back presses once
        // the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            handleBackPressed()
        }

        // Tool panel events reach this fragment only while a trip is started; a stopped session
        // detaches the listener.
        navigationViewModel.tripSession.observe(viewLifecycleOwner) { tripSession ->
            binding.toolUI.listener =
                when (tripSession) {
                    is TripSession.Started -> this
                    is TripSession.Stopped -> null
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to UNSPECIFIED when there is no activity, so onDetach always has a value to
        // restore.
        savedOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Looks for the host on the parent fragment first and only then on the activity; if
        // neither implements the interface, attaching fails.
        hostInterface = (parentFragment as? CalvevelGPSHostInterface) ?: (activity as? CalvevelGPSHostInterface) ?: run {
            throw IllegalStateException("Activity or ParentFragment should implement HostInterface")
        }
    }

    override fun onDetach() {
        savedOrientation?.also { activity?.requestedOrientation = it }
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Fonts are initialized before inflation, so the layout's views can use them.
        TypeFaceUtils.initialize(requireActivity().applicationContext)
        _binding = GpsFragmentCalvevelGpsOverlayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        // Runs in the fragment's scope rather than the view's, so deinit can still run after the
        // view is gone.
        lifecycleScope.launch { navigationMapViewModel.deinit() }
        super.onDestroyView()
    }
    //endregion

    //region utilities

    private fun initMap(
        mapController: MapController,
        mapView: MapView,
        mapboxMap: MapboxMap
    ) {
        // Centers at zoom 15 only when a location is already known; otherwise the camera is left
        // where it is.
        if (currentLatLng != null) {
            mapController.center(currentLatLng, 15.0)
        }

        mapController.setMaxTilt(mapTilt)

        // init mapController in ViewModel
        val controllerMap = navigationMapViewModel.initMapController(
            mapView,
            mapboxMap,
            calvevelGPSHelper.routeReference,
            viewLifecycleOwner
        )

        // synchronise camera and mapboxMap
        navigationViewModel.behavior.observe(viewLifecycleOwner) {
            calvevelMapFragment.setMaxZoomPreference(it.getMaximumZoom())
            calvevelMapFragment.setMinZoomPreference(it.getMinimumZoom())
            val camera = it.toCamera(mapboxMap)
            if (camera != null) {
                controllerMap.camera = camera
            }
        }

        // Debug tools exist only when the view model provides them; in that case the tool panel is
        // made visible and tracks the simulation state.
        navigationViewModel.debugTools?.let { tools ->
            debugTools = tools
            binding.toolUI.factorSimulator = tools.factorSimulator
            debugTools?.isNavigationSimulated?.observe(viewLifecycleOwner) {
                binding.toolUI.updateView(it)
            }
            binding.toolUI.visibility = View.VISIBLE
        }

        addWaypointMarkers(mapController, navigationViewModel.waypoints)

        // The touch listener is installed on resume and removed on pause, so map touches reach the
        // view model only while the view is resumed.
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            // Returns false so the event is not consumed and the map still handles its own
            // gestures.
            val callback = { _: View, event: MotionEvent ->
                navigationMapViewModel.onMapTouch(event)
                false
            }

            @SuppressLint("ClickableViewAccessibility")
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                mapView.setOnTouchListener(callback)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                mapView.setOnTouchListener(null)
            }
        })
    }

    /**
     * Add markers for each waypoint, changing the icon depending on the next transport mode.
     */
    private fun addWaypointMarkers(mapController: MapController, waypoints: List<Waypoint>) {
        // Clears markers from an earlier call before new ones are drawn.
        calvevelGPSHelper.removeWaypointsMarker(waypointMarkers)

        waypoints.forEachIndexed { index, waypoint ->

            val markerIcon = if (index == waypoints.size - 1) {
                R.drawable.gps_arrival_marker
            } else when (waypoints[index + 1].transportMode.provider) {
                Provider.CAR -> R.drawable.gps_pinned_car
                Provider.MOTORBIKE -> R.drawable.gps_pinned_motorbike
                Provider.BIKE -> R.drawable.gps_pinned_bike
                Provider.WALK -> R.drawable.gps_pinned_walk
                Provider.KICK_SCOOTER -> R.drawable.gps_pinned_kick_scooter
                else -> 0
            }


            val builder = CalvevelMarker.newBuilder(LatLngUtils.toLatLng(waypoint.coordinate))
                .tag(WAYPOINT_TAG).anchors("bottom").icon(markerIcon)
            waypointMarkers.add(mapController.addMarker(builder))
        }
        // Refreshed once after all markers are added rather than once per marker.
        mapController.refreshMarkerSymbolLayer()
    }

    private val currentLatLng: LatLng?
        get() = CalvevelLocationManager.getInstance().currentLatLng

    private fun handleBackPressed() {
        // Markers go first and the map state saved in onViewCreated is restored before the host is
        // told, so the host gets back the map as it was.
        calvevelGPSHelper.removeWaypointsMarker(waypointMarkers, true)
        calvevelMapFragment.restore(null)
        hostInterface.onGPSBackPressed()
    }
    //endregion

    override fun offRouteDebugTools() {
        debugTools?.simulateOffRoute()
    }

    override fun simulateRouteDebugTools() {
        debugTools?.simulateNavigation()
    }

    override fun dangerZoneDebugTools() {
        debugTools?.simulateControlZone()
    }

    override fun onFasterRouteFoundDebugTools() {
        debugTools?.simulateFasterRouteFound()
    }

    /**
     * Reports false when there are no debug tools or the simulation state has no value yet.
     */
    override fun isSimulateRouteDebugTools() = debugTools?.isNavigationSimulated?.value ?: false

    override fun onFactorSimulatorChange(factor: Double) {
        debugTools?.onFactorSimulatorChange(factor)
    }

    private val mapTilt: Double
        get() = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PORTRAIT_TILT
        } else {
            60.0
        }
}
