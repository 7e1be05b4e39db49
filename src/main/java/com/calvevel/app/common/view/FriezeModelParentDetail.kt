/*
 * Builds the parent frieze with FriezeModelDetail children, passing the route icon and provider
 * name so that children can resolve bitmap and VSC icons.
 */
package com.calvevel.app.common.view

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

class FriezeModelParentDetail(route: CalvevelMultiPathRoute) : FriezeModelParent<FriezeModelDetail>(route) {

    /**
     * Called from the base initializer of list, after icon and provider are set.
     */
    override fun getChildFrieze(max: Int,
                                nbSection: Int,
                                lines: List<CalvevelMultiPathSectionLine>,
                                hasStarted: Boolean,
                                hasEnded: Boolean)
            = FriezeModelDetail(max, nbSections, lines, hasStarted, hasEnded, icon, provider)

}
