/*
 * Holds one address, built either from a LocationJson or from geocoding PropertiesJson, and passed
 * between Android components as a Parcelable. fromPropertiesJson turns the geocode level into a
 * way type, takes the town and sub-country fields from admin components, then classifies the
 * result with findType. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two must change together. Only type is a var, so a caller can reclassify an
 * address after it is built.
 */
package com.calvevel.webservices.resource.model.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import com.calvevel.webservices.resource.json.location.LocationJson
import com.calvevel.webservices.resource.json.location.PropertiesJson
import java.io.Serializable

data class CalvevelAddress(
        val way: String = "",
        val wayNumber: String = "",
        val postalCode: String = "",
        val town: String = "",
        val country: String? = null,
        val subCountry: String? = null,
        val townCode: String = "",
        val label: String = "",
        val splitLabel: List<String>? = null,
        val countryCode: Int = 0,
        val subCountryCode: Int = 0,
        var type: AddressType = AddressType.COUNTRY
)  : Parcelable, Serializable {

    /**
     * Null JSON fields become empty strings, and the type is only ever STREET or STREET_NUMBER.
     * The label joins way, postal code and town, then trims and collapses double spaces: with way
     * "Rue A", a null pCode and town "Paris", the text "Rue A  Paris" becomes "Rue A Paris".
     */
    constructor(location: LocationJson) : this(
            location.way ?: "",
            location.wayNumber ?: "",
            location.pCode ?: "",
            location.town ?: "",
            null,
            null,
            location.townCode ?: "",
            "${location.way ?: ""} ${location.pCode ?: ""} ${location.town ?: ""}"
                    .trim()
                    .replace("  ", " "),
            null,
            location.countryCode,
            location.regionCode,
            if (location.wayNumber.isNullOrEmpty()) AddressType.STREET else AddressType.STREET_NUMBER
    )

    val isCountry: Boolean get() = type == AddressType.COUNTRY

    val isSubCountry: Boolean get() = type == AddressType.SUBCOUNTRY

    val isTown: Boolean get() = type == AddressType.TOWN

    val isStreet: Boolean get() = type == AddressType.STREET

    val isStreetNumber: Boolean get() = type == AddressType.STREET_NUMBER

    enum class AddressType {
        STREET_NUMBER,
        STREET,
        TOWN,
        SUBCOUNTRY,
        COUNTRY
    }

    companion object {
        @VisibleForTesting
        const val WAY_TYPE_OTHER = 1
        @VisibleForTesting
        const val WAY_TYPE_PRECISE = 0
        @VisibleForTesting
        const val WAY_TYPE_ADMIN_7 = 1003
        private val ADMINS_1_2_COUNTRY = listOf("admin_1", "admin_2", "country")
        private val ADMINS_1_2_7_COUNTRY = listOf("admin_1", "admin_2", "admin_7", "country")
        private val ADMINS_1_2_7 = listOf("admin_1", "admin_2", "admin_7")

        /**
         * Android uses this static creator to rebuild addresses through the private Parcel
         * constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalvevelAddress> {
            override fun createFromParcel(parcel: Parcel): CalvevelAddress {
                return CalvevelAddress(parcel)
            }

            override fun newArray(size: Int): Array<CalvevelAddress?> {
                return arrayOfNulls(size)
            }
        }

        @VisibleForTesting
        fun findType(wayType: Int, wayNumber: String, way: String, town: String, subCountry: String?, country: String?): AddressType {
            return when {
                way.isEmpty() && town.isEmpty() && subCountry.isNullOrEmpty() && !country.isNullOrEmpty() -> AddressType.COUNTRY
                wayType != WAY_TYPE_ADMIN_7 && (way.isNotEmpty() || town.isNotEmpty() || subCountry.isNullOrEmpty()) -> when {
                    way.isEmpty() && town.isNotEmpty() -> AddressType.TOWN
                    wayNumber.isEmpty() -> AddressType.STREET
                    else -> AddressType.STREET_NUMBER
                }
                else -> AddressType.SUBCOUNTRY
            }
        }

        fun fromPropertiesJson(addressProperties: PropertiesJson) : CalvevelAddress {
            val addressComponents = addressProperties.addressComponents
            val wayNumber = addressComponents.wayNumber ?: ""
            // The number is placed before the street name, so "12" and "Rue A" give "12 Rue A".
            // Without a number, trim leaves just "Rue A".
            val way = "$wayNumber ${addressComponents.way ?: ""}".trim()
            var townLabel: String? = addressComponents.town?.label
            var townCode: String? = addressComponents.town?.code ?: ""
            var adminCode: String? = null
            val country =  addressComponents.country?.label
            // A country code that is missing or not numeric becomes 0 instead of failing the
            // parse.
            val countryCode = try {
                addressComponents.country?.code?.toInt() ?: 0
            } catch (e: NumberFormatException) {
                0
            }
            var subCountry: String? = null
            var subCountryCode = 0

            // A null or unrecognised geocode level counts as precise.
            val wayType = when(addressProperties.geocodeLevel) {
                "admin_7" -> WAY_TYPE_ADMIN_7
                in ADMINS_1_2_COUNTRY -> WAY_TYPE_OTHER
                else -> WAY_TYPE_PRECISE
            }
            // For administrative levels, the town fields come from the matching admin component
            if (wayType != WAY_TYPE_PRECISE) {
                val geocodeLevel = addressProperties.geocodeLevel
                // For admin_1, admin_2, admin_7 or country levels, that component's label and code
                // replace the town fields. Its code is also kept as adminCode.
                if (geocodeLevel != null && geocodeLevel in ADMINS_1_2_7_COUNTRY) {
                    addressComponents.get(geocodeLevel)?.let { admin ->
                        townLabel = admin.label
                        townCode = admin.code
                        adminCode = admin.code
                    }
                }
            }
            // postCode is either a single value or a list of values
            val postCode = addressComponents.postCode
            // A list postCode yields its first element. When postCode is absent, the code of the
            // matched admin component is used instead, which is null for precise levels.
            val postalCode = if (postCode != null) {
                (if (postCode is List<*>) postCode.firstOrNull() else postCode) as String?
            } else adminCode
            // The first admin component found gives the sub-country
            for (adminKey in ADMINS_1_2_7) {
                val admin = addressComponents.get(adminKey) ?: continue
                subCountry = admin.label
                subCountryCode = try {
                    admin.code?.toInt() ?: 0
                } catch (e: NumberFormatException) {
                    0
                }
                break
            }
            val label = addressProperties.formattedAddress?.label
            val splitLabel = addressProperties.formattedAddress?.splitLabel
            return CalvevelAddress(
                way,
                wayNumber,
                postalCode ?: "",
                townLabel ?: "",
                country,
                subCountry,
                townCode ?: "",
                label ?: "",
                splitLabel,
                countryCode,
                subCountryCode,
                findType(wayType, wayNumber, way, townLabel ?: "", subCountry, country)
            )
        }
    }

    /**
     * The non-null assertions rely on writeToParcel having written these fields from non-null
     * properties. The positional order must match writeToParcel exactly.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        splitLabel = mutableListOf<String>().also { parcel.readStringList(it) },
        parcel.readInt(),
        parcel.readInt(),
        type = AddressType.values()[parcel.readInt()]
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(way)
        parcel.writeString(wayNumber)
        parcel.writeString(postalCode)
        parcel.writeString(town)
        parcel.writeString(country)
        parcel.writeString(subCountry)
        parcel.writeString(townCode)
        parcel.writeString(label)
        parcel.writeStringList(splitLabel)
        parcel.writeInt(countryCode)
        parcel.writeInt(subCountryCode)
        // The ordinal is written last, matching the final read in the Parcel constructor.
        parcel.writeInt(type.ordinal)
    }

    /**
     * Returns 0 because the parcel carries only strings and ints, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
