/*
 * Builds display strings for addresses and mostly picks which address part to show from the map
 * zoom level. The first line goes from country at the widest zoom through subcountry and town to
 * street. The second line adds the subcountry at middle zoom, or postal code and town at close
 * zoom, and getInlineAddress joins both lines into one string. The private extension properties
 * feed getFormattedGeoAddress, and calvevelAddressToString takes the first non-empty field. The
 * functions keep no state, except that getInlineAddress writes the chosen type back into the
 * address it reads.
 */
package com.calvevel.app.util

import com.calvevel.app.map.layer.AddressInfo
import com.calvevel.common.model.LatLng
import com.calvevel.webservices.resource.model.dao.CalvevelAddress
import com.calvevel.webservices.resource.model.dao.CalvevelAddress.AddressType
import com.calvevel.webservices.resource.model.dao.CalvevelLocation

object AddressUtil {

    /**
     * These are exclusive upper bounds for the first-line bands: below 4 gives country, below 8
     * subcountry, below 12 town, and anything else street.
     */
    private const val COUNTRY_ZOOM_LIMIT = 4.0
    private const val SUBCOUNTRY_ZOOM_LIMIT = 8.0
    private const val TOWN_ZOOM_LIMIT = 12.0
    /**
     * For the second line, the range from SECOND_LINE_MIN_ZOOM up to just below POSTAL_CODE_ZOOM
     * shows the subcountry, and POSTAL_CODE_ZOOM and above shows postal code and town.
     */
    private const val POSTAL_CODE_ZOOM = 11.0

    private const val SECOND_LINE_MIN_ZOOM = 8.0

    /**
     * Takes the first non-empty of way, town, subcountry and country, in that order, or null when
     * all are empty. town is read as non-null here, unlike subcountry and country.
     */
    private val CalvevelAddress.wayOrFallback: String?
        get() {
            var text: String? = way
            val town = town
            val subcountry = subCountry
            val country = country
            if (text.isNullOrEmpty()) {
                if (town.isNotEmpty()) {
                    text = town
                } else if (!subcountry.isNullOrEmpty()) {
                    text = subcountry
                } else if (!country.isNullOrEmpty()) {
                    text = country
                } else {
                    text = null
                }
            }
            return text
        }

    /**
     * Puts the postal code before a non-empty town, as in "12345 Springfield". With no town it
     * returns the subcountry alone, without the postal code, or null.
     */
    private val CalvevelAddress.townWithPostalCode: String?
        get() {
            var text: String? = town
            val subcountry = subCountry
            if (!text.isNullOrEmpty()) {
                val postalCode = postalCode
                if (!postalCode.isNullOrEmpty()) {
                    text = "$postalCode $text"
                }
            } else if (!subcountry.isNullOrEmpty()) {
                text = subcountry
            } else {
                text = null
            }
            return text
        }

    @JvmStatic
    fun getFormattedGeoAddress(address: CalvevelAddress): String {
        // Example: way "Main St", postal code "12345" and town "Springfield" give "Main St, 12345
        // Springfield". A missing part is left out with its separator.
        return listOfNotNull(address.wayOrFallback, address.townWithPostalCode).joinToString(", ")
    }

    /**
     * With way "Main St", postal code "12345" and town "Springfield" near the search position, a
     * street location at zoom 13 gives "Main St, 12345 Springfield". A non-street location at zoom
     * 9 gives only "Springfield".
     */
    @JvmStatic
    fun getInlineAddress(location: CalvevelLocation, tapZoom: Double): String {
        val address = location.address
        val addressInfo = getFirstLineForAddress(address, tapZoom, location.searchCoordinates, location.coordinate)
        if (addressInfo != null) {
            // Side effect: the address inside location gets the type of the level actually shown,
            // and later readers of address.type see that value.
            address.type = addressInfo.mType
        }
        var inlineAddress = if (addressInfo != null) addressInfo.mLabel else ""

        if (location.isStreet || location.isStreetNumber) {
            // The ", " separator is added only when the first line is non-empty, and nothing when
            // there is no second line.
            getSecondLineForAddress(address, tapZoom, false)?.let {
                inlineAddress += (if (!inlineAddress.isNullOrEmpty()) ", " else "") + it
            }
        }

        return inlineAddress
    }

    @JvmStatic
    fun getFirstLineForAddress(
        address: CalvevelAddress,
        zoomLevel: Double,
        position: LatLng?,
        coordinate: LatLng
    ): AddressInfo? {
        // Each zoom band checks only one field. When that field is empty the function returns null
        // rather than trying another field; for example, zoom 3 with an empty country gives null
        // even when the town is set. Only the closest band falls back, from way to town.
        when {
            zoomLevel < COUNTRY_ZOOM_LIMIT -> address.country?.takeIf { it.isNotEmpty() }?.let {
                return AddressInfo(AddressType.COUNTRY, it)
            }
            zoomLevel < SUBCOUNTRY_ZOOM_LIMIT -> address.subCountry?.takeIf { it.isNotEmpty() }?.let {
                return AddressInfo(AddressType.SUBCOUNTRY, it)
            }
            zoomLevel < TOWN_ZOOM_LIMIT -> address.town.takeIf { it.isNotEmpty() }?.let {
                return AddressInfo(AddressType.TOWN, it)
            }
            else -> {
                // Without a search position the distance is 0, so the label is never turned into a
                // near-to form.
                val distance = if (position != null) coordinate.getDistanceTo(position) else 0

                // Far from the searched position, the label is shown as "near to"
                address.way.takeIf { it.isNotEmpty() }?.let {
                    val label = if (distance < NearToUtil.DISTANCE_NOT_TO_BE_NEAR) it else NearToUtil.getNearTo(it)
                    return AddressInfo(AddressType.STREET, label)
                }

                address.town.takeIf { it.isNotEmpty() }?.let {
                    val label = if (distance < NearToUtil.DISTANCE_NOT_TO_BE_NEAR) it else NearToUtil.getNearTo(it)
                    return AddressInfo(AddressType.TOWN, label)
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getSecondLineForAddress(address: CalvevelAddress, zoomLevel: Double, fromMapLongTouch: Boolean): String? {
        // Zoom 9.5 returns the subcountry. Zoom 12 returns "12345 Springfield", or null when
        // fromMapLongTouch is set. Below zoom 8 there is never a second line.
        if (zoomLevel >= SECOND_LINE_MIN_ZOOM && zoomLevel < POSTAL_CODE_ZOOM) {
            address.subCountry?.takeIf { it.isNotEmpty() }?.let {
                return it
            }
        } else if (!fromMapLongTouch && zoomLevel >= POSTAL_CODE_ZOOM) {
            // postal code + town
            val postalCode = address.postalCode
            val town = address.town
            // With no town, the postal code stands alone, or null if it is empty too; with no
            // postal code, the town stands alone.
            if (town == null || town.isEmpty()) {
                return postalCode?.takeIf { it.isNotEmpty() }
            }
            if (postalCode == null || postalCode.isEmpty()) {
                return town
            }
            return "$postalCode $town"
        }

        return null
    }

    @JvmStatic
    fun calvevelAddressToString(address: CalvevelAddress): String? {
        // Returns the first non-empty of label, way, town, subcountry and country, or null when
        // all are empty; label, way and town are read as non-null.
        return address.label.takeIf { it.isNotEmpty() }
                ?: address.way.takeIf { it.isNotEmpty() }
                ?: address.town.takeIf { it.isNotEmpty() }
                ?: address.subCountry.takeIf { !it.isNullOrEmpty() }
                ?: address.country.takeIf { !it.isNullOrEmpty() }
    }
}
