/*
 * Builds the parent frieze with FriezeModelSimple children, which ignore the route icon and
 * provider for styling and only draw plain circle start icons.
 */
package com.calvevel.app.common.view

import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathSectionLine

class FriezeModelParentSimple(route: CalvevelMultiPathRoute) : FriezeModelParent<FriezeModelSimple>(route) {

    /**
     * Called from the base initializer of list, after icon and provider are set.
     */
    override fun getChildFrieze(max: Int,
                                nbSection: Int,
                                lines: List<CalvevelMultiPathSectionLine>,
                                hasStarted: Boolean,
                                hasEnded: Boolean)
            = FriezeModelSimple(max, nbSections, lines, hasStarted, hasEnded, icon, provider)

}
