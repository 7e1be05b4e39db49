/*
 * Writes a GPSRouteData with a name, two query parameters and a path through toJSON, rebuilds it
 * with the JSON constructor, and checks that the rebuilt object equals the first.
 */
package com.calvevel.webservices.resource.utils.json.route

import com.calvevel.webservices.resource.model.dao.GPSQueryParam
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GPSRouteDataTest {

    @Test
    fun queryParamsWrittenToJsonAreReadBack() {
        val data = GPSRouteData("Paris", listOf(GPSQueryParam("vehicle", "car"), GPSQueryParam("tolls", "avoid")), QueryPath("car", listOf("2.35,48.85")))
        assertEquals(data, GPSRouteData(data.toJSON()))
    }
}
