/*
 * Hosts the navigation sub-header: a ConstraintLayout that inflates gps_view_gps_header and fades
 * its alert, arrival, error, next-leg and progress-indicator children in and out. The public
 * request methods forward to a SubHeaderViewPresenter built with this view. The ISubHeaderView
 * overrides do the drawing, each through showView or hideView over animateAlpha. The danger-zone
 * and route alerts share the progress indicator and coordinate through the single progressAnimator
 * and, for a faster route, the betterRouteJob countdown on a main-thread coroutine scope. The
 * presenter is initialised after inflation, started on attach and stopped on detach, where the
 * countdown and the progress animation are also stopped.
 */
package com.calvevel.mappygps.ui.view.subHeader

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.FloatRange
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.navigation.base.formatter.DistanceFormatter
import com.calvevel.mappygps.R
import com.calvevel.mappygps.ui.view.progress.GpsProgressIndicator
import com.calvevel.mappygps.ui.view.subHeader.alert.HeaderAlertView
import com.calvevel.mappygps.ui.view.subHeader.arrival.GPSArrivalInfoView
import com.calvevel.mappygps.ui.view.subHeader.error.ErrorAlertView
import com.calvevel.mappygps.ui.view.subHeader.nextleg.NexLegInfoView
import com.calvevel.mappygps.utils.extensions.setListener
import com.calvevel.mappygps.utils.extensions.updateListeners
import com.calvevel.mappygps.viewmodel.navigation.model.TripProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Header view.
 * Can display arrival info, alert info, error info, next leg info and a progress indicator.
 */
class SubHeaderView : ConstraintLayout, ISubHeaderView {

    companion object {

        /**
         * Duration of the better route countdown and of its progress animation.
         */
        const val DISPLAY_DELAY_MS = 10000L

        /**
         * Used only by toMinutes, which divides with integers and drops the remainder.
         */
        const val SECONDS_PER_MINUTE = 60

        /**
         * Default length of every fade made by animateAlpha, so each showView or hideView takes
         * half a second.
         */
        const val ANIMATION_DURATION_MS = 500L

        /**
         * Forwards to a class-level onClear on SubHeaderViewPresenter, so it can be called without
         * a SubHeaderView instance.
         */
        @JvmStatic
        fun onClear() {
            SubHeaderViewPresenter.onClear()
        }
    }

    /**
     * These child lookups resolve on first access, so none of them may be read before initView has
     * inflated the layout into this view.
     */
    private val alertView: HeaderAlertView by lazy {
        findViewById<HeaderAlertView>(R.id.header_alert_view)
    }

    private val arrivalView: GPSArrivalInfoView by lazy {
        findViewById<GPSArrivalInfoView>(R.id.arrival_info_view)
    }

    private val errorView: ErrorAlertView by lazy {
        findViewById<ErrorAlertView>(R.id.error_alert_view)
    }

    private val progressIndicator: GpsProgressIndicator by lazy {
        findViewById<GpsProgressIndicator>(R.id.gps_progress_indicator)
    }

    private val nextLegInfoView: NexLegInfoView by lazy {
        findViewById<NexLegInfoView>(R.id.next_leg_alert_view)
    }

    /**
     * Runs on the main thread, so the countdown's onAccepted callback reaches the UI thread
     * without a dispatcher switch.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Set only while an automatic faster-route acceptance is pending. It is cleared by the refuse
     * button and on detach so that onAccepted cannot fire afterwards.
     */
    private var betterRouteJob: Job? = null
    /**
     * Holds only the most recent animator. Starting a new one replaces the reference without
     * cancelling the old one, so callers cancel first.
     */
    private var progressAnimator: ValueAnimator? = null
    private var nightMode = false

    /**
     * Property initialisers run before any secondary constructor body, so the presenter exists
     * when initView calls onInit.
     */
    private val presenter = SubHeaderViewPresenter(this)

