/*
 * Shows a screen that loads trip data through an injected presenter and renders each state it
 * reports as a date-range label, a graph model and an animated total distance with a circular
 * progress bar. onCreate reads the MyTripsConfig extra, attaches itself to the presenter and
 * requests data. onStop detaches it. onRestart reattaches it and requests data again only while
 * the loading view is still visible. updateUIState is the single entry point for presenter
 * results. Error, Empty and Success states fill the same views, and ErrorUIState also shows a
 * Snackbar whose optional action finishes this screen and restarts the flow.
 */
package com.calvevel.mytrips

import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.UiThread
import com.google.android.material.snackbar.Snackbar
import com.calvevel.calvevel_common_ui.ThemeUtil
import com.calvevel.mytrips.data.MyTripsModel
import com.calvevel.mytrips.data.TimelineModel
import com.calvevel.mytrips.databinding.ActivityMyTripsBinding
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlin.math.roundToInt
import org.jetbrains.annotations.NotNull

@AndroidEntryPoint
class MyTripsActivity : Hilt_MyTripsActivity(), MyTripsContract.View {

    /**
     * Assigned once in onCreate from the intent extra; onRestart and onRestartClick reuse it, so
     * neither may run before onCreate has set it.
     */
    private lateinit var config: MyTripsConfig

    @Inject
    lateinit var presenter: MyTripsContract.Presenter

    companion object {
        /**
         * Target used when there is no total: roundToInt gives 1, so the animator runs from 0 to 1
         * and only the progress ring is updated, because the text is not animated.
         */
        const val FULL_PROGRESS = 1F
        /**
         * Animated values above this are shown as the max_distance string in a smaller text size;
         * exactly 10000 is still printed as a number.
         */
        const val MAX_DISTANCE_KM = 10000
        const val ANIMATION_DURATION_MS = 1000L
    }

    private lateinit var binding: ActivityMyTripsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeUtil.colorStatusBar(window, this)

        binding = ActivityMyTripsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.mytripsToolbar.findViewById<TextView>(R.id.title_textview).text =
            getString(R.string.my_trips_title)

        binding.mytripsToolbar.findViewById<ImageView>(R.id.back_imageview)
            .setOnClickListener(::onBackClick)

