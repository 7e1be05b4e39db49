/*
 * Declares the calls the horizontal POI list makes with its host, all by index: ready and destroy
 * notices for PoiHorizontalListFragment, location click and selection, and reads of the location
 * list, which may be null, and the selected index.
 */
package com.calvevel.app.pages.home.poilist.horizontal

import com.calvevel.app.common.CalvevelBasePageFragmentListener
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

interface PoiHorizontalListListener : CalvevelBasePageFragmentListener {
    fun onFragmentPoiHorizontalListReady(poiHorizontalListFragment: PoiHorizontalListFragment)
    fun onFragmentPoiHorizontalListDestroy()

    fun onClickCalvevelLocation(calvevelLocationIndex: Int)
    fun selectLocation(locationIndex: Int)

    fun getCalvevelLocations(): MutableList<CalvevelLocation>?
    fun getSelectedLocationIndex(): Int
}