    /**
     * All three constructors inflate the layout and initialise the presenter in the same way,
     * whether the view comes from code or XML.
     */
    @UiThread
    constructor(context: Context) : super(context) {
        initView(context)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Returns the indicator it received so that a call can be passed straight into
     * startProgressAnimation, as displayRoutingAlert does.
     */
    private fun cancelProgressAnimation(progressIndicator: GpsProgressIndicator): GpsProgressIndicator {
        if (progressAnimator?.isRunning == true) {
            progressAnimator?.cancel()
        }

        return progressIndicator
    }

    /**
     * Sets the indicator's progress to the animated fraction over DISPLAY_DELAY_MS; at 2.5 s the
     * bar shows 0.25. onProgressFinished runs both when the animation ends and when it is
     * cancelled, so a later cancelProgressAnimation also triggers whatever that callback does,
     * here hiding the indicator.
     */
    private fun startProgressAnimation(
        progressIndicator: GpsProgressIndicator,
        onProgressFinished: () -> Unit
    ): GpsProgressIndicator {
        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DISPLAY_DELAY_MS
            updateListeners(
                updateListener = { progressIndicator.progress = animatedFraction },
                onStart = { progressIndicator.progress = 0f },
                onEnd = { onProgressFinished() },
                onCancel = { onProgressFinished() }
            )
            start()
        }
        return progressIndicator
    }

    /**
     * Inflation must come before presenter.onInit so that the presenter's first calls back into
     * this view find the child views.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.gps_view_gps_header, this, true)
        presenter.onInit()
    }

    /**
     * Cancels any property animation already running on the view, so a fade-in and a fade-out
     * never fight over the same view's alpha.
     */
    private fun animateAlpha(
        view: View,
        @FloatRange(from = 0.0, to = 1.0) toAlpha: Float,
        onAnimationStart: (Animator) -> Unit,
        onAnimationEnd: (Animator) -> Unit,
        durationMs: Long = ANIMATION_DURATION_MS
    ) {
        with(view.animate()) {
            cancel()
            duration = durationMs
            alpha(toAlpha)
            setListener(
                animationStart = onAnimationStart,
                animationEnd = onAnimationEnd
            )
            start()
        }
    }

    /**
     * The view becomes VISIBLE when the fade starts, so the alpha rise from its current value is
     * seen.
     */
    private fun showView(view: View, onAnimationEnd: (() -> Unit)? = null) {
        animateAlpha(
            view = view,
            toAlpha = 1f,
            onAnimationStart = {
                view.visibility = View.VISIBLE
            },
            onAnimationEnd = { onAnimationEnd?.invoke() })
    }

    /**
     * The view is set to GONE only after the fade reaches zero alpha, so the layout collapses once
     * it is invisible. The optional callback runs after that.
     */
    private fun hideView(view: View, onAnimationEnd: (() -> Unit)? = null) {
        animateAlpha(
            view = view,
            toAlpha = 0f,
            onAnimationStart = {},
            onAnimationEnd = {
                view.visibility = View.GONE
                onAnimationEnd?.invoke()
            }
        )
    }

    /**
     * Truncates seconds to whole minutes: 150 becomes 2 and 59 becomes 0.
     */
    private fun Int.toMinutes() = this / SECONDS_PER_MINUTE

    /**
     * The request methods below route through the presenter, which decides when to call the
     * display overrides further down.
     */
    fun updateJourney(tripProgressRoute: TripProgress.Route) {
        presenter.updateTripProgress(tripProgressRoute)
    }

    fun updateETAInfo(timeToDestinationInSeconds: Int, distanceToDestinationInMeters: Int) {
        presenter.updateETAInfo(
            timeToDestinationInSeconds = timeToDestinationInSeconds,
            distanceToDestinationInMeters = distanceToDestinationInMeters
        )
    }

    /**
     * Unlike displayArrivalInfo, this changes the timeline without any fade.
     */
    fun displayJourney(showJourney: Boolean) = arrivalView.displayTimeline(showJourney)

    override val alertInfoDisplayTimeStamp: Long get() = alertView.displayTimeStamp

    override fun redrawETAAfterOrientationChanged() = arrivalView.onOrientationChanged()

    override fun resetTimeline() = arrivalView.resetTimeline()

