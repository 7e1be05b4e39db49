package com.calvevel.app.pages.routedetail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevel.app.AppStart
import com.calvevel.app.PlayServicesShadow
import com.calvevel.app.R
import com.calvevel.app.common.CalvevelBasePageManager
import com.calvevel.app.pages.card.PoiCardActionsTest.touch
import com.calvevel.app.pages.multipath.RouteLink
import com.calvevel.app.pages.routedetail.roadbook.RoadBookAdapter
import com.calvevel.app.pages.routedetail.roadbook.RoadBookFragment
import com.calvevel.app.pages.routedetail.roadbook.wrapper.RoadBookActionWrapper
import com.calvevel.app.pages.routedetail.stepbystep.RouteActionFragment
import com.calvevel.app.pages.routedetail.stepbystep.StepByStepFragment
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * A route's road book from the results page: its departure, steps and arrival rows under its CO2, summary cells and
 * the elevation chart, and a tap on a step opening the step-by-step view at it, each title a word apart from its prefix.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [PlayServicesShadow::class])
class RouteDetailManagerTest {

    @Test
    fun theRoadBookListsTheStepsUnderTheElevationChartAndAStepOpensTheStepByStepView() {
        val (activity, page) = RouteLink.openResults()
        // the user pulls the results up over the map and touches a route's road book button
        val roadBookButton = RouteLink.pullUpResults(page, R.id.multipath_route_roadbook_button) as TextView
        assertEquals(activity.getString(R.string.multipath_route_roadbook_label), roadBookButton.text.toString())
        touch(roadBookButton)
        RouteLink.waitFor { activity.currentPage.page == CalvevelBasePageManager.PAGE.ROUTE_DETAILS }
        AppStart.runFor(Duration.ofSeconds(1))
        // the header names the arrival a word apart from its prefix, its town once
        val header = activity.findViewById<TextView>(R.id.search_header_route_details_header_info).text.toString()
        assertEquals(activity.getString(R.string.summary_itinerary_to).trim() + " Versailles", header)

        val roadBook = activity.supportFragmentManager.fragments.filterIsInstance<RoadBookFragment>().single()
        val chart = roadBook.requireView().findViewById<LineChart>(R.id.roadbook_header_elevation_chart)
        assertTrue(chart.data.entryCount > 1)
        // the car's CO2 over the 21.5 km from Paris to Versailles
        assertEquals(activity.getString(R.string.summary_emission_value_pattern, "4,1 kg"),
            roadBook.requireView().findViewById<TextView>(R.id.roadbook_emission_summary_header_value).text.toString())
        // the four cells under the map: the route's own figures
        for (cell in listOf(R.id.roadbook_summary_item_1, R.id.roadbook_summary_item_2, R.id.roadbook_summary_item_3, R.id.roadbook_summary_item_4)) {
            val value = roadBook.requireView().findViewById<View>(cell).findViewById<TextView>(R.id.roadbook_summary_item_value)
            assertTrue(value.isShown && value.text.isNotEmpty())
        }
        val list = roadBook.requireView().findViewById<RecyclerView>(R.id.roadbook_list)
        val adapter = list.adapter as RoadBookAdapter
        val actions = (0 until adapter.itemCount).map { adapter.getItemAt(it) }.filterIsInstance<RoadBookActionWrapper>()
        assertTrue(actions.first().isDeparture)
        assertTrue(actions.last().isArrival)
        // the last cell, the arrival's time, as the arrival row tells it
        val arrivalCell = roadBook.requireView().findViewById<View>(R.id.roadbook_summary_item_4).findViewById<TextView>(R.id.roadbook_summary_item_value)
        assertEquals(actions.last().action.datetime, arrivalCell.text.toString().replace(":", " h ").removePrefix("0"))

        val departure = (0 until adapter.itemCount).first { adapter.getItemAt(it) === actions.first() }
        list.scrollToPosition(departure)
        AppStart.runFor(Duration.ofSeconds(1))
        list.findViewHolderForAdapterPosition(departure)!!.itemView.performClick()
        AppStart.runFor(Duration.ofSeconds(2))
        val stepByStep = activity.supportFragmentManager.fragments.filterIsInstance<StepByStepFragment>().single()
        val pager = stepByStep.requireView().findViewById<ViewPager>(R.id.step_by_step_pager_viewer_id)
        assertNotNull(pager.adapter)
        // the departure's page opens; the user swipes to the last page: each title is a word apart from its prefix
        for ((position, prefix) in listOf(pager.currentItem to R.string.roadbook_departure, pager.adapter!!.count - 1 to R.string.roadbook_arrival)) {
            pager.currentItem = position
            AppStart.runFor(Duration.ofSeconds(1))
            val shown = stepByStep.childFragmentManager.fragments.filterIsInstance<RouteActionFragment>()
                .single { it.requireArguments().getInt(RouteActionFragment.POSITION_KEY) == position }
            val title = shown.requireView().findViewById<TextView>(R.id.route_action).text.toString()
            assertTrue(title, title.startsWith(activity.getString(prefix).trim() + " "))
        }
    }
}
