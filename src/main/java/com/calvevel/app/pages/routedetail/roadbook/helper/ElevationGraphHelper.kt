/*
 * Turns a list of elevation samples into a static filled line chart with an icon on its first and
 * last points. configureForElevation removes the axes, legend, description, zoom, drag and
 * highlighting and sets the padding. customizeWithElevationData builds the single data set and
 * attaches it. Both are LineChart extensions that return the same chart, so they can be chained.
 */
package com.calvevel.app.pages.routedetail.roadbook.helper

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.calvevel.webservices.resource.json.elevation.ElevationHeightJson
import com.rd.utils.DensityUtils

object ElevationGraphHelper {

    const val minOffset = 5f
    const val extraLeftOffset = 10f
    const val extraRightOffset = 12f
    const val extraTopOffset = 20f
    const val lineWidth = 2f
    const val iconWidthDp = 20
    const val iconHeightDp = 36

    fun LineChart.configureForElevation(): LineChart {
        setPinchZoom(false)
        setTouchEnabled(false)
        axisLeft.isEnabled = false
        axisRight.isEnabled = false
        xAxis.isEnabled = false
        description.isEnabled = false
        legend.isEnabled = false
        isDragEnabled = false
        setScaleEnabled(false)
        // Qualified because inside this LineChart extension a bare minOffset would resolve to the
        // chart's own property, not the constant; the same holds for extraTopOffset below.
        minOffset = ElevationGraphHelper.minOffset
        setExtraLeftOffset(ElevationGraphHelper.extraLeftOffset)
        setExtraRightOffset(ElevationGraphHelper.extraRightOffset)
        extraTopOffset = ElevationGraphHelper.extraTopOffset
        isDoubleTapToZoomEnabled = false
        setDrawGridBackground(false)
        setDrawMarkers(false)
        setHighlightPerTapEnabled(false)
        isHighlightPerDragEnabled = false
        return this
    }

    fun LineChart.customizeWithElevationData(
        elevationHeightList: List<ElevationHeightJson>,
        lineColor: Int,
        fillColor: Int,
        departureDrawable: Drawable?,
        arrivalDrawable: Drawable?
    ): LineChart {
        // Each sample becomes one point, with distance on the x axis and height on the y axis,
        // kept in input order.
        val elevationEntryList = ArrayList<Entry>(elevationHeightList.size)
        elevationHeightList.forEach { elevation ->
            elevationEntryList.add(Entry(elevation.distance.toFloat(), elevation.height.toFloat()))
        }

        val elevationDataSet = LineDataSet(elevationEntryList, "")
        elevationDataSet.color = lineColor
        elevationDataSet.setDrawValues(false)
        elevationDataSet.setDrawFilled(true)
        elevationDataSet.fillColor = fillColor
        elevationDataSet.setDrawCircleHole(false)
        elevationDataSet.setDrawCircles(false)
        elevationDataSet.lineWidth = lineWidth
        elevationDataSet.isHighlightEnabled = false
        elevationDataSet.setDrawHighlightIndicators(false)

        // The first and last entries are read without a size check, so the list needs at least one
        // sample. With exactly one sample both indices are 0, and the arrival icon set below
        // replaces the departure icon on that entry.
        val departurePoint = elevationDataSet.getEntryForIndex(0)
        departurePoint.icon = departureDrawable
        // The departure drawable is used at its own size, while the arrival drawable is rasterized
        // to a 20 by 36 dp bitmap converted to pixels; a null arrival drawable leaves the last
        // point without an icon.
        val arrivalIconDrawable = arrivalDrawable?.toBitmap(
            DensityUtils.dpToPx(iconWidthDp),
            DensityUtils.dpToPx(iconHeightDp)
        )?.let {
            BitmapDrawable(
                resources,
                it
            )
        }
        val arrivalPoint = elevationDataSet.getEntryForIndex(elevationDataSet.entryCount - 1)
        arrivalPoint.icon = arrivalIconDrawable
        elevationDataSet.setDrawIcons(true)

        val lineData = LineData(elevationDataSet)
        this@customizeWithElevationData.data = lineData
        // The chart draws values, and the entry icons with them, only while its entry count stays
        // below this limit, so one more than the sample count keeps both icons drawn.
        this@customizeWithElevationData.setMaxVisibleValueCount(elevationHeightList.size + 1)
        return this
    }

}