    override fun setDistanceFormatter(distanceFormatter: DistanceFormatter) =
        arrivalView.setDistanceFormatter(distanceFormatter)

    override val isDisplayingAlertInfo get() = alertView.isDisplayed()

    override fun setTimeFormatter(timeFormatType: Int) = arrivalView.setTimeFormatter(timeFormatType)

    override fun onJourneyUpdated(tripProgressRoute: TripProgress.Route) =
        arrivalView.updateTimeline(tripProgressRoute)

    override fun onETAUpdated(timeToDestinationInSeconds: Int, distanceToDestinationInMeters: Int) =
        arrivalView.updateInfo(timeToDestinationInSeconds, distanceToDestinationInMeters)

    override fun closeCurrentAndRefreshAlert() = hideView(errorView)

    /**
     * Fades in the view that arrivalView.displayTimeline returns, then runs the callback once the
     * fade ends.
     */
    override fun displayArrivalInfo(displayJourneySummary: Boolean, onArrivalInfoDisplayed: () -> Unit) {
        showView(
            view = arrivalView.displayTimeline(displayJourneySummary),
            onAnimationEnd = onArrivalInfoDisplayed
        )
    }

    /**
     * The alert is rebuilt from resetLayout through invalidateLayout, and that result is the view
     * faded in. A null alertText falls back to the default danger-zone string. progress is read as
     * a percentage, so 45 becomes 0.45 on the indicator.
     */
    override fun displayDangerZone(alertText: String?, progress: Int) {
        alertView.resetLayout()
            .setTitle(
                alertText ?: context.getString(R.string.gps_danger_zone_notification),
                R.color.cui_blue,
                R.color.cui_blue_2
            )
            .setIcon(R.drawable.cui_generic_radar, R.color.cui_blue, R.color.cui_blue_2)
            .invalidateLayout()
            .let { showView(it) }

        // Cancel potential animation in progress.
        val wasAnimating = progressAnimator?.isRunning == true
        // wasAnimating is read before this call because isRunning is no longer true once the
        // animator is cancelled.
        cancelProgressAnimation(progressIndicator)

        // Show gpsProgressIndicator if hidden or if the cancelled animation started hiding it.
        if (wasAnimating || progressIndicator.visibility != View.VISIBLE) {
            showView(progressIndicator)
        }

        progressIndicator.progress = progress / 100f
    }

    override fun stopDangerZone() = hideView(progressIndicator)

    /**
     * Same percentage scaling as displayDangerZone: 100 fills the indicator.
     */
    override fun updateDangerZone(progress: Int) {
        progressIndicator.progress = progress / 100f
    }

    /**
     * Starts a ten-second countdown. The indicator fills over DISPLAY_DELAY_MS while
     * betterRouteJob waits the same time and then calls onAccepted. The button cancels the job
     * before calling onRefused, so only one of the two callbacks runs for a refusal made during
     * the countdown.
     */
    override fun displayBetterRouteFound(
        seconds: Int,
        onAccepted: () -> Unit,
        onRefused: () -> Unit
    ) {
        alertView.resetLayout()
            .setTitle(
                R.string.gps_notification_faster_route_found_title,
                R.color.cui_blue,
                R.color.cui_blue_2
            )
            .setDescription(
                context.getString(
                    R.string.gps_notification_faster_route_found_description,
                    seconds.toMinutes()
                )
            )
            .setButtonText(R.string.gps_notification_faster_route_found_button) {
                // Stop the pending automatic acceptance.
                betterRouteJob?.cancel()
                // Nulling the reference keeps a later detach from cancelling a job that has
                // already been handled.
                betterRouteJob = null

                onRefused()
            }
            .invalidateLayout()
            .let { showView(it) }

        // Cancel potential animation in progress.
        cancelProgressAnimation(progressIndicator)

        // Show gpsProgressIndicator.
        showView(progressIndicator)

        // Start animation.
        startProgressAnimation(progressIndicator) {
            hideView(progressIndicator)
        }

        // When the delay passes, the progress animation reaches its end and hides the indicator at
        // about the same moment as the acceptance.
        betterRouteJob = scope.launch {
            delay(DISPLAY_DELAY_MS)

            // Accepted automatically once the delay has elapsed.
            onAccepted()
        }
    }

