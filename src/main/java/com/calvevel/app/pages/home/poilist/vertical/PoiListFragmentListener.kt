package com.calvevel.app.pages.home.poilist.vertical

import com.calvevel.app.common.CalvevelBasePageFragmentListener
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

interface PoiListFragmentListener : CalvevelBasePageFragmentListener {
    /**
     * Get the list of calvevel locations to display.
     *
     * @return The list of calvevel locations
     */
    val calvevelLocations: List<CalvevelLocation>?
    val selectedLocationIndex: Int
    fun onPoiListReady()
    fun onPoiListDestroy()
    /**
     * The index excludes headers. The flag is false when every row fitted on screen.
     */
    fun onClickCalvevelLocation(calvevelLocationIndex: Int, needToRestoreSelectedPoiListItem: Boolean)
}
