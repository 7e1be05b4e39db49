/*
 * Receives the finished road book rows and the detailed flag for display.
 */
package com.calvevel.app.pages.routedetail.roadbook

import com.calvevel.app.pages.routedetail.roadbook.wrapper.BaseRoadBookWrapper

interface RoadBookView {

    fun fillRoadBook(items: List<BaseRoadBookWrapper>, detailedRoadBook: Boolean)
}