    override fun displayItineraryUpdated(onItineraryUpdatedDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setDescription(R.string.gps_notification_updating_itinerary)
            .invalidateLayout()
            .let {
                showView(view = it, onAnimationEnd = onItineraryUpdatedDisplayed)
            }
    }

    /**
     * Follows the faster-route layout without a countdown or buttons: seconds is shown in
     * truncated minutes, and the indicator fills for ten seconds and then hides. Cancelling a
     * previous animator fires its own finish callback, which had also started hiding the
     * indicator.
     */
    override fun displayRoutingAlert(seconds: Int, onRoutingAlertDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setDescription(context.getString(R.string.gps_notification_faster_route_found, seconds.toMinutes()))
            .invalidateLayout()
            .let {
                showView(view = it, onAnimationEnd = onRoutingAlertDisplayed)
            }

        // Cancel potential animation in progress before showing the indicator.
        cancelProgressAnimation(progressIndicator)

        // Show gpsProgressIndicator.
        showView(progressIndicator)

        // Cancel potential animation in progress, then start animation.
        startProgressAnimation(cancelProgressAnimation(progressIndicator)) {
            hideView(progressIndicator)
        }
    }

    /**
     * Only cancels the progress animation; through that animator's cancel callback the indicator
     * is hidden. Any pending betterRouteJob is left as it is.
     */
    override fun displayBetterRouteRefused(onBetterRouteRefusedDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setTitle(R.string.gps_notification_faster_route_button_clicked_title)
            .setDescription(R.string.gps_notification_faster_route_button_clicked_description)
            .invalidateLayout()
            .also { showView(view = it, onAnimationEnd = onBetterRouteRefusedDisplayed) }

        // Cancel potential animation in progress.
        cancelProgressAnimation(progressIndicator)
    }

    override fun displayEmissionZoneMessage(onEmissionZoneMessageDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setTitle(
                R.string.gps_notification_emission_zone,
                R.color.cui_green_text,
                R.color.cui_green_text_night
            )
            .setDescription(R.string.gps_notification_emission_zon_description)
            .invalidateLayout()
            .also {
                showView(
                    view = it,
                    onAnimationEnd = onEmissionZoneMessageDisplayed
                )
            }
    }

    override fun onUpdateTrafficEnabled(enabled: Boolean) = arrivalView.onUpdateTrafficEnabled(enabled)

    /**
     * The title shows the increase in truncated minutes and uses one colour resource for both
     * colour arguments.
     */
    override fun displayEtaIncreased(seconds: Int, onETAIncreasedDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setTitle(
                context.getString(R.string.gps_notification_eta_increased, seconds.toMinutes()),
                R.color.cui_orange,
                R.color.cui_orange
            )
            .setDescription(R.string.gps_notification_eta_increased_description)
            .invalidateLayout()
            .also { showView(view = it, onAnimationEnd = onETAIncreasedDisplayed) }
    }

    override fun displayEtaReduced(seconds: Int, onETAReducedDisplayed: () -> Unit) {
        alertView.resetLayout()
            .setTitle(
                R.string.gps_notification_eta_reduced,
                R.color.cui_green_text,
                R.color.cui_green_text_night
            )
            .setDescription(
                context.getString(R.string.gps_notification_eta_reduced_description, seconds.toMinutes())
            )
            .invalidateLayout()
            .also { showView(view = it, onAnimationEnd = onETAReducedDisplayed) }
    }

    /**
     * The text is set before the fade starts, so the view never fades in with old content.
     */
    override fun displayNextLegInfo(nextLegInfo: String) {
        nextLegInfoView.setText(nextLegInfo)
        showView(nextLegInfoView)
    }

    /**
     * When the view is not displayed, it is set to GONE at once without a fade.
     */
    override fun hideNextLegInfo() {
        if (nextLegInfoView.isDisplayed()) {
            hideView(nextLegInfoView)
        } else {
            // This cancels the view's legacy Animation, not the property animation used by
            // animateAlpha.
            nextLegInfoView.animation?.cancel()
            nextLegInfoView.visibility = View.GONE
        }
    }

