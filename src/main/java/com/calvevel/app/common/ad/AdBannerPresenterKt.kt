@file:JvmName("AdBannerPresenterKt")

package com.calvevel.app.common.ad

import androidx.annotation.VisibleForTesting
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelAddress

@VisibleForTesting
fun formatCoordinate(coordinate: Double): String {
    val shift = 9 * 10_000_000
    return (shift + (coordinate * 1_000_000)).toInt().toString()
}

@VisibleForTesting
fun MutableMap<String, String?>.setAddress(
        address: CalvevelAddress,
        locationType: AdBannerPresenter.LocationType = AdBannerPresenter.LocationType.OTHER): MutableMap<String, String?> {
    put(locationType.country, address.countryCode.toString())
    put(locationType.department, address.postalCode)
    put(locationType.town, address.townCode)
    put(locationType.region, address.subCountryCode.toString())

    return this
}

@VisibleForTesting
fun MutableMap<String, String?>.setCoordinate(
        coordinate: LatLng,
        locationType: AdBannerPresenter.LocationType = AdBannerPresenter.LocationType.OTHER): MutableMap<String, String?> {
    put(locationType.x, formatCoordinate(coordinate.latitude))
    put(locationType.y, formatCoordinate(coordinate.longitude))

    return this
}
