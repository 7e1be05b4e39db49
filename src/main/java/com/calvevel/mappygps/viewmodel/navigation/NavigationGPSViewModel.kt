/*
 * Runs a GPS navigation session for the UI. The start and update calls build options, drop
 * repeated waypoints and store the options in a saved-state bundle. A coroutine on viewModelScope
 * then resets any previous controller, creates a new one and asks it for routes. The controller
 * reports back through the inner NavigationCallback, which turns route, progress, banner, voice
 * and leg events into LiveData for the screen and speaks instructions when settings allow. The
 * stored options let init resume a session after the process is recreated. They also let update
 * reuse the route signature and environment, and stop clears them. DebugTools exists only when the
 * options enable it; it can swap in a simulator and fake zones, faster routes and off-route
 * events.
 */
package com.calvevel.mappygps.viewmodel.navigation

import android.app.Application
import android.location.Location
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.annotation.IntRange
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.mapbox.api.directions.v5.models.BannerInstructions
import com.mapbox.api.directions.v5.models.ControlZoneBannerText
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.VoiceInstructions
import com.mapbox.api.directions.v5.models.controlZone
import com.mapbox.api.directions.v5.models.instructionType
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.trip.model.RouteLegProgress
import com.mapbox.navigation.base.trip.model.RouteProgress
import com.mapbox.navigation.base.trip.model.remainingManeuverInstructions
import com.mapbox.navigation.ui.voice.TextToSpeechHelper
import com.calvevel.calvevel_navigation_log.RequestDump
import com.calvevel.calvevel_navigation_log.logs.INavigationLogManager
import com.calvevel.calvevel_navigation_log.logs.NavigationLogManager
import com.calvevel.mappygps.controller.gps.ACalvevelGPSController
import com.calvevel.mappygps.controller.gps.CalvevelGPSController
import com.calvevel.mappygps.controller.gps.CalvevelGPSControllerSimulator
import com.calvevel.mappygps.controller.gps.CalvevelGPSInterfaceController
import com.calvevel.mappygps.controller.map.CalvevelGPSControllerMap
import com.calvevel.mappygps.controller.settings.CalvevelGPSSettingsManager
import com.calvevel.mappygps.factory.behavior.CalvevelGPSBehaviorFactory
import com.calvevel.mappygps.model.CalvevelEnvironment
import com.calvevel.mappygps.model.CalvevelGPSOptions
import com.calvevel.mappygps.model.TransportMode
import com.calvevel.mappygps.model.Waypoint
import com.calvevel.mappygps.model.behavior.GPSBehavior
import com.calvevel.mappygps.utils.MutableLiveEvent
import com.calvevel.mappygps.utils.exceptions.UpdateNavigationStateException
import com.calvevel.mappygps.utils.extensions.context
import com.calvevel.mappygps.utils.extensions.updateIfNeeded
import com.calvevel.mappygps.viewmodel.navigation.model.AlternativeRoute
import com.calvevel.mappygps.viewmodel.navigation.model.ControlZone
import com.calvevel.mappygps.viewmodel.navigation.model.NavigationGPSStatus
import com.calvevel.mappygps.viewmodel.navigation.model.OffRoute
import com.calvevel.mappygps.viewmodel.navigation.model.SwitchNextLegInfo
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import com.calvevel.mappygps.viewmodel.navigation.model.TripSession
import com.calvevel.ping.PingDownloadManager
import com.calvevel.webservices.resource.utils.json.route.GPSRouteData
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * savedState supplies the bundle that carries the options across process recreation.
 */
