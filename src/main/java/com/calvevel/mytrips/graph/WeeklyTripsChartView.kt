/*
 * Draws a week of trip distances as a bar chart inside a vertical LinearLayout. Callers pass a
 * MyTripsModel to setModel, which first styles the chart and fixes or resets the left axis top. It
 * then builds one bar per timeline day, picks a placeholder data set for an empty model or the
 * normal one otherwise, and applies the axis and label formatters. Last, it installs a renderer,
 * sets the data and animates. Bar x positions are the timeline indexes, and both value formatters
 * rely on that to look their labels up in the same timeline list.
 */
package com.calvevel.mytrips.graph

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.calvevel.mytrips.R
import com.calvevel.mytrips.data.MyTripsModel
import com.calvevel.mytrips.data.TimelineModel
import com.calvevel.mytrips.databinding.WeeklyChartGraphBinding

/**
 * Also acts as an OnChartValueSelectedListener, but both callbacks are empty, and configureChart
 * turns off highlighting by tap and by drag.
 */
class WeeklyTripsChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr), OnChartValueSelectedListener {

    companion object {
        const val EXTRA_BOTTOM_OFFSET = 20F
        const val ANIMATION_DURATION = 300
        const val VALUE_TEXT_SIZE = 14f
        const val AXIS_TEXT_SIZE = 12f
        const val RENDER_RADIUS = 60
        /**
         * Width in x-axis units; bars sit one unit apart, so 0.7 leaves a 0.3 gap between
         * neighbours.
         */
        const val BAR_WIDTH = 0.7f
        const val EMPTY_AXIS_MAXIMUM = 5f
        const val EMPTY_BAR_VALUE = 0.4f
        val boldTypeface: Typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    /**
     * Passing this as the parent adds the layout's views straight into this LinearLayout; barChart
     * is the only one of them used here.
     */
    private val binding = WeeklyChartGraphBinding.inflate(LayoutInflater.from(context), this)
    private val barChart: BarChart = binding.weekChart

    init {
        orientation = VERTICAL
    }

    /**
     * Can be called again with a new model: each call restyles the chart, fixes or resets the left
     * axis top, and replaces both data and renderer. configureChart runs first so the axis maximum
     * is settled before the data arrives.
     */
    fun setModel(myTripsModel: MyTripsModel) {
        configureChart(myTripsModel)
        updateChart(myTripsModel)
    }

    private fun createBarData(set: BarDataSet) = BarData(set).apply {
        barWidth = BAR_WIDTH
        setValueTypeface(boldTypeface)
    }

    private fun configureChart(model: MyTripsModel) {
        barChart.run {
            setPinchZoom(false)
            isDoubleTapToZoomEnabled = false
            setDrawGridBackground(false)
            setDrawBorders(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(true)
            setDrawMarkers(false)

            description.isEnabled = false
            legend.isEnabled = false
            isHighlightPerTapEnabled = false
            isHighlightFullBarEnabled = false
            isHighlightPerDragEnabled = false
            extraBottomOffset = EXTRA_BOTTOM_OFFSET
            setAutoScaleMinMaxEnabled(false)

            axisLeft.apply {
                setDrawGridLines(true)
                setDrawAxisLine(false)
                setDrawLabels(true)
                // Fixing the top at 5 keeps the 0.4 placeholder bars short, about 8% of the axis
                // height (0.4 / 5). Only an empty model fixes it; any other takes it from its data.
                if (model.isEmpty) { axisMaximum = EMPTY_AXIS_MAXIMUM } else { resetAxisMaximum() }
            }

            xAxis.apply {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                position = XAxis.XAxisPosition.BOTTOM
            }

            axisRight.apply {
                setDrawAxisLine(false)
                setDrawGridLines(false)
                setDrawLabels(false)
            }
        }
    }

    private fun updateChart(model: MyTripsModel) {
        val timelines = model.timeline
        val barEntries = buildEntries(model)
        // An empty model gets EmptyTripsBarDataSet over its 0.4 placeholder entries, and any other
        // model gets TripsBarDataSet.
        val set: BarDataSet = if (model.isEmpty) EmptyTripsBarDataSet(context, barEntries) else TripsBarDataSet(context, barEntries)
        val barData = createBarData(set)

        customizeAxisLeft()
        customizeAxisX(timelines)
        customizeBarSet(set, timelines)
        applyRenderer(barData)
    }

    private fun applyRenderer(barData: BarData) {
        // A new renderer is built on every update from the chart's own animator and viewport
        // handler, and it replaces the earlier one.
        val render = CustomBarChartRender(barChart, barChart.animator, barChart.viewPortHandler)
        render.setRadius(RENDER_RADIUS)

        barChart.run {
            renderer = render
            data = barData
            // Each time data is set, animateY grows the bars from the baseline over 300 ms on an
            // ease-out curve.
            animateY(ANIMATION_DURATION, Easing.EaseOutSine)
        }
    }

    /**
     * One entry per timeline day, with x equal to its index; for example the third day gets x = 2,
     * and the formatters map x back to list[2].
     */
    private fun buildEntries(model: MyTripsModel): List<BarEntry> = model.timeline.mapIndexed { index, day ->
        BarEntry(index.toFloat(), computeBarValue(model, day))
    }

    // Empty models show placeholder bars; a distance of -1 means no data for that day
    private fun computeBarValue(model: MyTripsModel, day: TimelineModel): Float = when {
        model.isEmpty -> EMPTY_BAR_VALUE
        // For example, a day at -1 draws a zero-height bar, while a day at 12.5 draws a bar 12.5
        // high.
        day.transportDistance == TimelineModel.NO_DISTANCE_VALUE -> 0f
        else -> day.transportDistance
    }

    private fun customizeBarSet(set: BarDataSet, list: List<TimelineModel>) {
        set.run {
            valueFormatter = object : ValueFormatter() {
                // The label comes from the day's formattedTransportDistance and not from the bar
                // height, so the 0.4 placeholder bars still show that day's own text.
                override fun getBarLabel(barEntry: BarEntry?) = list[barEntry!!.x.toInt()].formattedTransportDistance
            }
            valueTextSize = VALUE_TEXT_SIZE
            valueTextColor = ContextCompat.getColor(context, R.color.cui_grey_2)
        }
    }

    private fun customizeAxisX(list: List<TimelineModel>) {
        barChart.xAxis.run {
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(
                    value: Float,
                    axis: AxisBase?,
                ) = list[value.toInt()].dayOfWeek.dayText
            }

            typeface = boldTypeface
            textColor = ContextCompat.getColor(context, R.color.cui_grey_2)
            textSize = VALUE_TEXT_SIZE
        }
    }

    private fun customizeAxisLeft() {
        barChart.axisLeft.run {
            textSize = AXIS_TEXT_SIZE
            typeface = boldTypeface
            textColor = ContextCompat.getColor(context, R.color.cui_grey_2)
            valueFormatter = object : ValueFormatter() {
                // Left axis tick values use the shared TimelineModel.decimalFormat.
                override fun getFormattedValue(value: Float) = TimelineModel.decimalFormat.format(value)
            }
        }
    }

    override fun onNothingSelected() {
        // Do nothing
    }

    override fun onValueSelected(
        e: Entry?,
        h: Highlight?,
    ) {
        // Do nothing
    }
}