    /**
     * Fades in the view that errorView.update returns for the given string resource.
     */
    override fun displayNotificationError(@StringRes gpsAlertConnectionError: Int) =
        showView(errorView.update(gpsAlertConnectionError))

    override fun hideArrivalInfo(onETAHidden: () -> Unit) = hideView(arrivalView, onETAHidden)

    /**
     * When no alert is shown, the callback runs at once, so a caller chaining on it does not wait
     * for a fade that never starts.
     */
    override fun hideAlertInfo(onAlertInfoHidden: () -> Unit) {
        if (isDisplayingAlertInfo) {
            hideView(alertView, onAlertInfoHidden)
        } else {
            onAlertInfoHidden()
        }
    }

    override fun hideDangerZoneProgress() = hideView(progressIndicator)

    /**
     * Resets the alert's content without hiding the alert view.
     */
    override fun clearAlert() {
        alertView.resetLayout()
    }

    fun onOrientationChanged() = presenter.onOrientationChanged()

    fun onTripSessionStarted() = presenter.onTripSessionStarted()

    fun onTripSessionStopped() = presenter.onTripSessionStopped()

    fun forceShowEta() = presenter.forceShowEta()

    fun requestShowNextLegInfo(textToDisplay: String) = presenter.showNextLegInfo(textToDisplay)

    fun requestHideNextLegInfo() = presenter.hideNextLegInfo()

    /**
     * Goes straight to the next-leg child, so that child's callback is set without the presenter.
     */
    fun setNextLegCallback(callback: RouteLegChooserCallback) {
        nextLegInfoView.setCallback(callback)
    }

    fun onFasterRouteFound(
        bestRoute: DirectionsRoute,
        seconds: Int,
        callback: RouteChooserCallback?
    ) = presenter.onFasterRouteFound(bestRoute, seconds, callback)

    fun onLowEmissionZoneDetected() = presenter.onLowEmissionZoneDetected()

    fun showItineraryUpdated() = presenter.onItineraryUpdated()

    fun onEtaIncreased(seconds: Int) = presenter.onEtaIncreased(seconds)

    fun onEtaReduced(seconds: Int) = presenter.onEtaReduced(seconds)

    fun showDangerZoneAlert(text: String?, progress: Int) = presenter.showDangerZoneAlert(text, progress)

    fun dismissDangerZoneAlert() = presenter.dismissDangerZoneAlert()

    fun showConnectionErrorDetected(noConnection: Boolean) = presenter.onShowConnectionErrorDetected(noConnection)

    fun showServiceErrorDetected() = presenter.onShowServiceErrorDetected()

    fun dismissServiceErrorDetected() = presenter.onDismissServiceErrorDetected()

    fun hideAndDisable() = presenter.hideAndDisable()

    /**
     * Stores the mode and recolours the indicator. Of the children, only the alert and arrival
     * views are notified here.
     */
    fun onNightModeChanged(nightMode: Boolean) {
        this.nightMode = nightMode

        progressIndicator.primaryColor = (
            ContextCompat.getColor(
                context,
                if (nightMode) {
                    R.color.cui_blue_2
                } else {
                    R.color.cui_blue
                }
            )
        )
        alertView.onNightModeChanged(this.nightMode)
        arrivalView.onNightModeChanged(this.nightMode)
    }

    /**
     * The presenter is started only after the base class has attached the view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        presenter.onStart()
    }

    /**
     * The countdown is cancelled before presenter.onStop, so onAccepted cannot run for a view that
     * is no longer attached.
     */
    override fun onDetachedFromWindow() {
        // The pending automatic acceptance and the progress animation are stopped once detached.
        betterRouteJob?.cancel()
        betterRouteJob = null
        // Cancelling here also runs the animation's finish callback, which starts hiding the
        // indicator.
        cancelProgressAnimation(progressIndicator)

        // The presenter is stopped before super.onDetachedFromWindow runs.
        presenter.onStop()

        super.onDetachedFromWindow()
    }
}
