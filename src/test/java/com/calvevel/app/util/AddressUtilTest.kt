package com.calvevel.app.util

import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelLocation
import org.junit.Assert.assertEquals
import org.junit.Test

/** A road in no town, as the reverse geocoding gives it for a tapped point: the header's address texts. */
class AddressUtilTest {
    private val road = CalvevelAddress(way = "Route des Crêtes", type = CalvevelAddress.AddressType.STREET)

    @Test
    fun aTappedRoadInNoTownReadsAsItsNameAlone() {
        val point = LatLng(45.9, 6.8)
        val tapped = CalvevelLocation(coordinate = point, _type = CalvevelLocation.Type.LOCATION, address = road, searchCoordinates = point)
        assertEquals("Route des Crêtes", AddressUtil.getInlineAddress(tapped, 15.0))
    }

    @Test
    fun aSearchedRoadInNoTownIsHeadedByItsNameAlone() {
        assertEquals("Route des Crêtes", AddressUtil.getFormattedGeoAddress(road))
    }
}