        // Reads the config passed by MyTrips.start
        config = intent.extras?.getParcelable(MyTrips.CONFIG_KEY)
            ?: throw IllegalStateException("Missing arguments. Please use MyTrips.init")
        // The view is attached before data is requested, the same order onRestart uses.
        presenter.onAttachView(this)
        presenter.requestData(this, config)
    }

    /**
     * Every item is reported as handled, not only the home button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onRestart() {
        super.onRestart()
        presenter.onAttachView(this)
        // A load cancelled by onStop before it showed anything starts again.
        if (binding.loadingView.root.visibility == View.VISIBLE) presenter.requestData(this, config)
    }

    override fun onStop() {
        super.onStop()
        // Paired with onAttachView in onCreate and onRestart.
        presenter.onDetachView(this)
    }

    override fun updateUIState(uiState: MyTripsUIState) {
        when (uiState) {
            is LoadingUIState -> {
                // Only the group view is hidden; the loading view keeps its visibility, which
                // onRestart checks to decide whether to request data again.
                binding.groupView.visibility = View.INVISIBLE
            }
            is ErrorUIState -> {
                binding.groupView.visibility = View.VISIBLE
                binding.loadingView.root.visibility = View.GONE

                binding.dateTextview.text = buildDateLabel(uiState.data)
                binding.graphView.setModel(uiState.data)
                updateTotalVisibility(uiState)

                // The Snackbar appears over data views that have already been filled from the
                // error state's model.
                Snackbar.make(
                    binding.root,
                    uiState.errorMessage,
                    Snackbar.LENGTH_LONG
                ).apply {
                    // When hasAction is set, the authorize action calls onRestartClick, which
                    // reopens the flow with the same config.
                    if (uiState.hasAction) setAction(R.string.authorize, ::onRestartClick)
                    // allows up to 4 lines of text
                    view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                        .maxLines = 4
                }.also { it.show() }
            }
            is EmptyUIState -> {
                binding.groupView.visibility = View.VISIBLE
                binding.loadingView.root.visibility = View.GONE

                binding.dateTextview.text = buildDateLabel(uiState.data)
                binding.graphView.setModel(uiState.data)
                updateTotalVisibility(uiState)
            }
            is SuccessUIState -> {
                binding.groupView.visibility = View.VISIBLE
                binding.loadingView.root.visibility = View.GONE

                binding.dateTextview.text = buildDateLabel(uiState.data)
                binding.graphView.setModel(uiState.data)
                updateTotalVisibility(uiState)
            }
        }
    }

    /**
     * Success shows the total and counts up to it, so a total of 42.6 ends on 43. Error and Empty
     * show the empty label and fill the ring without touching the text. Loading changes nothing.
     */
    @UiThread
    private fun updateTotalVisibility(state: MyTripsUIState) {
        when (state) {
            is SuccessUIState -> {
                binding.emptyTotalTextview.visibility = View.INVISIBLE
                binding.totalTextview.visibility = View.VISIBLE
                animateTotal(state.data.totalDistance.toFloat())
            }
            is ErrorUIState, is EmptyUIState -> {
                binding.emptyTotalTextview.visibility = View.VISIBLE
                binding.totalTextview.visibility = View.INVISIBLE
                animateTotal(FULL_PROGRESS, animateText = false)
            }
            is LoadingUIState -> {}
        }
    }

    /**
     * Animates integers from 0 to the rounded target. On each frame the ring gets
     * animatedFraction, which runs from 0 to 1 over the duration whatever the target is, so the
     * ring always fills completely. The text is updated only when animateText is true.
     */
    @UiThread
    private fun animateTotal(progress: Float, animateText: Boolean = true) {
        ValueAnimator().apply {
            interpolator = AccelerateDecelerateInterpolator()
            setIntValues(0, progress.roundToInt())
            addUpdateListener { animator ->
                if (animateText) {
                    binding.totalTextview.text = formatDistance(animator.animatedValue as Int)
                }
                binding.progressCircular.progress = animator.animatedFraction
            }
            duration = ANIMATION_DURATION_MS
            start()
        }
    }

    /**
     * An empty model shows the no_data_date string; otherwise timeLineDays is destructured into
     * the start and end dates.
     */
    private fun buildDateLabel(model: MyTripsModel): String {
        if (model.isEmpty) return getString(R.string.no_data_date)
        val (start, end) = model.timeLineDays
        return formatDateRange(start, end)
    }

    private fun formatDateRange(
        start: Date,
        end: Date
    ): String {
        // The calendar and the month names both use CALVEVEL_LOCALE, so the labels follow that
        // locale and not the device default.
        val calendar = Calendar.getInstance(TimelineModel.CALVEVEL_LOCALE)
        calendar.time = start
        val startMonth = calendar.getDisplayName(
            Calendar.MONTH,
            Calendar.LONG,
            TimelineModel.CALVEVEL_LOCALE
        )
        val startDay = calendar.get(Calendar.DAY_OF_MONTH)
        calendar.time = end
        val endMonth = calendar.getDisplayName(
            Calendar.MONTH,
            Calendar.LONG,
            TimelineModel.CALVEVEL_LOCALE
        )
        val endDay = calendar.get(Calendar.DAY_OF_MONTH)

        // Only month names are compared, so the same month in different years also takes the
        // same-month format. For example, 3 March to 17 March passes 3, 17 and the month name to
        // from_date_to_date_same_month.
        return if (startMonth == endMonth) {
            getString(
                R.string.from_date_to_date_same_month, startDay, endDay, startMonth
            )
        } else {
            getString(
                R.string.from_date_to_date, startDay, startMonth, endDay, endMonth
            )
        }
    }

    /**
     * Runs on every animation frame, so the text size and unit are reset each time. With a total
     * of 12000, the numbers count up to 10000 and then switch to max_distance at the smaller size.
     */
    private fun formatDistance(distance: Int): String {
        return if (distance > MAX_DISTANCE_KM) {
            binding.totalTextview.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.total_distance_exceeded_text_size)
            )
            binding.totalUnitTextview.text = getString(R.string.distance_unit_kilometer)
            getString(R.string.max_distance)
        } else {
            binding.totalTextview.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.total_distance_text_size)
            )
            binding.totalUnitTextview.text = getString(R.string.distance_unit_kilometer)
            distance.toString()
        }
    }

    /**
     * Handler for the toolbar's back image; the view argument is not used.
     */
    private fun onBackClick(@NotNull view: View) {
        onBackPressed()
    }

    /**
     * Closes this screen and starts the MyTrips flow again.
     */
    private fun onRestartClick(@NotNull view: View) {
        // This screen closes before MyTrips.start opens OnboardingActivity again with the same
        // config.
        finish()
        MyTrips.start(this, config)
    }
}