class NavigationGPSViewModel(
  application: Application,
  private val savedState: SavedStateHandle
) : AndroidViewModel(application) {

  companion object {
    const val TAG = "NAVIGATION_GPS_VIEW_MODEL"

    internal const val SDK_NAME = "sdk-navigation-android"

    internal const val BUNDLE_KEY = "NAVIGATION_GPS_VIEW_MODEL_BUNDLE"
    internal const val OPTIONS_KEY = "NAVIGATION_GPS_VIEW_MODEL_OPTIONS"
  }

  /**
   * Inner class, so it reads the current controller and writes the view model's own LiveData
   * directly.
   */
  inner class DebugTools {
    /**
     * Seeded from the controller at construction time. applyOptions builds DebugTools right after
     * reset has cleared the controller, so in that path it starts as false.
     */
    private val simulated = MutableLiveData<Boolean>(controller?.isSimulator == true)
    private var zoneJob: Job? = null

    val factorSimulator: Double get() = controller?.factorSimulator ?: CalvevelGPSControllerSimulator.DEFAULT_FACTOR
    /**
     * True while a fake control zone is running. onRouteProgressChanged reads this flag so real
     * progress does not overwrite the simulated zone.
     */
    internal val handleControlZone: Boolean get() = zoneJob != null
    val isNavigationSimulated: LiveData<Boolean> get() = simulated

    fun onFactorSimulatorChange(factor: Double) {
      controller?.onFactorSimulatorChange(factor)
    }

    /**
     * Cancels any running fake zone before starting a new one, so only one job drives
     * _controlZone.
     */
    fun simulateControlZone(message: String = "[Tool] Zone de control", duration: Long = 10000L) {
      zoneJob?.cancel()
      zoneJob = viewModelScope.launch(Dispatchers.Default) {
        // The duration is split into 100 steps. With the default 10000 ms, each step waits 100 ms.
        // Progress goes from 0 to 100 inclusive, so there are 101 updates in about 10.1 s.
        val delay = duration / 100
        for (i in 0..100) {
          if (isActive) {
            _controlZone.updateIfNeeded(ControlZone(message = message, progress = i))
            delay(delay)
          }
        }
        // Clears the zone after the last step and drops the job, which sets handleControlZone back
        // to false.
        _controlZone.updateIfNeeded(null)
        zoneJob = null
      }
    }

    /**
     * Sends the current route through the callback together with a copy whose duration is 1.0, so
     * it looks like a faster alternative. Does nothing until a route exists.
     */
    fun simulateFasterRouteFound() {
      directionRoute?.let { route ->
        callback.onFasterRouteFound(route, route.toBuilder().duration(1.0).build())
      }
    }

    /**
     * Switches between the real controller and the simulator. Without saved options it returns
     * early and changes nothing. It records the current mode, posts the opposite one, and tears
     * down the controller and its shared state. It unregisters navigation from the first map
     * controller, then builds the other kind of controller and requests routes without request
     * dumps.
     */
    fun simulateNavigation() {
      viewModelScope.launch {
        val options = loadOptions() ?: return@launch
        val wasSimulator = controller?.isSimulator == true

        simulated.postValue(!wasSimulator)

        controller?.destroy()
        ACalvevelGPSController.destroy()

        CalvevelGPSControllerMap.getMapController().firstOrNull()?.unregisterNavigation()

        createController(options, !wasSimulator)
        controller?.requestRoutes()
      }
    }

    /**
     * Asks the controller to fake leaving the route and emits the off-route event directly; with
     * no controller, neither happens.
     */
    fun simulateOffRoute() {
      controller?.let {
        it.simulateOffRoute()
        _offRoute.postValue(OffRoute())
      }
    }

    /**
     * Only acts in simulator mode. Calling simulateNavigation then flips back to a real
     * controller.
     */
    fun stopNavigationSimulation() {
      if (controller?.isSimulator == true) {
        simulateNavigation()
        simulated.postValue(false)
      }
    }
  }

  /**
   * Null until createController runs, and set back to null by reset.
   */
  private var controller: ACalvevelGPSController? = null

  /**
   * The last instruction handled. onNewVoiceInstructions compares against it by equality so the
   * same instruction is not spoken or emitted twice in a row.
   */
  private var lastVoiceInstructions: WeakReference<VoiceInstructions>? = null

  var debugTools: DebugTools? = null
    private set
  var navigationBegan: TripProgress.Begin? = null
    private set
  var directionRoute: DirectionsRoute? = null
    private set

  /**
   * Restored from saved state when present, otherwise new. init registers it as the provider, so
   * whatever saveOptions writes is what gets saved.
   */
  private val bundle = savedState.get<Bundle>(BUNDLE_KEY) ?: Bundle()
  private var callback = NavigationCallback()

  private val navigationLogManager: INavigationLogManager? by lazy {
    NavigationLogManager.getInstanceOrNull(context)
  }

  private var textToSpeech: TextToSpeechHelper? = null

  /**
   * When the voice setting changes, current speech is stopped and the engine is released. A new
   * helper is created only if voice is now enabled.
   */
  private val settingsManager = CalvevelGPSSettingsManager(application = application,
    onVoiceInstructionsSettingsChange = { isEnabled ->
      textToSpeech?.interruptAndFlush()
      textToSpeech?.release()
      textToSpeech = if (isEnabled) {
        TextToSpeechHelper(getApplication())
      } else {
        null
      }
    })

  private val _behavior = MutableLiveData<GPSBehavior>()
  private val _currentTransportMode = MutableLiveData<TransportMode>()
  private val _tripSession = MutableLiveData<TripSession>()
  private val _tripProgress = MutableLiveData<TripProgress>()
  private val _bannerInstructions = MutableLiveData<BannerInstructions>()
  private val _voiceInstruction = MutableLiveEvent<VoiceInstructions>()
  private val _fasterRouteFound = MutableLiveEvent<AlternativeRoute>()
  private val _navigationStatus = MutableLiveData<NavigationGPSStatus>()
  private val _itineraryUpdated = MutableLiveEvent<AlternativeRoute>()
  private val _controlZone = MutableLiveData<ControlZone?>()
  private val _offRoute = MutableLiveEvent<OffRoute>()
  private val _switchToNextLegInfo = MutableLiveEvent<SwitchNextLegInfo?>()

  val bannerInstructions: LiveData<BannerInstructions> get() = _bannerInstructions
  val behavior: LiveData<GPSBehavior> get() = _behavior
  val controlZone: LiveData<ControlZone?> get() = _controlZone

  val currentTransportMode: LiveData<TransportMode> get() = _currentTransportMode
  val fasterRouteFound: LiveData<AlternativeRoute> get() = _fasterRouteFound
  val itineraryUpdated: LiveData<AlternativeRoute> get() = _itineraryUpdated
  val navigationGPSStatus: LiveData<NavigationGPSStatus> get() = _navigationStatus
  val offRoute: LiveData<OffRoute> get() = _offRoute
  val switchToNextLegInfo: LiveData<SwitchNextLegInfo?> get() = _switchToNextLegInfo
  val tripProgress: LiveData<TripProgress> get() = _tripProgress
  val tripSession: LiveData<TripSession> get() = _tripSession
  val voiceInstruction: LiveData<VoiceInstructions> get() = _voiceInstruction

  /**
   * False until a behavior has been set.
   */
  val areDangerZoneAlertsEnable get() = behavior.value?.shouldActivateAlertDangerZone() ?: false
  val isTripSessionStarted get() = tripSession.value is TripSession.Started

  /**
   * Set by applyOptions from the filtered options and emptied by reset. startTripSession reads the
   * first element.
   */
  var waypoints: List<Waypoint> = emptyList()
    private set


  init {
    // Must run before any saveOptions call matters, so the bundle is written out with the saved
    // state.
    savedState.setSavedStateProvider(BUNDLE_KEY) { bundle }

    textToSpeech = if (settingsManager.isVoiceInstructionEnabled) {
      TextToSpeechHelper(getApplication())
    } else {
      null
    }

    // If options survived in the bundle, they are re-applied, which resets and requests routes
    // again.
    loadOptions()?.let { applyOptions(it) }

    navigationLogManager?.setEnableWrite(true)
  }

  override fun onCleared() {
    // viewModelScope is already cancelled once the view model is cleared. A separate main-thread
    // scope is used so the suspend reset and the speech release still run.
    CoroutineScope(Dispatchers.Main).launch {
      reset()

      textToSpeech?.release()
      textToSpeech = null
    }

    super.onCleared()
  }

  fun navigateNextRouteLeg() {
    controller?.navigateNextRouteLeg()
  }

  // region Start Navigation
  @JvmOverloads
  fun start(
    destination: Waypoint,
    environment: CalvevelEnvironment = CalvevelEnvironment.PROD,
    enableDebugTools: Boolean = false,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) = start(listOf(destination), environment, enableDebugTools, transportRequestDump, routeRequestDump)

  /**
   * Starts from precomputed route data plus an arrival point instead of a waypoint list.
   */
  @JvmOverloads
  fun start(
    gpsRouteData: GPSRouteData,
    arrival: LatLng,
    environment: CalvevelEnvironment = CalvevelEnvironment.PROD,
    enableDebugTools: Boolean = false,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) = applyOptions(
    CalvevelGPSOptions.Builder(gpsRouteData, arrival)
      .environment(environment)
      .enableDebugTools(enableDebugTools)
      .build(),
    transportRequestDump,
    routeRequestDump
  )

  @JvmOverloads
  fun start(
    waypoints: List<Waypoint>,
    environment: CalvevelEnvironment = CalvevelEnvironment.PROD,
    enableDebugTools: Boolean = false,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) = applyOptions(
    CalvevelGPSOptions.Builder(waypoints)
      .environment(environment)
      .enableDebugTools(enableDebugTools)
      .build(),
    transportRequestDump,
    routeRequestDump
  )

  /**
   * Options are cleared first so that a later init or update finds no session to resume.
   */
  fun stop() {
    viewModelScope.launch {
      saveOptions(null)
      reset()
    }
  }

  fun stopTripSession() {
    viewModelScope.launch {
      controller?.stopTripSession()
    }
  }
  // endregion

  // region Update Navigation
  @JvmOverloads
  @Throws(UpdateNavigationStateException::class)
  fun update(
    waypoint: Waypoint,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) = update(listOf(waypoint), transportRequestDump, routeRequestDump)

  @JvmOverloads
  @Throws(UpdateNavigationStateException::class)
  fun update(
    waypoints: List<Waypoint>,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) {
    // Update only works on a running session. It throws when no options are saved, and otherwise
    // keeps the saved route signature, environment and debug flag.
    val options = loadOptions() ?: throw UpdateNavigationStateException()
    applyOptions(
      CalvevelGPSOptions.Builder(waypoints, options.routeSignature)
        .environment(options.environment)
        .enableDebugTools(options.debugTools)
        .build(),
      transportRequestDump,
      routeRequestDump
    )
  }
  // endregion

  private fun saveOptions(value: CalvevelGPSOptions?) {
    bundle.putParcelable(OPTIONS_KEY, value)
  }

  private fun loadOptions(): CalvevelGPSOptions? = bundle.getParcelable(OPTIONS_KEY)

  private fun applyOptions(
    options: CalvevelGPSOptions,
    transportRequestDump: RequestDump? = null,
    routeRequestDump: RequestDump? = null
  ) {
    // Example: waypoints at coordinates A, A, B, A become A, B, A. Only neighbours are compared,
    // so a later return to A is kept.
    val wayPointFiltered = mutableListOf<Waypoint>()

    // Drop consecutive waypoints sharing the same coordinate
    options.waypoints.forEach { waypoint ->
      if (wayPointFiltered.isEmpty() || wayPointFiltered.last().coordinate != waypoint.coordinate) {
        wayPointFiltered.add(waypoint)
      }
    }

    // The query params (those of the route page's route among them) are kept with the options.
    val optionsFiltered = options.copy(waypoints = wayPointFiltered)

    // Saved synchronously, before the coroutine starts, so loadOptions sees the new options right
    // away, for example from update or simulateNavigation.
    saveOptions(optionsFiltered)

    viewModelScope.launch {
      // The previous controller is stopped and destroyed before the new one is built, so two
      // controllers never report to the same callback.
      reset()

      PingDownloadManager.initialize(getApplication(), SDK_NAME)

      if (optionsFiltered.debugTools) {
        debugTools = DebugTools()
      }
      waypoints = optionsFiltered.waypoints

      // A session started here always uses the real controller. Only DebugTools switches to the
      // simulator.
      createController(optionsFiltered, false)

      controller?.requestRoutes(transportRequestDump, routeRequestDump)
    }
  }

  /**
   * The callback is attached after creation. Every controller, real or simulated, reports to the
   * same NavigationCallback instance.
   */
  private suspend fun createController(options: CalvevelGPSOptions, simulate: Boolean) {
    controller = if (simulate) {
      CalvevelGPSControllerSimulator.create(getApplication(), options)
    } else {
      CalvevelGPSController.create(getApplication(), options)
    }
    controller?.addListener(callback)
  }

  /**
   * Order matters: status goes back to Default, waypoints are emptied and speech is cut. Then the
   * trip session stops and the controller and its shared state are destroyed. The field is nulled
   * last so later calls become no-ops.
   */
  private suspend fun reset() {
    _navigationStatus.updateIfNeeded(NavigationGPSStatus.Default)
    waypoints = emptyList()

    textToSpeech?.interruptAndFlush()

    controller?.apply {
      stopTripSession()
      destroy()
      ACalvevelGPSController.destroy()
    }
    controller = null
  }

  private inner class NavigationCallback : CalvevelGPSInterfaceController {
    /**
     * postValue is used because these callbacks may arrive off the main thread; LiveData delivers
     * the value on the main thread.
     */
    override fun onRouteCancelled(type: NavigationGPSStatus.TypeRequest) {
      _navigationStatus.postValue(NavigationGPSStatus.Error.CancelRoute(type))
    }
    override fun onRouteFailed(type: NavigationGPSStatus.TypeRequest, message: String?) {
      _navigationStatus.postValue(NavigationGPSStatus.Error.Request(type))
    }

    override fun onNoUserLocationFailure() {
      _navigationStatus.updateIfNeeded(NavigationGPSStatus.Error.NoUserLocation)
    }

    override fun onRouteSuccess(type: NavigationGPSStatus.TypeRequest) {
      _navigationStatus.postValue(NavigationGPSStatus.Success(type))
    }

    /**
     * Runs on the Default dispatcher. A finished route stops the trip session; otherwise progress
     * is ignored once arrival has been recorded.
     */
    override fun onRouteProgressChanged(routeProgress: RouteProgress, location: Location?) {
      viewModelScope.launch(Dispatchers.Default) {
        if (isRouteFinished(routeProgress)) {
          stopTripSession()
        } else if (_tripProgress.value !is TripProgress.Arrival) {
          // Built off the main thread, then set on Main. The arrival check is repeated there
          // because onFinalDestinationArrival may have set Arrival in between.
          val route = TripProgress.Route(routeProgress, location).also {
            viewModelScope.launch(Dispatchers.Main) {
              if (_tripProgress.value !is TripProgress.Arrival) _tripProgress.value = it
            }
          }
          // Skipped while a simulated zone runs, so real progress does not overwrite it.
          if (debugTools?.handleControlZone != true) {
            route.progress.voiceInstructions?.let { onNewVoiceInstructions(it) }
            // If the banner has no control zone, the let yields null and also writes null, which
            // clears any zone shown before.
            routeProgress.bannerInstructions?.controlZone()?.let { controlZoneNotification ->
              val progress = controlZoneNotification.zoneProgress(routeProgress.distanceRemaining)

              navigationLogManager?.addEvent(
                "[${this::class.java.simpleName}] ControlZone text ${controlZoneNotification.text()} progress $progress"
              )

              ControlZone(message = controlZoneNotification.text(), progress = progress)
            }.also { controlZone -> _controlZone.updateIfNeeded(controlZone) }
          }
        }
      }
    }

    override fun startTripSession(updateView: Boolean) {
      // Takes the transport mode of the first waypoint, so waypoints must not be empty here. The
      // direct value assignment requires the main thread.
      _behavior.postValue(waypoints.first().transportMode.let(CalvevelGPSBehaviorFactory::create))
      _currentTransportMode.value = waypoints.first().transportMode

      if (updateView) {
        _tripSession.postValue(TripSession.Started(updateView = true))
      }
    }

    override fun stopTripSession(hasRoute: Boolean, updateView: Boolean) {
      if (updateView) {
        _tripSession.postValue(TripSession.Stopped(hasRoute, updateView = true))
      }
    }

    override fun startNavigation(routes: List<DirectionsRoute>, navigationOptions: NavigationOptions) {
      beginNavigation(routes, navigationOptions)
    }

    /**
     * Sets the value directly, so this must be called on the main thread. In simulator mode,
     * arriving also switches back to a real controller.
     */
    override fun onFinalDestinationArrival(routeProgress: RouteProgress) {
      Timber.i("onFinalDestinationArrival")
      _tripProgress.value = TripProgress.Arrival(routeProgress)

      if (debugTools?.isNavigationSimulated?.value == true) {
        debugTools?.stopNavigationSimulation()
      }
    }

    override fun onNewBannerInstructions(bannerInstructions: BannerInstructions) {
      bannerInstructions.controlZone()?.let { controlZoneText ->
        Timber.i("Control Zone ${controlZoneText.text()}")
      }
      _bannerInstructions.postValue(bannerInstructions)
    }

    override fun onNewVoiceInstructions(voiceInstructions: VoiceInstructions) {
      // Only a new instruction is spoken and emitted; a repeat of the last one is ignored.
      if (voiceInstructions != lastVoiceInstructions?.get()) {
        lastVoiceInstructions = WeakReference(voiceInstructions)

        textToSpeech?.run {
          speakVoiceInstruction(this, voiceInstructions)
        }

        _voiceInstruction.postValue(voiceInstructions)
      }
    }

    override fun onItineraryUpdated(currentRoute: DirectionsRoute?, newRoute: DirectionsRoute) {
      // Without a current route there is nothing to compare, so no event is sent.
      currentRoute?.let {
        _itineraryUpdated.postValue(AlternativeRoute(current = it, alternative = newRoute))
      }
    }

    override fun onFasterRouteFound(currentRoute: DirectionsRoute, bestRoute: DirectionsRoute) {
      _fasterRouteFound.postValue(
        AlternativeRoute(
          current = currentRoute,
          alternative = bestRoute
        )
      )
    }

    override fun offRoute() {
      _offRoute.postValue(OffRoute())
    }

    override fun onNavigateNextRouteLeg(routeLegProgress: RouteLegProgress, provider: String) {
      _switchToNextLegInfo.postValue(SwitchNextLegInfo(routeLegProgress, provider))
    }

    /**
     * Behavior and transport mode follow the next waypoint. The controller's updated options are
     * saved so a restore resumes from this leg. Posting null clears the pending leg-switch info.
     */
    override fun onNextRouteLegStart(progress: RouteLegProgress, nextWaypoint: Waypoint) {
      Timber.tag("GPSViewModel-TODO").v("onNextRouteLegStart")

      _behavior.value = CalvevelGPSBehaviorFactory.create(nextWaypoint.transportMode)
      _currentTransportMode.value = nextWaypoint.transportMode

      saveOptions(controller?.getUpdatedNavigationOptions())
      _switchToNextLegInfo.postValue(null)
    }

    private fun beginNavigation(
      routes: List<DirectionsRoute>,
      options: NavigationOptions
    ) {
      // Navigation begins only if the controller accepts the routes. The first route becomes
      // directionRoute, and the Begin progress is posted and kept in navigationBegan.
      if (controller?.canStartNavigation(routes) == true) {
        controller?.startNavigation()
        directionRoute = routes.first().also {
          val begin = TripProgress.Begin(it, options)
          _tripProgress.postValue(begin)
          navigationBegan = begin
        }
      }
    }

    // The trip is over once arrived on the last leg with no maneuver left
    private fun isRouteFinished(routeProgress: RouteProgress): Boolean {
      // A null list of remaining maneuvers counts as empty, because the comparison is != false.
      return (routeProgress.upcomingRouteLeg == null &&
        tripProgress.value is TripProgress.Arrival &&
        routeProgress.currentLegProgress?.currentStepProgress?.remainingManeuverInstructions?.isEmpty() != false)
    }

    @IntRange(from = 0L, to = 100L)
    private fun ControlZoneBannerText.zoneProgress(tripRemainingDistance: Float): Int {
      val totalDistanceControl = (totalDistanceRemainingStartControlZone() ?: 0.0) -
        tripRemainingDistance
      // The ratio is rounded to the nearest integer for the progress value shown with the zone.
      val ratio = totalDistanceControl * 100 / distanceUntilEndOfControlZone()
      return ratio.roundToInt()
    }

    private fun speakVoiceInstruction(textToSpeech: TextToSpeechHelper, voiceInstructions: VoiceInstructions) {
      if (settingsManager.isVoiceInstructionEnabled) {
        // Control zone entry and exit announcements are spoken only when speed display and danger
        // zone alerts are both on. They flush the queue to interrupt other speech, while all other
        // instructions wait their turn.
        if (voiceInstructions.instructionType() == "controlZoneEnter" || voiceInstructions.instructionType() == "controlZoneExit") {
          if (settingsManager.isSpeedShown && areDangerZoneAlertsEnable) {
            textToSpeech.say(voiceInstructions.announcement(), TextToSpeech.QUEUE_FLUSH)
          }
        } else {
          textToSpeech.say(voiceInstructions.announcement(), TextToSpeech.QUEUE_ADD)
        }
      }
    }
  }
}
