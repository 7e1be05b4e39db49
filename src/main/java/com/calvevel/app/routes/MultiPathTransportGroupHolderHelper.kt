/*
 * Checks whether a full route and a lightweight route holder describe the same route, and whether
 * a title is worth comparing. The first overload matches on transport mode and title. The second
 * matches on mode and on both index positions, and ignores titles.
 */
package com.calvevel.app.routes

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute

object MultiPathTransportGroupHolderHelper {
    internal fun isSameRoute(completeRoute: CalvevelMultiPathRoute, lightRoute: ICalvevelMultiPathRouteHolder): Boolean {
        return completeRoute.transportMode == lightRoute.transportMode && completeRoute.title == lightRoute.title
    }

    internal fun isSameRoute(completeRoute: CalvevelMultiPathRouteHolder, lightRoute: ICalvevelMultiPathRouteHolder): Boolean {
        return completeRoute.transportMode == lightRoute.transportMode &&
                completeRoute.indexOfTransportMode == lightRoute.indexOfTransportMode &&
                completeRoute.indexInTransportMode == lightRoute.indexInTransportMode
    }

    const val CONNECTIONS_LINE = "connections_line"

    /**
     * Null or empty titles, and CONNECTIONS_LINE in any letter case such as "Connections_Line",
     * return false.
     */
    internal fun canCompareTitle(title: String?): Boolean {
        return !title.isNullOrEmpty() && !title.equals(CONNECTIONS_LINE, ignoreCase = true)
    }
}
